/*
 * Gson-mapped reply that pairs the server's "msg" text with a DataProvincia payload read from the
 * "data" key. Either field stays null when the JSON omits it.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataProvincia;

public class ResponseProvincia {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataProvincia data;

    public String getMsg() {
        return msg;
    }

    public DataProvincia getData() {
        return data;
    }
}
