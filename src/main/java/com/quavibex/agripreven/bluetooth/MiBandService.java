package com.quavibex.agripreven.bluetooth;

import java.util.UUID;

/**
 * Servicios, características y descriptores GATT de la pulsera Mi Band 3.
 */
public class MiBandService {

    public static final UUID SERVICE2 = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_HEART_RATE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");

    public static final UUID CHAR_AUTH = UUID.fromString("00000009-0000-3512-2118-0009af100700");
    public static final UUID CHAR_SENSOR = UUID.fromString("00000001-0000-3512-2118-0009af100700");
    public static final UUID CHAR_STEPS = UUID.fromString("00000007-0000-3512-2118-0009af100700");
    public static final UUID CHAR_HEART_RATE_MEASURE = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_HEART_RATE_CONTROL = UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb");

    public static final UUID NOTIFICATION_DESC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Clave AES de 16 bytes con la que la aplicación se empareja con la pulsera
    public static final byte[] AUTH_CHAR_KEY = new byte[]{
            0x51, 0x75, 0x61, 0x76, 0x69, 0x62, 0x65, 0x78, 0x41, 0x67, 0x72, 0x69, 0x50, 0x72, 0x65, 0x76};
}
