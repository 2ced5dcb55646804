/*
 * Envelope of both category calls: msg holds the server's message and data holds the list, and
 * either is null when its key is absent.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataCategory;

public class ResponseCategory {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataCategory data;

    public String getMsg() {
        return msg;
    }

    public DataCategory getData() {
        return data;
    }
}
