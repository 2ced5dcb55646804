/*
 * One podcast entry from getAllPostcast, with an id, a title and a description; the file itself
 * comes separately, as raw bytes, from descargarPodcast.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Postcast implements Serializable {

    /**
     * Primitive int, so a missing id reads 0.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
