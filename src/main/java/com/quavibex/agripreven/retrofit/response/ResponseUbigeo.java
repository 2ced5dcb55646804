/*
 * Gson-mapped reply that pairs the server's "msg" text with a DataUbigeo payload read from "data".
 * Either field stays null when the JSON lacks its key.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataUbigeo;

public class ResponseUbigeo {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataUbigeo data;

    public String getMsg() {
        return msg;
    }

    public DataUbigeo getData() {
        return data;
    }
}
