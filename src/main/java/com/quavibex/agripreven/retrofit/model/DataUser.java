/*
 * Wraps the single user object under the "user" key; null when that key is absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataUser {

    @Expose
    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
