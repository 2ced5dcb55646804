/*
 * Holds the list under the "provincias" key of a data object, or null when that key is absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataProvincia {

    @Expose
    @SerializedName("provincias")
    private List<Provincia> provincias;

    public List<Provincia> getProvincias() {
        return provincias;
    }
}
