/*
 * Bundles a set of settings values into one Gson request body. It holds a signed flag, a nested
 * Alerts object, heart-rate bounds, timeouts, location and SOS options, and the SOS phone. Each
 * value is stored as passed in, with no range or consistency checks, and Gson writes it under the
 * key given in its SerializedName.
 */
package com.quavibex.agripreven.retrofit.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavibex.agripreven.retrofit.model.Alert;

public class RequestAjustes {

    /**
     * Unlike the int flags below, this one serializes as JSON true or false.
     */
    @Expose
    @SerializedName("is_signed")
    private boolean is_signed;

    /**
     * Serialized as a nested JSON object under the capitalized key Alerts. With Gson's default
     * settings, a null value is left out.
     */
    @Expose
    @SerializedName("Alerts")
    private Alert Alerts;

    /**
     * Nothing here requires heart_min to be at most heart_max; the constructor stores both as
     * given.
     */
    @Expose
    @SerializedName("heart_max")
    private int heart_max;

    @Expose
    @SerializedName("heart_min")
    private int heart_min;

    @Expose
    @SerializedName("logout_timeout")
    private int logout_timeout;

    /**
     * Kept as an int rather than a boolean, so it reaches the JSON as a number rather than true or
     * false, as sos_allow_auto_notifications does.
     */
    @Expose
    @SerializedName("show_location")
    private int show_location;

    @Expose
    @SerializedName("sos_allow_auto_notifications")
    private int sos_allow_auto_notifications;

    @Expose
    @SerializedName("sos_phone")
    private String sos_phone;

    @Expose
    @SerializedName("time_inactivity")
    private int time_inactivity;

    /**
     * Parameter order differs from assignment order, but each argument goes to its same-named
     * field.
     */
    public RequestAjustes(
            boolean is_signed,
            Alert alerts, int heart_max, int heart_min, int logout_timeout,
            int show_location, int sos_allow_auto_notifications, String sos_phone, int time_inactivity) {
        this.Alerts = alerts;
        this.is_signed = is_signed;
        this.heart_max = heart_max;
        this.heart_min = heart_min;
        this.logout_timeout = logout_timeout;
        this.show_location = show_location;
        this.sos_allow_auto_notifications = sos_allow_auto_notifications;
        this.sos_phone = sos_phone;
        this.time_inactivity = time_inactivity;
    }

    public Alert getAlerts() {
        return Alerts;
    }
    public void setAlerts(Alert alerts) {
        this.Alerts = alerts;
    }

    /**
     * Gson reads the field, not this accessor, so renaming isSigned or setIsSigned leaves the JSON
     * key is_signed unchanged.
     */
    public boolean isSigned() {
        return is_signed;
    }

    public void setIsSigned(boolean is_signed) { this.is_signed = is_signed; }

    public int getHeart_max() {
        return heart_max;
    }

    public void setHeart_max(int heart_max) {
        this.heart_max = heart_max;
    }

    public int getHeart_min() {
        return heart_min;
    }

    public void setHeart_min(int heart_min) {
        this.heart_min = heart_min;
    }

    public int getLogout_timeout() {
        return logout_timeout;
    }

    public void setLogout_timeout(int logout_timeout) {
        this.logout_timeout = logout_timeout;
    }

    public int getShow_location() {
        return show_location;
    }

    public void setShow_location(int show_location) {
        this.show_location = show_location;
    }

    public int getSos_allow_auto_notifications() {
        return sos_allow_auto_notifications;
    }

    public void setSos_allow_auto_notifications(int sos_allow_auto_notifications) {
        this.sos_allow_auto_notifications = sos_allow_auto_notifications;
    }

    public String getSos_phone() {
        return sos_phone;
    }

    public void setSos_phone(String sos_phone) {
        this.sos_phone = sos_phone;
    }

    public int getTime_inactivity() {
        return time_inactivity;
    }

    public void setTime_inactivity(int time_inactivity) {
        this.time_inactivity = time_inactivity;
    }
}
