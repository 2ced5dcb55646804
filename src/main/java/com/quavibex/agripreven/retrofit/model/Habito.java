/*
 * One habit entry parsed from JSON, with an id, a title and a subtitle. The id is a primitive int,
 * so a missing id_habito reads 0, while missing texts stay null.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Habito implements Serializable {

    @Expose
    @SerializedName("id_habito")
    private int idHabito;

    @Expose
    @SerializedName("titulo")
    private String titulo;

    @Expose
    @SerializedName("subtitulo")
    private String subtitulo;

    public int getIdHabito() {
        return idHabito;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }
}
