/*
 * Wraps the single object under the "ubigeo" key; null when that key is absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataUbigeo {

    @Expose
    @SerializedName("ubigeo")
    private Ubigeo ubigeo;

    public Ubigeo getUbigeo() {
        return ubigeo;
    }
}
