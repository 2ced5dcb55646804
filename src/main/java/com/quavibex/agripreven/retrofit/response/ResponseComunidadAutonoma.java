/*
 * Envelope of getComunidadesAutonomas: a msg string plus the data object with the list; each stays
 * null when its key is missing from the JSON.
 */
package com.quavibex.agripreven.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.DataComunidadAutonoma;

public class ResponseComunidadAutonoma {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("data")
    private DataComunidadAutonoma data;

    public String getMsg() {
        return msg;
    }

    public DataComunidadAutonoma getData() {
        return data;
    }
}
