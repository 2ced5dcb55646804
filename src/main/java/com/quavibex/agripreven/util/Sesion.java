/*
 * Keeps the app's session in one private SharedPreferences file, whose name comes from a string
 * resource. saveUser flattens a User and its Parameter, Alert, Category and Ubigeo into separate
 * keys, and getUser rebuilds them, returning null when no user id is stored. The other methods
 * keep small standalone values: GPS and Bluetooth flags, a global alerts flag, the paired
 * bracelet's name and address, heart rate and step strings, and a fichaje flag. Every write except
 * vaciar goes through the one Editor made in the constructor and is committed with apply; vaciar
 * clears every key.
 */
package com.quavibex.agripreven.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Alert;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.Parameter;
import com.quavibex.agripreven.retrofit.model.Ubigeo;
import com.quavibex.agripreven.retrofit.model.User;

import timber.log.Timber;

public class Sesion {

    private SharedPreferences preferences;
    /**
     * One Editor is shared by all setters. Pending puts build up on it until some method calls
     * apply, which then commits them all together.
     */
    private SharedPreferences.Editor editor;
    /**
     * Every key except "fichaje" is a string resource, so the Context is kept to resolve key names
     * on each read and write.
     */
    private Context context;

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Opens the preference file once. The Editor is made here, so writes need no setup call first.
     */
    public Sesion(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences(context.getString(R.string.shared_context), Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    /**
     * Rebuilds a User from the keys that saveUser writes, falling back to a default for each key
     * that was never stored.
     */
    public User getUser() {
        // The alert flags default to true, so before any saveUser every alert reads as enabled.
        boolean alertHeartMax = this.preferences.getBoolean(context.getString(R.string.data_alert_heartMax), true);
        boolean alertHeartMin = this.preferences.getBoolean(context.getString(R.string.data_alert_heartMin), true);
        boolean alertFainting = this.preferences.getBoolean(context.getString(R.string.data_alert_fainting), true);
        boolean alertFall = this.preferences.getBoolean(context.getString(R.string.data_alert_fall), true);
        boolean alertNoPulse = this.preferences.getBoolean(context.getString(R.string.data_alert_noPulse), true);
        Alert alert = new Alert(alertHeartMax, alertHeartMin, alertFainting, alertNoPulse, alertFall);
        int parameterAlertFainting = this.preferences.getInt(context.getString(R.string.data_parameter_alertFainting), 1);
        int parameterAlertFall = this.preferences.getInt(context.getString(R.string.data_parameter_alertFall), 1);
        int parameterAlertHeartMax = this.preferences.getInt(context.getString(R.string.data_parameter_alertHeartMax), 1);
        int parameterAlertHeartMin = this.preferences.getInt(context.getString(R.string.data_parameter_alertHeartMin), 1);
        int parameterAlertNoPulse = this.preferences.getInt(context.getString(R.string.data_parameter_alertNoPulse), 1);
        // The defaults 160 and 45 apply only when the key is absent. A threshold that saveUser
        // stored from a null value comes back as 0, not as this default.
        int parameterHeartMax = this.preferences.getInt(context.getString(R.string.data_parameter_heartMax), 160);
        int parameterHeartMin = this.preferences.getInt(context.getString(R.string.data_parameter_heartMin), 45);
        int parameterIdParameter = this.preferences.getInt(context.getString(R.string.data_parameter_idParameter), 1);
        int parameterLogoutTimeout = this.preferences.getInt(context.getString(R.string.data_parameter_logoutTimeout), 8);
        int parameterShowlocation = this.preferences.getInt(context.getString(R.string.data_parameter_showlocation), 0);
        int parameterShowAllowNotifications = this.preferences.getInt(context.getString(R.string.data_parameter_showAllowNotifications), 1);
        String parameterSosPhone = this.preferences.getString(context.getString(R.string.data_parameter_sosPhone), "");
        int Parametertimeinactivity = this.preferences.getInt(context.getString(R.string.data_parameter_timeInactivity), 30);
        Parameter parameter = new Parameter(alert, parameterAlertFainting, parameterAlertFall, parameterAlertHeartMax, parameterAlertHeartMin,
                parameterAlertNoPulse, parameterHeartMax, parameterHeartMin, parameterIdParameter, parameterLogoutTimeout, parameterShowlocation, parameterShowAllowNotifications, parameterSosPhone, Parametertimeinactivity);
        parameter.setIsSigned(this.preferences.getBoolean(context.getString(R.string.data_parameter_is_signed), false));
        String email = this.preferences.getString(context.getString(R.string.data_email_user), "");
        String nombre = this.preferences.getString(context.getString(R.string.data_name_user), "");
        String apellido = this.preferences.getString(context.getString(R.string.data_surname_user), "");
        String img = this.preferences.getString(context.getString(R.string.data_img), "");
        int id = this.preferences.getInt(context.getString(R.string.data_id_user), 0);
        int age = this.preferences.getInt(context.getString(R.string.data_age), 0);
        String birthday = this.preferences.getString(context.getString(R.string.data_birthday), "");
        String mobile = this.preferences.getString(context.getString(R.string.data_mobile), "");
        // Coordinates are stored as float and widened to double here, so only float precision
        // survives. The low digits of what the User held are lost.
        double latitude = this.preferences.getFloat(context.getString(R.string.data_latitude), 0.0f);
        double longitude = this.preferences.getFloat(context.getString(R.string.data_longitude), 0.0f);
        int category_id = this.preferences.getInt(context.getString(R.string.user_id_category), 0);
        int father_id = this.preferences.getInt(context.getString(R.string.user_id_category_father), 0);
        String title = this.preferences.getString(context.getString(R.string.user_title_category), "");
        // A category id of 0 means none was saved, either because the key is missing or because
        // saveUser never got a Category. Then the user gets a null category, not an empty one.
        Category category = category_id==0?null:new Category(category_id,father_id,title);
        int user_id = this.preferences.getInt(context.getString(R.string.data_ubigeo_user_id), 0);
        int comunidad_autonoma_id = this.preferences.getInt(context.getString(R.string.data_ubigeo_comunidad_autonoma_id), 0);
        int provinceid = this.preferences.getInt(context.getString(R.string.data_ubigeo_provincia_id), 0);
        int localidad_id = this.preferences.getInt(context.getString(R.string.data_ubigeo_localidad_id), 0);
        int poblacion_id = this.preferences.getInt(context.getString(R.string.data_ubigeo_poblacion_id), 0);
        int codigo_postal = this.preferences.getInt(context.getString(R.string.data_ubigeo_codigo_postal), 0);
        String cprocmun = this.preferences.getString(context.getString(R.string.data_ubigeo_cprocmun), "");
        // Ubigeo is rebuilt only when its stored user id is positive, so the default 0 gives a
        // null ubigeo.
        Ubigeo ubigeo = user_id>0?new Ubigeo(user_id,comunidad_autonoma_id,provinceid,localidad_id,poblacion_id,codigo_postal,cprocmun):null;
        // An id of 0 means no user is saved, as after a fresh install or vaciar. Everything read
        // above is then thrown away and null is returned.
        if (id == 0) {
            return null;
        } else {
            // Fields this class never stores are filled with empty strings, nulls and 0.0. Callers
            // can't rely on them after a round trip.
            return new User(id, email, nombre, apellido, age, birthday, mobile, img, "", longitude, latitude, "", "", null, null, category, parameter, ubigeo,0.0);
        }

    }

    /**
     * Writes each nested part only when it is non-null. A null Category, Parameter or Ubigeo
     * leaves the keys from an earlier save in place, and getUser will still rebuild that older
     * value.
     */
    public void saveUser(User user) {
        Parameter parameter = user.getParameter();
        Alert alert = parameter != null ? parameter.getAlert() : null;
        Category category = user.getCategory();
        Ubigeo ubigeo = user.getUbigeo();
        if (category!=null){
            editor.putInt(context.getString(R.string.user_id_category), category.getId());
            editor.putInt(context.getString(R.string.user_id_category_father), category.getIdParent());
            editor.putString(context.getString(R.string.user_title_category), category.getName());
        }
        if (alert != null) {
            editor.putBoolean(context.getString(R.string.data_alert_heartMax), alert.getHeartMax());
            editor.putBoolean(context.getString(R.string.data_alert_heartMin), alert.getHeartMin());
            editor.putBoolean(context.getString(R.string.data_alert_fainting), alert.getFainting());
            editor.putBoolean(context.getString(R.string.data_alert_fall), alert.getFall());
            editor.putBoolean(context.getString(R.string.data_alert_noPulse), alert.getNoPulse());
            // The global alerts flag becomes the OR of the five alert flags. For example, only
            // fall enabled gives true, and all five false gives false. This overwrites whatever
            // guardarAlertas stored before.
            editor.putBoolean(context.getString(R.string.all_alerts),
                    alert.getHeartMax() ||
                            alert.getHeartMin() ||
                            alert.getFainting() ||
                            alert.getFall() ||
                            alert.getNoPulse());
        }
        if (parameter != null) {

            // isSigned is read back by getUser with a default of false.
            editor.putBoolean(context.getString(R.string.data_parameter_is_signed), parameter.isSigned());
            // A null Integer is stored as 0. getUser's default of 1 only applies when the key was
            // never written, so a null value here reads back as 0.
            editor.putInt(context.getString(R.string.data_parameter_alertFainting), parameter.getAlertFainting() != null ? parameter.getAlertFainting() : 0);
            editor.putInt(context.getString(R.string.data_parameter_alertFall), parameter.getAlertFall() != null ? parameter.getAlertFall() : 0);
            editor.putInt(context.getString(R.string.data_parameter_alertHeartMax), parameter.getAlertHeartMax() != null ? parameter.getAlertHeartMax() : 0);
            editor.putInt(context.getString(R.string.data_parameter_alertHeartMin), parameter.getAlertHeartMin() != null ? parameter.getAlertHeartMin() : 0);
            editor.putInt(context.getString(R.string.data_parameter_alertNoPulse), parameter.getAlertNoPulse() != null ? parameter.getAlertNoPulse() : 0);
            editor.putInt(context.getString(R.string.data_parameter_heartMax), parameter.getHeartMax() != null ? parameter.getHeartMax() : 0);
            editor.putInt(context.getString(R.string.data_parameter_heartMin), parameter.getHeartMin() != null ? parameter.getHeartMin() : 0);
            editor.putInt(context.getString(R.string.data_parameter_idParameter), parameter.getIdParameter() != null ? parameter.getIdParameter() : 0);
            editor.putInt(context.getString(R.string.data_parameter_logoutTimeout), parameter.getLogoutTimeout() != null ? parameter.getLogoutTimeout() : 0);
            editor.putInt(context.getString(R.string.data_parameter_showlocation), parameter.getShowLocation() != null ? parameter.getShowLocation() : 0);
            editor.putInt(context.getString(R.string.data_parameter_showAllowNotifications), parameter.getShowAllowNotifications() != null ? parameter.getShowAllowNotifications() : 0);
            // A null SOS phone is stored as an empty string, the same value getUser returns for a
            // missing key.
            editor.putString(context.getString(R.string.data_parameter_sosPhone), parameter.getSosPhone() != null ? parameter.getSosPhone() : "");
            editor.putInt(context.getString(R.string.data_parameter_timeInactivity), parameter.getTimeInactivity() != null ? parameter.getTimeInactivity() : 0);
        }
        if (ubigeo!=null){
            // Ubigeo fields are written without null checks, unlike the Parameter fields above.
            editor.putInt(context.getString(R.string.data_ubigeo_user_id), ubigeo.getUser_id());
            editor.putInt(context.getString(R.string.data_ubigeo_comunidad_autonoma_id), ubigeo.getComunidad_autonoma_id());
            editor.putInt(context.getString(R.string.data_ubigeo_provincia_id), ubigeo.getProvincia_id());
            editor.putInt(context.getString(R.string.data_ubigeo_localidad_id), ubigeo.getLocalidad_id());
            editor.putInt(context.getString(R.string.data_ubigeo_poblacion_id), ubigeo.getPoblacion_id());
            editor.putInt(context.getString(R.string.data_ubigeo_codigo_postal), ubigeo.getCodigo_postal());
            editor.putString(context.getString(R.string.data_ubigeo_cprocmun), ubigeo.getCprocmun());
        }
        editor.putString(context.getString(R.string.data_email_user), user.getEmail());
        editor.putString(context.getString(R.string.data_name_user), user.getNombre());
        editor.putString(context.getString(R.string.data_surname_user), user.getApellidos());
        editor.putString(context.getString(R.string.data_img), user.getImg());
        editor.putInt(context.getString(R.string.data_id_user), user.getIdUser());
        // Age is the only top-level number checked for null; null is stored as 0, which matches
        // getUser's default.
        editor.putInt(context.getString(R.string.data_age), user.getAge() != null ? user.getAge() : 0);
        // floatValue is called on both coordinates here before any check. The User must carry
        // non-null last latitude and longitude, or this throws a NullPointerException before apply
        // runs and nothing is committed.
        Timber.w("Coordenadas save %s %s", user.getLastLatitude().floatValue(), user.getLastLongitude().floatValue());
        editor.putString(context.getString(R.string.data_birthday), user.getBirthday());
        editor.putString(context.getString(R.string.data_mobile), user.getMobile());
        editor.putFloat(context.getString(R.string.data_latitude), user.getLastLatitude().floatValue());
        editor.putFloat(context.getString(R.string.data_longitude), user.getLastLongitude().floatValue());

        // apply commits every put above in one batch and writes to disk in the background. Reads
        // through preferences see the new values as soon as apply returns.
        editor.apply();
    }

    /**
     * Uses a fresh Editor to remove every key in the file, including bracelet pairing, service
     * flags and fichaje. getUser then returns null.
     */
    public void vaciar() {
        this.preferences.edit().clear().apply();
    }



    /**
     * Stores both service flags in one apply, so a reader never sees only one of them updated.
     */
    public void guardarServicios(boolean gps, boolean bt) {

        editor.putBoolean(context.getString(R.string.gps_active),gps);
        editor.putBoolean(context.getString(R.string.bluetooh_active),bt);
        editor.apply();
    }

    /**
     * Both flags default to false when never saved.
     */
    public Service getService(){
        boolean gps= preferences.getBoolean(context.getString(R.string.gps_active),false);
        boolean bt = preferences.getBoolean(context.getString(R.string.bluetooh_active),false);
        return new Service(gps, bt) ;
    }


    /**
     * Sets the global alerts flag directly. The next saveUser with a non-null Alert replaces it
     * with the OR of the individual alert flags.
     */
    public void guardarAlertas(boolean alertas){
        editor.putBoolean(context.getString(R.string.all_alerts),alertas);
        editor.apply();
    }

    /**
     * Defaults to true, matching the true defaults of the individual alert flags in getUser.
     */
    public Boolean getAlerta(){

        return preferences.getBoolean(context.getString(R.string.all_alerts),true);
    }

    /**
     * Saves the pairing state together with the bracelet's name and address, so all three change
     * in one commit.
     */
    public void setPairBracelet(boolean connected, String name, String address) {
        editor.putBoolean(context.getString(R.string.pair_bracelet), connected);
        editor.putString(context.getString(R.string.mi_band_name), name);
        editor.putString(context.getString(R.string.mi_band_address), address);
        editor.apply();
    }

    /**
     * Returns the last stored heart rate as text, or an empty string if none was saved.
     */
    public String getHeartRate() {
        return preferences.getString(context.getString(R.string.mi_band_heart_rate), "");
    }

    public void setHeartRate(String bpm) {
        // Chains apply on the shared Editor, so any other puts still pending on it are committed
        // as well.
        editor.putString(context.getString(R.string.mi_band_heart_rate), bpm).apply();
    }

    /**
     * Steps are kept as text. Callers must parse them and handle the empty default.
     */
    public String getSteps() {
        return preferences.getString(context.getString(R.string.mi_band_steps), "");
    }

    public void setSteps(String steps) {
        editor.putString(context.getString(R.string.mi_band_steps), steps).apply();
    }

    /**
     * Defaults to false, so a device that never paired reports no bracelet.
     */
    public boolean getPairBracelet(){
        return preferences.getBoolean(context.getString(R.string.pair_bracelet), false);
    }

    /**
     * Returns an empty string when no bracelet name was stored.
     */
    public String getNameBracelet(){
        return preferences.getString(context.getString(R.string.mi_band_name), "");
    }

    /**
     * Returns an empty string when no address was stored. Callers must check for that before using
     * it.
     */
    public String getAddressBracelet(){
        return preferences.getString(context.getString(R.string.mi_band_address), "");
    }

    public boolean getFichaje() {
        // Uses a literal key rather than a resource. setFichaje must use exactly the same literal,
        // or the two would touch different entries.
        return preferences.getBoolean("fichaje", false);
    }

    /**
     * Stores the flag under the same literal key that getFichaje reads, and applies it at once.
     */
    public void setFichaje(boolean fichaje) {
        editor.putBoolean("fichaje", fichaje);
        editor.apply();
    }

}
