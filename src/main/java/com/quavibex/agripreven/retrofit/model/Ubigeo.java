/*
 * Carries one user's location as a flat set of Gson-mapped fields, keyed by user id: community,
 * province, locality and population ids, a postal code and the cprocmun text. Each field maps to
 * the JSON key of the same name. The class is Serializable, so an instance can also go through
 * Java serialization.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ubigeo implements Serializable {

    @Expose
    @SerializedName("user_id")
    private int user_id;

    @Expose
    @SerializedName("comunidad_autonoma_id")
    private int comunidad_autonoma_id;

    @Expose
    @SerializedName("provincia_id")
    private int provincia_id;

    @Expose
    @SerializedName("localidad_id")
    private int localidad_id;

    @Expose
    @SerializedName("poblacion_id")
    private int poblacion_id;

    /**
     * Stored as an int, so leading zeros are lost; for example, the text 08001 becomes 8001 and
     * serializes back as 8001.
     */
    @Expose
    @SerializedName("codigo_postal")
    private int codigo_postal;

    /**
     * The only text field here. A key missing from the JSON leaves it null, while a missing int
     * key leaves 0.
     */
    @Expose
    @SerializedName("cprocmun")
    private String cprocmun;

    /**
     * Assigns each argument to the field of the same name. Gson does not call this when parsing:
     * with no no-argument constructor, it allocates instances directly.
     */
    public Ubigeo(int user_id, int comunidad_autonoma_id, int provincia_id, int localidad_id, int poblacion_id,
                  int codigo_postal, String cprocmun) {
        this.user_id = user_id;
        this.comunidad_autonoma_id = comunidad_autonoma_id;
        this.provincia_id = provincia_id;
        this.localidad_id = localidad_id;
        this.poblacion_id = poblacion_id;
        this.codigo_postal = codigo_postal;
        this.cprocmun = cprocmun;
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

    public int getPoblacion_id() {
        return poblacion_id;
    }

    public void setPoblacion_id(int poblacion_id) {
        this.poblacion_id = poblacion_id;
    }

    public int getCodigo_postal() {
        return codigo_postal;
    }

    public void setCodigo_postal(int codigo_postal) {
        this.codigo_postal = codigo_postal;
    }

    public String getCprocmun() {
        return cprocmun;
    }

    public void setCprocmun(String cprocmun) {
        this.cprocmun = cprocmun;
    }
}
