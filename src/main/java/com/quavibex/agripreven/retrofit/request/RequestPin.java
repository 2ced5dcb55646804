/*
 * Body of the call that checks the emailed PIN; pin is a primitive int, so it is always sent, even
 * when it is 0.
 */
package com.quavibex.agripreven.retrofit.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestPin {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("pin")
    private int pin;

    public RequestPin(String email, int pin) {
        this.email = email;
        this.pin = pin;
    }
}
