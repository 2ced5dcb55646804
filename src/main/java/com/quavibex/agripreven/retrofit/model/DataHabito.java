/*
 * Inner data object of ResponseHabito, holding the list under the "habitos" key, or null when that
 * key is absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataHabito {

    @Expose
    @SerializedName("habitos")
    private List<Habito> habitos;

    public List<Habito> getHabitos() {
        return habitos;
    }
}
