/*
 * Collects profile changes for saveDataUser: a caller creates it empty, sets only the fields to
 * change, and passes it as the call body.
 */
package com.quavibex.agripreven.retrofit.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.Parameter;

/**
 * Datos del perfil que se guardan en el servidor. Gson no envía los campos nulos, así que el
 * servidor solo cambia los que llegan.
 */
public class RequestUser {

    @Expose
    @SerializedName("nombre")
    private String nombre;

    @Expose
    @SerializedName("apellidos")
    private String apellidos;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * age is a String here, so it goes out as a JSON string, whereas User reads age as an Integer.
     */
    @Expose
    @SerializedName("age")
    private String age;

    @Expose
    @SerializedName("birthday")
    private String birthday;

    @Expose
    @SerializedName("img")
    private String img;

    @Expose
    @SerializedName("one_signal_id")
    private String one_signal_id;

    /**
     * Sent as a whole nested object with id, id_parent and name, not as a bare id.
     */
    @Expose
    @SerializedName("category")
    private Category category;

    /**
     * The nested Parameter is serialized in full: its null Integers are dropped, but its primitive
     * is_signed is always sent, and so are all Alert booleans when alert is set.
     */
    @Expose
    @SerializedName("parameter")
    private Parameter parameter;

    /**
     * No field is set here, so an instance left unchanged serializes to an empty JSON object.
     */
    public RequestUser() {
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setOne_signal_id(String one_signal_id) {
        this.one_signal_id = one_signal_id;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }
}
