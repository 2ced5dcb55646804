/*
 * Shows the paired bracelet's name, address, pulse and step count from Sesion, or a connecting
 * state while no bracelet is paired. In the unpaired case it binds to BluetoothService and, once
 * bound, asks it to connect. The screen then follows the session through a SharedPreferences
 * change listener, switching to the connected view when the pair flag is set and refreshing pulse
 * and steps on every change. The binding is released in onDestroy.
 */
package com.quavibex.agripreven.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.services.BluetoothService;
import com.quavibex.agripreven.util.Sesion;

public class PulseraSettingsActivity extends AppCompatActivity {

    private static final String TAG = "MotionSensor";

    private Sesion sesion;
    private BluetoothService bluetoothService;
    /**
     * Set only by the service connection; it guards connect and the unbind in onDestroy.
     */
    private boolean mBound = false;

    private TextView txt_name;
    private TextView txt_pulse;
    private TextView txt_steps;

    private Group group_connecting;
    private Group group_connected;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulsera_settingsctivity);

        sesion = new Sesion(getBaseContext());
        user = sesion.getUser();

        prepararElementos();
    }

    private void prepararElementos() {
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_pulse = (TextView) findViewById(R.id.txt_pulse);
        txt_steps = (TextView) findViewById(R.id.txt_steps);

        group_connecting = (Group) findViewById(R.id.group_connecting);
        group_connected = (Group) findViewById(R.id.group_connected);



        // si ya esta vinculada la pulsera
        if(sesion.getPairBracelet()) {
            // With a stored pairing no binding is made, and the screen just shows the values kept
            // in the session.
            setConnectedInfo();
        } else {
            group_connecting.setVisibility(View.VISIBLE);
            group_connected.setVisibility(View.GONE);

            // Enlazamos con el servicio Bluetooth
            Intent intent = new Intent(this, BluetoothService.class);
            // Connecting is not started here: binding is asynchronous, and connect runs from
            // onServiceConnected.
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        // añadimos un listener para ir actualizando los datos en pantalla en vivo.
        sesion.getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in prepararElementos when no bracelet was paired.
        if (mBound) {
            unbindService(connection);
            mBound = false;
        }
    }

    private void startConnection() {
        // Called from onServiceConnected right after mBound is set, so the check passes there.
        if (mBound) {
            // Conectamos con la pulsera
            bluetoothService.connect();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            BluetoothService.BluetoothBinder bluetoothBinder = (BluetoothService.BluetoothBinder) localBinder;
            bluetoothService = bluetoothBinder.getService();
            mBound = true;

            startConnection();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    private void setConnectedInfo(){
        group_connecting.setVisibility(View.GONE);
        group_connected.setVisibility(View.VISIBLE);

        txt_name.setText(sesion.getNameBracelet() + "\n" + sesion.getAddressBracelet());
        // An empty string means no reading yet, and the text view then keeps whatever it showed
        // before.
        if (! sesion.getHeartRate().isEmpty()) {
            txt_pulse.setText("Pulso: " + sesion.getHeartRate());
        }
        if (! sesion.getSteps().isEmpty()) {
            txt_steps.setText("Pasos: " + sesion.getSteps());
        }
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; an inline
     * listener could be collected and stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Runs on any key change, so the name line is rewritten each time while paired, and
            // pulse and steps are refreshed whether or not the pair flag is set.
            if (sesion.getPairBracelet()) {
                // si ya esta vinculada la pulsera
                group_connecting.setVisibility(View.GONE);
                group_connected.setVisibility(View.VISIBLE);
                txt_name.setText(sesion.getNameBracelet() + "\n" + sesion.getAddressBracelet());
            }
            // actualizo la información
            if (! sesion.getHeartRate().isEmpty()) {
                txt_pulse.setText("Pulso: " + sesion.getHeartRate());
            }
            if (! sesion.getSteps().isEmpty()) {
                txt_steps.setText("Pasos: " + sesion.getSteps());
            }
        }
    };

}
