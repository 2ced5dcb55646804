package com.quavibex.agripreven.interfaz;

/**
 * Pasos comunes de las pantallas: obtener el servicio REST y preparar las vistas.
 */
public interface ComunActivity {

    void retrofitInit();

    void prepararElementos();
}
