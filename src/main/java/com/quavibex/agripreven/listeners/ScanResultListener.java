package com.quavibex.agripreven.listeners;

import com.polidea.rxandroidble2.scan.ScanResult;

/**
 * Recibe cada pulsera encontrada en la búsqueda Bluetooth.
 */
public interface ScanResultListener {

    void onDiscovered(ScanResult result);
}
