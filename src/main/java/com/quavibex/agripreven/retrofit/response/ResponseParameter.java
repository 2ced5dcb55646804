/*
 * Gson-mapped reply that carries only the server's "msg" text, which getMsg returns as parsed.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseParameter {

    @Expose
    @SerializedName("msg")
    private String msg;

    public String getMsg() {
        return msg;
    }
}
