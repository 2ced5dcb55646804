package com.quavibex.agripreven.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Cliente único de Retrofit. La URL del servidor es el ajuste "upa.url", que por defecto apunta a
 * esta máquina.
 */
public class UpaClient {

    // Formato de fecha del servidor (Weather.Fecha_Prev)
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static UpaClient instance = null;
    private UpaService upaService;

    private UpaClient() {
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("upa.url", "http://localhost:8080/api/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Las respuestas se atienden en el hilo principal, como en Android
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build();
        upaService = retrofit.create(UpaService.class);
    }

    public static UpaClient getInstance() {
        if (instance == null) {
            instance = new UpaClient();
        }
        return instance;
    }

    public UpaService getUpaService() {
        return upaService;
    }
}
