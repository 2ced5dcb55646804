/*
 * Holds the list read from the "postcasts" key, which the JSON spells that way; null if the key is
 * missing.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataPostcast {

    @Expose
    @SerializedName("postcasts")
    private List<Postcast> postcasts;

    public List<Postcast> getPostcasts() {
        return postcasts;
    }
}
