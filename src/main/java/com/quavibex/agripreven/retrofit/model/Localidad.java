/*
 * One locality returned by getLocalidades; toString returns nombre, so the object shows by name,
 * and a missing id_localidad reads 0.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Localidad implements Serializable {

    @Expose
    @SerializedName("id_localidad")
    private int id_localidad;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    public int getId_localidad() {
        return id_localidad;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
