/*
 * Carries one category, parsed from JSON or sent nested inside RequestUser. toString returns the
 * name, so the object shows as its name wherever it is turned into text, and a null name gives
 * null.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Categoría de trabajo. Las categorías padre no tienen idParent.
 */
public class Category implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;

    /**
     * Boxed Integer, so a missing id_parent stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("id_parent")
    private Integer idParent;

    @Expose
    @SerializedName("name")
    private String name;

    public Category(Integer id, Integer idParent, String name) {
        this.id = id;
        this.idParent = idParent;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdParent() {
        return idParent;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
