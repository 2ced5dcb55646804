/*
 * Body of the login call: email, password and one_signal_id, sent as JSON fields.
 */
package com.quavibex.agripreven.retrofit.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestLogin {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("one_signal_id")
    private String oneSignalId;

    /**
     * With Gson's default settings, a null oneSignalId is left out of the JSON.
     */
    public RequestLogin(String email, String password, String oneSignalId) {
        this.email = email;
        this.password = password;
        this.oneSignalId = oneSignalId;
    }
}
