/*
 * Holds the user's on/off alert switches, which Gson reads and writes under the snake_case keys
 * shown. Parameter nests this object under the "Alerts" key. Each switch is a primitive boolean,
 * so it reads false when its key is absent and is always written when an Alert is serialized.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Alertas activadas por el usuario.
 */
public class Alert implements Serializable {

    @Expose
    @SerializedName("heart_max")
    private boolean heartMax;

    @Expose
    @SerializedName("heart_min")
    private boolean heartMin;

    @Expose
    @SerializedName("fainting")
    private boolean fainting;

    @Expose
    @SerializedName("no_pulse")
    private boolean noPulse;

    @Expose
    @SerializedName("fall")
    private boolean fall;

    /**
     * Gson does not call this constructor when parsing, because the class has no no-argument
     * constructor. It is for building an Alert in code, with the arguments in field order.
     */
    public Alert(boolean heartMax, boolean heartMin, boolean fainting, boolean noPulse, boolean fall) {
        this.heartMax = heartMax;
        this.heartMin = heartMin;
        this.fainting = fainting;
        this.noPulse = noPulse;
        this.fall = fall;
    }

    public boolean getHeartMax() {
        return heartMax;
    }

    public void setHeartMax(boolean heartMax) {
        this.heartMax = heartMax;
    }

    public boolean getHeartMin() {
        return heartMin;
    }

    public void setHeartMin(boolean heartMin) {
        this.heartMin = heartMin;
    }

    public boolean getFainting() {
        return fainting;
    }

    public void setFainting(boolean fainting) {
        this.fainting = fainting;
    }

    public boolean getNoPulse() {
        return noPulse;
    }

    public void setNoPulse(boolean noPulse) {
        this.noPulse = noPulse;
    }

    public boolean getFall() {
        return fall;
    }

    public void setFall(boolean fall) {
        this.fall = fall;
    }
}
