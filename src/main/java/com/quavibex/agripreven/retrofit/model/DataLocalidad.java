/*
 * Inner data object of ResponseLocalidad, holding one provincia's list under the "localidades"
 * key, or null when that key is absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataLocalidad {

    @Expose
    @SerializedName("localidades")
    private List<Localidad> localidades;

    public List<Localidad> getLocalidades() {
        return localidades;
    }
}
