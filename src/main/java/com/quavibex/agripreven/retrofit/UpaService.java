/*
 * Declares the server's REST calls as a Retrofit interface that UpaClient turns into a working
 * implementation, with Gson writing the JSON bodies and reading the replies. Every relative path
 * is resolved against UpaClient's base URL, and each {id} placeholder is filled from the matching
 * @Path argument. Types such as ResponseCategory pair a msg string with a data object, whereas
 * getWeather returns a bare list and descargarPodcast returns the raw body. A Call does nothing
 * until it is executed or enqueued, and each Call can run only once.
 */
package com.quavibex.agripreven.retrofit;

import com.quavibex.agripreven.retrofit.model.Weather;
import com.quavibex.agripreven.retrofit.request.RequestAccount;
import com.quavibex.agripreven.retrofit.request.RequestAjustes;
import com.quavibex.agripreven.retrofit.request.RequestLogin;
import com.quavibex.agripreven.retrofit.request.RequestPin;
import com.quavibex.agripreven.retrofit.request.RequestUbigeo;
import com.quavibex.agripreven.retrofit.request.RequestUser;
import com.quavibex.agripreven.retrofit.request.RequestUserNearby;
import com.quavibex.agripreven.retrofit.response.ResponseCategory;
import com.quavibex.agripreven.retrofit.response.ResponseComunidadAutonoma;
import com.quavibex.agripreven.retrofit.response.ResponseHabito;
import com.quavibex.agripreven.retrofit.response.ResponseLocalidad;
import com.quavibex.agripreven.retrofit.response.ResponseParameter;
import com.quavibex.agripreven.retrofit.response.ResponsePauta;
import com.quavibex.agripreven.retrofit.response.ResponsePostcast;
import com.quavibex.agripreven.retrofit.response.ResponseProvincia;
import com.quavibex.agripreven.retrofit.response.ResponseUbigeo;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.retrofit.response.ResponseUserNearby;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Llamadas al servidor REST de la aplicación.
 */
public interface UpaService {

    @POST("auth/login")
    Call<ResponseUser> login(@Body RequestLogin requestLogin);

    // Comprueba el PIN enviado por email
    @POST("auth/pin")
    Call<ResponseUser> register(@Body RequestPin requestPin);

    // Crea la cuenta, o pide un PIN nuevo si isForgetAccount es true
    @POST("auth/account")
    Call<ResponseUser> responseAccount(@Body RequestAccount requestAccount);

    /**
     * Returns the top-level categories; their children come from the next call, so passing a
     * parent id of 3 requests categories/3/children.
     */
    @GET("categories")
    Call<ResponseCategory> getCategorysParent();

    @GET("categories/{id}/children")
    Call<ResponseCategory> getCategorysChildren(@Path("id") int idCategory);

    /**
     * Retrofit matches arguments by annotation, not by position, so the body can come before the
     * path id; only non-null RequestUser fields are written to the JSON.
     */
    @PUT("users/{id}")
    Call<ResponseUser> saveDataUser(@Body RequestUser requestUser, @Path("id") int idUser);

    @PUT("parameters/{id}")
    Call<ResponseParameter> actualizarParameter(@Body RequestAjustes requestAjustes, @Path("id") int idParameter);

    @GET("pautas/category/{id}")
    Call<ResponsePauta> getPautasByCategory(@Path("id") int idCategory);

    @GET("habitos")
    Call<ResponseHabito> getAllHabitos();

    @GET("podcasts")
    Call<ResponsePostcast> getAllPostcast();

    @GET("podcasts/{id}/file")
    Call<ResponseBody> descargarPodcast(@Path("id") int id);

    @POST("users/nearby")
    Call<ResponseUserNearby> responseUserNearby(@Body RequestUserNearby requestUserNearby);

    /**
     * The three location calls chain together: the id passed to getProvincias comes from a
     * ComunidadAutonoma, and the id passed to getLocalidades comes from an item of the provincias
     * list.
     */
    @GET("comunidades")
    Call<ResponseComunidadAutonoma> getComunidadesAutonomas();

    @GET("comunidades/{id}/provincias")
    Call<ResponseProvincia> getProvincias(@Path("id") int idComunidadAutonoma);

    @GET("provincias/{id}/localidades")
    Call<ResponseLocalidad> getLocalidades(@Path("id") int idProvincia);

    @PUT("ubigeo")
    Call<ResponseUbigeo> updateUserUbigeo(@Body RequestUbigeo requestUbigeo);

    // Previsión por horas del municipio
    @GET("weather/{cprocmun}")
    Call<List<Weather>> getWeather(@Path("cprocmun") String cprocmun);
}
