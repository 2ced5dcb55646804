/*
 * Envelope of getAllHabitos: msg plus the data object holding the habitos list; either stays null
 * when its key is absent.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataHabito;

public class ResponseHabito {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataHabito data;

    public String getMsg() {
        return msg;
    }

    public DataHabito getData() {
        return data;
    }
}
