/*
 * Request body with four ids: user, autonomous community, province and locality. Gson maps them to
 * keys spelled exactly like the first four keys of Ubigeo, so both classes produce the same JSON
 * for those values.
 */
package com.quavibex.agripreven.retrofit.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestUbigeo {

    @Expose
    @SerializedName("user_id")
    private int user_id;

    @Expose
    @SerializedName("comunidad_autonoma_id")
    private int comunidad_autonoma_id;

    @Expose
    @SerializedName("provincia_id")
    private int provincia_id;

    /**
     * An int field is never null, so Gson always writes this key, as 0 if the caller passed 0.
     */
    @Expose
    @SerializedName("localidad_id")
    private int localidad_id;

    /**
     * Stores the ids as given, without rejecting zero or negative values. Unlike Ubigeo, this type
     * is not Serializable.
     */
    public RequestUbigeo(int user_id, int comunidad_autonoma_id, int provincia_id, int localidad_id){
            this.user_id = user_id;
            this.comunidad_autonoma_id = comunidad_autonoma_id;
            this.provincia_id = provincia_id;
            this.localidad_id = localidad_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getComunidad_autonoma_id() {
        return comunidad_autonoma_id;
    }

    public void setComunidad_autonoma_id(int comunidad_autonoma_id) {
        this.comunidad_autonoma_id = comunidad_autonoma_id;
    }

    public int getProvincia_id() {
        return provincia_id;
    }

    public void setProvincia_id(int provincia_id) {
        this.provincia_id = provincia_id;
    }

    public int getLocalidad_id() {
        return localidad_id;
    }

    public void setLocalidad_id(int localidad_id) {
        this.localidad_id = localidad_id;
    }
}
