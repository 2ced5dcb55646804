/*
 * Requests one runtime permission as soon as it is constructed. When the permission is already
 * granted nothing happens. When the system says a rationale should be shown, a dialog with the
 * given message appears first. Otherwise the request goes out at once.
 */
package com.quavibex.agripreven.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permiso {

    private Activity activity;
    private Context context;
    private int valorPermiso;
    private String tipoPermiso;
    private String mensaje;

    public Permiso(Context context, Activity activity, String tipoPermiso, int valorPermiso, String mensaje) {
        this.activity = activity;
        this.context = context;
        this.tipoPermiso = tipoPermiso;
        this.valorPermiso = valorPermiso;
        this.mensaje = mensaje;

        // The check runs inside the constructor, so creating a Permiso is what triggers the
        // prompt.
        this.verificarPermiso();
    }

    private void verificarPermiso() {
        if (ContextCompat.checkSelfPermission(context, this.tipoPermiso) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, this.tipoPermiso)) {
                mostrarExplicacion();
            } else {
                establecerPermiso();
            }
        }
    }

    private void establecerPermiso() {
        // valorPermiso is the request code that the activity receives back in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{this.tipoPermiso}, valorPermiso);
    }

    private void mostrarExplicacion() {
        //Muestra un mensaje explicando la razón por la cual se esta pidiendo el permiso
        AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
        // Aceptar leads to the same request as the direct path, while Cancelar only shows a toast
        // and makes no request.
        dialogo.setTitle("Autorización")
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", (dialogInterface, i) -> establecerPermiso())
                .setNegativeButton("Cancelar", (dialogInterface, i) ->
                        Toast.makeText(context, "Has rechazado la petición, por favor considere en aceptarla.", Toast.LENGTH_LONG).show())
                .show();
    }
}
