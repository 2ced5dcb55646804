/*
 * Holds one province record as Gson reads it from or writes it to JSON: a numeric id, a display
 * name and the id of the autonomous community it belongs to. toString returns only the name, so
 * any text rendering of the object shows just that name.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Provincia implements Serializable {

    @Expose
    @SerializedName("id_provincia")
    private int id_provincia;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    @Expose
    @SerializedName("id_comunidad_autonoma")
    private int id_comunidad_autonoma;

    public Provincia(int id_provincia, String nombre, int id_comunidad_autonoma) {
        this.id_provincia = id_provincia;
        this.nombre = nombre;
        this.id_comunidad_autonoma = id_comunidad_autonoma;
    }

    public int getId_provincia() {
        return id_provincia;
    }

    public void setId_provincia(int id_provincia) {
        this.id_provincia = id_provincia;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getId_comunidad_autonoma() {
        return id_comunidad_autonoma;
    }

    public void setId_comunidad_autonoma(int id_comunidad_autonoma) {
        this.id_comunidad_autonoma = id_comunidad_autonoma;
    }

    /**
     * Returns the name unchanged, so a record whose name is null yields null rather than text.
     */
    @Override
    public String toString() {
        return nombre;
    }
}
