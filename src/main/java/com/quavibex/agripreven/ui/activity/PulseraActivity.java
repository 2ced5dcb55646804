/*
 * Lists nearby bracelets found by a Bluetooth scan and hands the chosen one to BluetoothService.
 * Before scanning it walks a chain of checks, each step calling the next on success: Bluetooth
 * enabled, location permission, a location provider on, then binding to the service. The system
 * answers for the first three come back through onActivityResult and onRequestPermissionsResult,
 * which resume the chain. Results arrive through onDiscovered into the adapter, and picking a row
 * sets the device on the service, stops the scan and opens the settings screen. The binding is
 * released in onStop and made again in onStart.
 */
package com.quavibex.agripreven.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;

import com.polidea.rxandroidble2.scan.ScanResult;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.listeners.ScanResultListener;
import com.quavibex.agripreven.services.BluetoothService;
import com.quavibex.agripreven.ui.adapter.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PulseraActivity extends AppCompatActivity implements ScanResultListener {

    /**
     * The three request codes only need to differ from each other; the result callbacks tell the
     * answers apart by them.
     */
    private final int REQUEST_ENABLE_BT = 1000;
    private final int REQUEST_LOCATION_PERMISSION = 2000;
    private final int REQUEST_ENABLE_LOCATION = 3000;

    private BluetoothService bluetoothService;
    /**
     * True between onServiceConnected and onServiceDisconnected or onStop; bluetoothService itself
     * is never cleared, so a non-null service does not mean it is bound.
     */
    private boolean mBound = false;

    private DeviceAdapter adapter;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * The same list is given to the adapter and indexed by position on a row click, so the two
     * must stay in step.
     */
    private List<ScanResult> scanResults = new ArrayList<>();

    private Button buttonBuscar;
    private Group group_searching;
    private ListView listView;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pulsera);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Starts the check chain; if Bluetooth is off this leaves for the system prompt, and the
        // chain resumes in onActivityResult.
        checkBluetooth();

        prepararElementos();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back on the screen after onStop released the binding made in init(): bind again.
        if (bluetoothService != null && !mBound) {
            // bluetoothService is null until the first binding succeeds, so on the very first
            // start this does nothing and the binding comes from the chain started in onCreate.
            init();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(connection);
            mBound = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For Bluetooth only RESULT_OK moves the chain on; a refusal stops it here. The location
        // settings screen always answers RESULT_CANCELED, so the providers are checked again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ENABLE_BT) {
                checkLocation();
            }
        }
        if (requestCode == REQUEST_ENABLE_LOCATION) {
            checkGps();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on to the provider check only when the permission was granted.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkGps();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder localBinder) {
            BluetoothService.BluetoothBinder bluetoothBinder = (BluetoothService.BluetoothBinder) localBinder;
            bluetoothService = bluetoothBinder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    public void onDiscovered(ScanResult result) {
        // Each result is appended and the list redrawn.
        adapter.add(result);
        adapter.notifyDataSetChanged();
    }

    public void prepararElementos() {

        buttonBuscar = (Button) findViewById(R.id.discovery_start);
        group_searching = (Group) findViewById(R.id.group_searching);
        listView = (ListView) findViewById(R.id.discovery_deviceCandidatesView);

        // Inicializamos el adaptador con el listado de pulseras encontradas y lo asignamos
        adapter = new DeviceAdapter(this, scanResults);

        buttonBuscar.setOnClickListener(view -> {
            // Not bound yet (a step of the chain was refused or is pending): the chain starts again.
            if (bluetoothService == null) {
                // The chain is restarted instead of scanning, so a press after a refused step asks
                // again.
                checkBluetooth();
                return;
            }
            buttonBuscar.setVisibility(View.GONE);
            group_searching.setVisibility(View.VISIBLE);
            // The activity is passed as the ScanResultListener, so found devices come back through
            // onDiscovered.
            bluetoothService.searchDevices(this);
            // new Handler() takes the looper of the UI thread running this listener; after
            // TIME_SEARCHING the button returns whether or not anything was found.
            new Handler().postDelayed(() -> {
                buttonBuscar.setVisibility(View.VISIBLE);
                group_searching.setVisibility(View.GONE);
            }, BluetoothService.TIME_SEARCHING);
        });

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((adapterView, view1, pos, id) -> {
            // The row position indexes scanResults; the device is set on the service before the
            // scan is stopped, and this screen is finished so back does not return to the list.
            bluetoothService.setDevice(scanResults.get(pos));
            bluetoothService.stopSearchDevice();

            startActivity(new Intent(this, PulseraSettingsActivity.class));
            finish();
        });
    }

    private void checkBluetooth() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            checkLocation();
        }
    }

    private void checkLocation() {
        // comprobamos localiazción para lanzar descubrimiento
        boolean fineLocationUnavailable = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationUnavaiable = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        // Either permission is enough to go on; only when both are missing is the fine one
        // requested, and the answer returns in onRequestPermissionsResult.
        if (fineLocationUnavailable && coarseLocationUnavaiable) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            checkGps();
        }
    }

    private void checkGps() {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        // Going on needs either GPS or network location on; with both off the user is offered the
        // location settings.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(PulseraActivity.this);
            dialog.setMessage("Encender GPS");
            dialog.setPositiveButton("Configuración", (paramDialogInterface, paramInt) -> {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Returning from settings re-enters through onActivityResult, which checks the
                // providers again.
                startActivityForResult(myIntent, REQUEST_ENABLE_LOCATION);
            });
            // Cancel only closes the dialog, so nothing is bound and a later press of the search
            // button restarts the chain.
            dialog.setNegativeButton("Cancelar", null);
            dialog.show();
        } else {
            init();
        }
    }

    private void init() {
        // binding al servicio
        Intent intent = new Intent(this, BluetoothService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binding completes asynchronously in
        // onServiceConnected, which sets bluetoothService and mBound.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

}
