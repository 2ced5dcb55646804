/*
 * Gson-mapped reply that pairs the server's "msg" text with a DataUserNearby payload read from the
 * "data" key. Either field stays null when the JSON omits it.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataUserNearby;

public class ResponseUserNearby {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataUserNearby data;

    public String getMsg() {
        return msg;
    }

    public DataUserNearby getData() {
        return data;
    }
}
