/*
 * Mutable holder of two flags, one for GPS and one named bluetooh, set in the constructor and
 * changed through the setters.
 */
package com.quavibex.agripreven.util;

public class Service {

    private boolean gps;
    private boolean bluetooh;

    public Service(boolean gps, boolean bluetooh) {
        this.gps = gps;
        this.bluetooh = bluetooh;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public boolean isBluetooh() {
        return bluetooh;
    }

    public void setBluetooh(boolean bluetooh) {
        this.bluetooh = bluetooh;
    }
}
