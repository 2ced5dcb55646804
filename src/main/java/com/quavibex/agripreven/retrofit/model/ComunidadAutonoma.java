/*
 * One autonomous community; its id is the value getProvincias takes, and toString returns nombre,
 * so the object displays by name.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComunidadAutonoma implements Serializable {

    @Expose
    @SerializedName("id_comunidad_autonoma")
    private int id_comunidad_autonoma;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    public int getId_comunidad_autonoma() {
        return id_comunidad_autonoma;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
