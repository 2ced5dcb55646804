/*
 * Inner data object of ResponseComunidadAutonoma; the list comes from the "comunidades_autonomas"
 * key and is null when that key is missing.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataComunidadAutonoma {

    @Expose
    @SerializedName("comunidades_autonomas")
    private List<ComunidadAutonoma> comunidades_autonomas;

    public List<ComunidadAutonoma> getComunidades_autonomas() {
        return comunidades_autonomas;
    }
}
