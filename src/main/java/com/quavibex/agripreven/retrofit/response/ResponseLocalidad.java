/*
 * Envelope of getLocalidades: msg plus the data object holding one provincia's localidades; either
 * is null when its key is missing from the JSON.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataLocalidad;

public class ResponseLocalidad {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataLocalidad data;

    public String getMsg() {
        return msg;
    }

    public DataLocalidad getData() {
        return data;
    }
}
