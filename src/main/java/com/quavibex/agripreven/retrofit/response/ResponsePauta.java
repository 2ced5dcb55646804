/*
 * Gson-mapped reply that pairs the server's "msg" text with a DataPauta payload read from "data".
 * Either field stays null when the JSON lacks its key.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataPauta;

public class ResponsePauta {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataPauta data;

    public String getMsg() {
        return msg;
    }

    public DataPauta getData() {
        return data;
    }
}
