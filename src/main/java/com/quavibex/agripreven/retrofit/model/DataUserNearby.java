/*
 * Holds the list under the "users" key, each entry parsed as a full User; null if the key is
 * absent.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataUserNearby {

    @Expose
    @SerializedName("users")
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
