/*
 * Gson-mapped reply that pairs the server's "msg" text with a DataPostcast payload read from
 * "data". Either field stays null when the JSON lacks its key.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataPostcast;

public class ResponsePostcast {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataPostcast data;

    public String getMsg() {
        return msg;
    }

    public DataPostcast getData() {
        return data;
    }
}
