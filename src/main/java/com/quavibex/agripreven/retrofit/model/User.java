/*
 * Holds one user as the server returns it, including nested Category, Parameter and Ubigeo objects
 * that Gson fills recursively. A User appears alone inside DataUser and as list entries inside
 * DataUserNearby. Dates such as birthday, created_at and updated_at are kept as strings, so
 * UpaClient's date format is not applied to them.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Primitive int, so a missing id_user reads 0; every other field is boxed or an object and
     * stays null when its key is absent.
     */
    @Expose
    @SerializedName("id_user")
    private int idUser;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("nombre")
    private String nombre;

    @Expose
    @SerializedName("apellidos")
    private String apellidos;

    @Expose
    @SerializedName("age")
    private Integer age;

    @Expose
    @SerializedName("birthday")
    private String birthday;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("img")
    private String img;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * Boxed Doubles, so an unknown position stays null rather than 0.0, which would be a real
     * coordinate.
     */
    @Expose
    @SerializedName("last_longitude")
    private Double lastLongitude;

    @Expose
    @SerializedName("last_latitude")
    private Double lastLatitude;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("one_signal_id")
    private String oneSignalId;

    @Expose
    @SerializedName("pin")
    private Integer pin;

    @Expose
    @SerializedName("category")
    private Category category;

    @Expose
    @SerializedName("parameter")
    private Parameter parameter;

    @Expose
    @SerializedName("ubigeo")
    private Ubigeo ubigeo;

    /**
     * Set only by Gson, when the JSON carries a distance key, or through the constructor; nothing
     * in this class computes it.
     */
    @Expose
    @SerializedName("distance")
    private Double distance;

    /**
     * Gson does not use this constructor when parsing; it builds a User from 19 values in code, in
     * field order. Longitude comes before latitude here, the reverse of RequestUserNearby's
     * constructor.
     */
    public User(int idUser, String email, String nombre, String apellidos, Integer age, String birthday,
                String mobile, String img, String password, Double lastLongitude, Double lastLatitude,
                String createdAt, String updatedAt, String oneSignalId, Integer pin, Category category,
                Parameter parameter, Ubigeo ubigeo, Double distance) {
        this.idUser = idUser;
        this.email = email;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.age = age;
        this.birthday = birthday;
        this.mobile = mobile;
        this.img = img;
        this.password = password;
        this.lastLongitude = lastLongitude;
        this.lastLatitude = lastLatitude;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.oneSignalId = oneSignalId;
        this.pin = pin;
        this.category = category;
        this.parameter = parameter;
        this.ubigeo = ubigeo;
        this.distance = distance;
    }

    public int getIdUser() {
        return idUser;
    }

    public String getEmail() {
        return email;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public Integer getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Double getLastLongitude() {
        return lastLongitude;
    }

    public Double getLastLatitude() {
        return lastLatitude;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    public Ubigeo getUbigeo() {
        return ubigeo;
    }

    public void setUbigeo(Ubigeo ubigeo) {
        this.ubigeo = ubigeo;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * Joins the two parts with one space; a null part prints as the text "null", so a user with
     * only nombre set yields that name followed by " null".
     */
    public String getFullName() {
        return nombre + " " + apellidos;
    }
}
