/*
 * Carries the user's settings, either parsed from JSON by Gson or built in code, and travels
 * nested in User and in RequestUser. Alert holds the on/off switches, while the alert_* values,
 * the heart limits and the timing values are integers. Almost every field is a boxed Integer, a
 * String or an object, so a key missing from the JSON stays null and is left out when the object
 * is serialized; isSigned is the exception.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Ajustes del usuario: alertas, límites de pulso, teléfono SOS y tiempos.
 */
public class Parameter implements Serializable {

    @Expose
    @SerializedName("id_parameter")
    private Integer idParameter;

    /**
     * Primitive, so it reads false when is_signed is absent and is written even when false; the
     * constructor leaves it false, and only setIsSigned or parsed JSON changes it.
     */
    @Expose
    @SerializedName("is_signed")
    private boolean isSigned;

    /**
     * The JSON key is "Alerts" with a capital A, unlike the snake_case keys around it; Gson
     * matches names case-sensitively, so a key spelled "alerts" would not fill this field.
     */
    @Expose
    @SerializedName("Alerts")
    private Alert alert;

    @Expose
    @SerializedName("alert_fainting")
    private Integer alertFainting;

    @Expose
    @SerializedName("alert_fall")
    private Integer alertFall;

    @Expose
    @SerializedName("alert_heart_max")
    private Integer alertHeartMax;

    @Expose
    @SerializedName("alert_heart_min")
    private Integer alertHeartMin;

    @Expose
    @SerializedName("alert_no_pulse")
    private Integer alertNoPulse;

    @Expose
    @SerializedName("heart_max")
    private Integer heartMax;

    @Expose
    @SerializedName("heart_min")
    private Integer heartMin;

    @Expose
    @SerializedName("logout_timeout")
    private Integer logoutTimeout;

    @Expose
    @SerializedName("show_location")
    private Integer showLocation;

    /**
     * Read from and written to the sos_allow_auto_notifications key, whatever the field name
     * suggests.
     */
    @Expose
    @SerializedName("sos_allow_auto_notifications")
    private Integer showAllowNotifications;

    @Expose
    @SerializedName("sos_phone")
    private String sosPhone;

    @Expose
    @SerializedName("time_inactivity")
    private Integer timeInactivity;

    /**
     * The arguments run in a different order from the fields: alert comes first and idParameter
     * ninth, among many Integer neighbours, so swapped arguments still compile. Gson bypasses this
     * constructor when parsing, so isSigned is not part of it.
     */
    public Parameter(Alert alert, Integer alertFainting, Integer alertFall, Integer alertHeartMax, Integer alertHeartMin,
                     Integer alertNoPulse, Integer heartMax, Integer heartMin, Integer idParameter, Integer logoutTimeout,
                     Integer showLocation, Integer showAllowNotifications, String sosPhone, Integer timeInactivity) {
        this.alert = alert;
        this.alertFainting = alertFainting;
        this.alertFall = alertFall;
        this.alertHeartMax = alertHeartMax;
        this.alertHeartMin = alertHeartMin;
        this.alertNoPulse = alertNoPulse;
        this.heartMax = heartMax;
        this.heartMin = heartMin;
        this.idParameter = idParameter;
        this.logoutTimeout = logoutTimeout;
        this.showLocation = showLocation;
        this.showAllowNotifications = showAllowNotifications;
        this.sosPhone = sosPhone;
        this.timeInactivity = timeInactivity;
    }

    public Integer getIdParameter() {
        return idParameter;
    }

    public boolean isSigned() {
        return isSigned;
    }

    public void setIsSigned(boolean isSigned) {
        this.isSigned = isSigned;
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public Integer getAlertFainting() {
        return alertFainting;
    }

    public Integer getAlertFall() {
        return alertFall;
    }

    public Integer getAlertHeartMax() {
        return alertHeartMax;
    }

    public Integer getAlertHeartMin() {
        return alertHeartMin;
    }

    public Integer getAlertNoPulse() {
        return alertNoPulse;
    }

    /**
     * Returns the boxed value; unboxing a null into an int throws NullPointerException, so callers
     * must check for null when the key was absent. The same holds for the other Integer getters.
     */
    public Integer getHeartMax() {
        return heartMax;
    }

    public void setHeartMax(Integer heartMax) {
        this.heartMax = heartMax;
    }

    public Integer getHeartMin() {
        return heartMin;
    }

    public void setHeartMin(Integer heartMin) {
        this.heartMin = heartMin;
    }

    public Integer getLogoutTimeout() {
        return logoutTimeout;
    }

    public void setLogoutTimeout(Integer logoutTimeout) {
        this.logoutTimeout = logoutTimeout;
    }

    public Integer getShowLocation() {
        return showLocation;
    }

    public Integer getShowAllowNotifications() {
        return showAllowNotifications;
    }

    public String getSosPhone() {
        return sosPhone;
    }

    public void setSosPhone(String sosPhone) {
        this.sosPhone = sosPhone;
    }

    public Integer getTimeInactivity() {
        return timeInactivity;
    }

    public void setTimeInactivity(Integer timeInactivity) {
        this.timeInactivity = timeInactivity;
    }
}
