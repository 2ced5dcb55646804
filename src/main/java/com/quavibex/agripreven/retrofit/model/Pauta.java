/*
 * One prevention guideline from getPautasByCategory, parsed by Gson. The texts arrive as plain
 * strings, so the caller must render any markup inside them, and each text stays null when its key
 * is absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pauta de prevención de una categoría. Contenido y riesgos llegan en HTML.
 */
public class Pauta implements Serializable {

    /**
     * Primitive int, so a missing id reads 0.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("titulo")
    private String titulo;

    @Expose
    @SerializedName("subtitulo")
    private String subtitulo;

    @Expose
    @SerializedName("contenido")
    private String contenido;

    @Expose
    @SerializedName("riesgos")
    private String riesgos;

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public String getContenido() {
        return contenido;
    }

    public String getRiesgos() {
        return riesgos;
    }
}
