/*
 * Body of the nearby-users call: a user id and a position. A null latitude or longitude is left
 * out of the JSON, while id_user, a primitive, is always sent.
 */
package com.quavibex.agripreven.retrofit.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestUserNearby {

    @Expose
    @SerializedName("id_user")
    private int idUser;

    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;

    public RequestUserNearby(int idUser, Double latitude, Double longitude) {
        this.idUser = idUser;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
