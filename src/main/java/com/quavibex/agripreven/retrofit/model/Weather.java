/*
 * Holds one municipality row as Gson maps it from JSON. The row has the location, symbol,
 * temperature, wind, precipitation, three humidity readings, a forecast date, and the text fields
 * tipo, nivel, comunidad, hora_inicio, hora_fin and comentario. Every value except the date is
 * kept as a String, so whoever reads the numeric readings must parse them. The class is
 * Serializable, and every field type it uses is too.
 */
package com.quavibex.agripreven.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Weather implements Serializable {

    /**
     * JSON keys are matched case-sensitively, so the upper-case ID_INE and MUNICIPIO and the
     * capitalized Simbolo, Temperatura, Viento and Precipitacion must stay spelled exactly as the
     * incoming JSON has them.
     */
    @Expose
    @SerializedName("ID_INE")
    private String ID_INE;
    @Expose
    @SerializedName("MUNICIPIO")
    private String MUNICIPIO;
    /**
     * Coordinates arrive as text, so a caller needing numbers must parse them and handle values
     * that are empty or not numeric.
     */
    @Expose
    @SerializedName("latitud")
    private String latitud;
    @Expose
    @SerializedName("longitud")
    private String longitud;
    @Expose
    @SerializedName("Simbolo")
    private String Simbolo;
    @Expose
    @SerializedName("Temperatura")
    private String Temperatura;
    @Expose
    @SerializedName("Viento")
    private String Viento;
    @Expose
    @SerializedName("Precipitacion")
    private String Precipitacion;
    @Expose
    @SerializedName("humm")
    private String humm;
    @Expose
    @SerializedName("humt")
    private String humt;
    @Expose
    @SerializedName("humn")
    private String humn;
    /**
     * Gson builds this Date using the date format configured on the Gson instance in use. Text
     * that format cannot parse makes deserialization of the whole object fail.
     */
    @Expose
    @SerializedName("Fecha_Prev")
    private Date Fecha_Prev;
    @Expose
    @SerializedName("tipo")
    private String tipo;
    @Expose
    @SerializedName("nivel")
    private String nivel;
    @Expose
    @SerializedName("comunidad")
    private String comunidad;
    @Expose
    @SerializedName("hora_inicio")
    private String hora_inicio;
    @Expose
    @SerializedName("hora_fin")
    private String hora_fin;
    @Expose
    @SerializedName("comentario")
    private String comentario;

    /**
     * Capitalized fields are filled from lower-case parameters such as simbolo and temperatura,
     * while the rest share the field name. Callers must keep the argument order exactly, because
     * most parameters are Strings and a swap would still compile.
     */
    public Weather(String ID_INE, String MUNICIPIO, String latitud, String longitud, String simbolo,
                   String temperatura, String viento, String precipitacion, String humm, String humt,
                   String humn, Date Fecha_Prev, String tipo, String nivel, String comunidad, String hora_inicio,
                   String hora_fin, String comentario) {
        this.ID_INE = ID_INE;
        this.MUNICIPIO = MUNICIPIO;
        this.latitud = latitud;
        this.longitud = longitud;
        this.Simbolo = simbolo;
        this.Temperatura = temperatura;
        this.Viento = viento;
        this.Precipitacion = precipitacion;
        this.humm = humm;
        this.humt = humt;
        this.humn = humn;
        this.Fecha_Prev = Fecha_Prev;
        this.tipo = tipo;
        this.nivel = nivel;
        this.comunidad = comunidad;
        this.hora_inicio = hora_inicio;
        this.hora_fin = hora_fin;
        this.comentario = comentario;
    }

    public String getID_INE() {
        return ID_INE;
    }

    public void setID_INE(String ID_INE) {
        this.ID_INE = ID_INE;
    }

    public String getMUNICIPIO() {
        return MUNICIPIO;
    }

    public void setMUNICIPIO(String MUNICIPIO) {
        this.MUNICIPIO = MUNICIPIO;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getSimbolo() {
        return Simbolo;
    }

    public void setSimbolo(String simbolo) {
        Simbolo = simbolo;
    }

    public String getTemperatura() {
        return Temperatura;
    }

    public void setTemperatura(String temperatura) {
        Temperatura = temperatura;
    }

    public String getViento() {
        return Viento;
    }

    public void setViento(String viento) {
        Viento = viento;
    }

    public String getPrecipitacion() {
        return Precipitacion;
    }

    public void setPrecipitacion(String precipitacion) {
        Precipitacion = precipitacion;
    }

    public String getHumm() {
        return humm;
    }

    public void setHumm(String humm) {
        this.humm = humm;
    }

    public String getHumt() {
        return humt;
    }

    public void setHumt(String humt) {
        this.humt = humt;
    }

    public String getHumn() {
        return humn;
    }

    public void setHumn(String humn) {
        this.humn = humn;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNivel() {
        return nivel;
    }

    public void setNivel(String nivel) {
        this.nivel = nivel;
    }

    public String getComunidad() {
        return comunidad;
    }

    public void setComunidad(String comunidad) {
        this.comunidad = comunidad;
    }

    public String getHora_inicio() {
        return hora_inicio;
    }

    public void setHora_inicio(String hora_inicio) {
        this.hora_inicio = hora_inicio;
    }

    public String getHora_fin() {
        return hora_fin;
    }

    public void setHora_fin(String hora_fin) {
        this.hora_fin = hora_fin;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this object's
     * forecast date.
     */
    public Date getFecha_Prev() {
        return Fecha_Prev;
    }

    /**
     * Keeps the given Date instance rather than a copy, so later changes the caller makes to it
     * show through here.
     */
    public void setFecha_Prev(Date Fecha_Prev) {
        this.Fecha_Prev = Fecha_Prev;
    }
}
