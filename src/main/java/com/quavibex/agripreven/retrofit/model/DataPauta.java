/*
 * Holds the list under the "pautas" key of a data object, or null when that key is absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataPauta {

    @Expose
    @SerializedName("pautas")
    private List<Pauta> pautas;

    public List<Pauta> getPautas() {
        return pautas;
    }
}
