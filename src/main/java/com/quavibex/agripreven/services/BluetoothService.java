/*
 * Bound and started foreground service that connects to one BLE bracelet through RxAndroidBle,
 * runs its authentication exchange and then polls heart rate and steps. A bound client scans with
 * searchDevices, picks a result with setDevice and calls connect; on later starts
 * configureBluetooth reconnects to the address saved in Sesion. Every connection goes through
 * authoriseMiBand, whose replies arrive on the CHAR_AUTH notification and choose the next write,
 * until the success reply stores the pairing, starts the sensor chain and schedules the cron.
 * Readings live in the string fields and are saved to Sesion by setUI.
 */
package com.quavibex.agripreven.services;

import android.app.Service;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.os.HandlerCompat;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.listeners.ScanResultListener;
import com.quavibex.agripreven.util.DateUtils;
import com.quavibex.agripreven.util.Notification;
import com.quavibex.agripreven.util.ProcessMainClass;
import com.quavibex.agripreven.util.Sesion;

import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

import static com.quavibex.agripreven.bluetooth.MiBandService.AUTH_CHAR_KEY;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_AUTH;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_HEART_RATE_CONTROL;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_HEART_RATE_MEASURE;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_SENSOR;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_STEPS;
import static com.quavibex.agripreven.bluetooth.MiBandService.NOTIFICATION_DESC;
import static com.quavibex.agripreven.bluetooth.MiBandService.SERVICE2;
import static com.quavibex.agripreven.bluetooth.MiBandService.SERVICE_HEART_RATE;

/**
 * Base service for managing connection and data transfer with a Bluetooth LE device.
 */
public class BluetoothService extends Service {

    /**
     * Milliseconds, used both as the scan length in searchDevices and as the period of setupCron.
     */
    public static final int TIME_SEARCHING = 10000;
    /** Tokens of the posted search stop and of the readings' cron, so that each is removed alone. */
    private static final Object SEARCH = new Object();
    private static final Object CRON = new Object();
    private final IBinder binder = new BluetoothBinder();
    private Context context;
    /**
     * Created with the service on the main thread; the scan stop and the cron are posted here
     * under their tokens.
     */
    private Handler handle = new Handler();
    private RxBleClient rxBleClient;
    private RxBleDevice device;
    private RxBleConnection rxBleConnection;
    private Disposable scanSubscription;
    private Disposable connection;
    private Disposable authNotification;
    private Disposable heartRateNotification;
    private ScanResultListener listener;
    private Sesion sesion;
    /**
     * Placeholder text kept until a first reading replaces it; configureBluetooth restores heart
     * rate and steps from Sesion instead.
     */
    private String heartRateValue = "leyendo...";
    private String stepsValue = "leyendo...";
    private String batteryValue = "leyendo...";

    /**
     * Devices already reported by a scan; the list lives as long as the service, so a device
     * reported once is not reported by a later search.
     */
    private List<RxBleDevice> devices = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O the service enters the foreground at creation; below O onStartCommand
        // does it on each start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            restartForeground();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        sesion = new Sesion(this);
        // A null intent means the system recreated the sticky service; it is then launched again
        // through ProcessMainClass.
        if (intent == null) {
            ProcessMainClass mainProcess = new ProcessMainClass();
            mainProcess.launchService(this, BluetoothService.class);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            restartForeground();
        }
        configureBluetooth();
        Timber.w("BluetoothService started %s", DateUtils.dateToString(new Date(), ""));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.e("BluetoothService destroyed %s", DateUtils.dateToString(new Date(), ""));
        // Disposing the connection subscription closes the BLE link; removing callbacks with a
        // null token drops both the pending scan stop and the cron.
        if (connection != null) {
            connection.dispose();
        }
        if (scanSubscription != null) {
            scanSubscription.dispose();
        }
        handle.removeCallbacksAndMessages(null);
        // This is the action the receiver registered by BluetoothJobService listens for.
        sendBroadcast(new Intent("com.quavibex.upa.bluetooth_restarter"));

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Timber.i("onTaskRemoved called");
        sendBroadcast(new Intent("com.quavibex.upa.bluetooth_restarter"));
    }

    public void restartForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Timber.i("restarting foreground");
            try {
                Notification notification = new Notification();
                // Below Marshmallow nothing is done; a failure is only logged, and the service
                // then runs without the notification.
                startForeground(1337,
                        notification.setNotification(this, getString(R.string.app_name),
                                getString(R.string.services_description), R.mipmap.ic_launcher));
                Timber.i("restarting foreground successful");
            } catch (Exception e) {
                Timber.e("Error in notification " + e.getMessage());
            }
        }
    }

    private void configureBluetooth() {
        rxBleClient = RxBleClient.create(context);

        // A relaunch keeps a live connection; only a missing or ended one is established.
        if (sesion.getPairBracelet() && (connection == null || connection.isDisposed())) {
            // Heart rate and steps are restored before connecting so the first setUI writes back
            // the saved values, not the placeholder.
            device = rxBleClient.getBleDevice(sesion.getAddressBracelet());
            heartRateValue = sesion.getHeartRate();
            stepsValue = sesion.getSteps();
            connect();
        }

    }

    public void searchDevices(ScanResultListener listener) {
        this.listener = listener;
        // Low latency with every advertisement reported, so one device arrives many times; the
        // checks below keep one report per device, and only for names containing the fixed model
        // string.
        scanSubscription = rxBleClient.scanBleDevices(new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build())
                .subscribe(result -> {
                    if (!devices.contains(result.getBleDevice()) &&
                            result.getBleDevice().getName() != null &&
                            result.getBleDevice().getName().contains("Mi Band 3")) {
                        devices.add(result.getBleDevice());
                        this.listener.onDiscovered(result);
                    }
                }, Timber::e);
        // The scan stops itself after TIME_SEARCHING; the SEARCH token lets stopSearchDevice drop
        // this pending stop without touching the cron.
        HandlerCompat.postDelayed(handle, this::stopSearchDevice, SEARCH, TIME_SEARCHING);

    }

    public void setDevice(ScanResult device) {
        this.device = device.getBleDevice();
    }

    public void stopSearchDevice() {
        // Needs a prior searchDevices, else scanSubscription is null; removing the pending stop
        // keeps an early call from being followed by a second dispose.
        scanSubscription.dispose();
        handle.removeCallbacksAndMessages(SEARCH);
    }

    public void connect() {
        // AutoConnect true lets the link wait for the device; the link lasts while this
        // subscription is held, and each new connection restarts authorisation.
        connection = device.establishConnection(true)
                .subscribe(bleConnection -> {
                    this.rxBleConnection = bleConnection;
                    Timber.w("Connected %s %s", device.getName(), device.getMacAddress());
                    authoriseMiBand();

                }, Timber::e);
    }

    private void authoriseMiBand() {
        // The notification is set up before any write so the device's reply is caught.
        setupAuthNotification();
        if (!sesion.getPairBracelet()) {
            // Unpaired: enable CHAR_AUTH notifications on its descriptor, then write the
            // notification-enable bytes followed by AUTH_CHAR_KEY; the reply is handled in
            // setupAuthNotification.
            rxBleConnection.writeDescriptor(SERVICE2, CHAR_AUTH, NOTIFICATION_DESC,
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    .subscribe(() -> {
                        Timber.w("Descriptor SERVICE2, CHAR_AUTH, NOTIFICATION_DESC, ENABLE_NOTIFICATION_VALUE");
                        rxBleConnection.writeCharacteristic(CHAR_AUTH, ArrayUtils.addAll(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, AUTH_CHAR_KEY))
                                .subscribe(s -> Timber.w("Characteristic CHAR_AUTH %s", Arrays.toString(s)), Timber::e);
                    }, Timber::e);

        } else {
            // Already paired: this array takes the first branch of executeAuthorisationSequence,
            // which writes an empty value to CHAR_AUTH.
            executeAuthorisationSequence(new byte[]{0x10, 0x01, 0x01});
        }
    }

    private void setupAuthNotification() {
        // Set up once per connection: each further subscriber would handle every answer again.
        if (authNotification != null && !authNotification.isDisposed()) {
            return;
        }
        authNotification = rxBleConnection.setupNotification(CHAR_AUTH)
                .doOnNext(s -> Timber.w("CHAR_AUTH notification"))
                .flatMap(it -> it)
                .subscribe(data -> {
                    Timber.w("CHAR_AUTH setupAuthNotification %s", Arrays.toString(data));
                    // The first three bytes, printed as signed decimals, select the step: a reply
                    // 0x10 0x02 0x01 followed by 16 bytes gives "[16, 2, 1]" and so state 2.
                    // copyOfRange pads with zeros, so a one-byte reply 0x10 becomes "[16, 0, 0]",
                    // falls to -1 and is ignored.
                    String state = Arrays.toString(Arrays.copyOfRange(data, 0, 3));

                    int authState;
                    switch (state) {
                        case "[16, 1, 1]":
                            authState = 0;
                            break;
                        case "[16, 3, 4]":
                            authState = 1;
                            break;
                        case "[16, 2, 1]":
                            authState = 2;
                            break;
                        case "[16, 3, 1]":
                            authState = 3;
                            break;
                        default:
                            authState = -1;
                            break;
                    }

                    switch (authState) {
                        case -1:
                            break;
                        case 0:
                            writeAuthCharacteristic();
                            break;
                        case 1:
                            // Runs authoriseMiBand again; the existing notification is kept and
                            // only the writes repeat.
                            authoriseMiBand();
                            break;
                        case 2:
                            executeAuthorisationSequence(data);
                            break;
                        case 3:
                            Timber.w("Authentication has been passed successfully");
                            // Pairing is saved first, so the next connection takes the paired
                            // branch of authoriseMiBand; then the sensor chain, the first step
                            // read and the cron start.
                            sesion.setPairBracelet(true, device.getName(), device.getMacAddress());
                            setUI();
                            writeSensorCharacteristic();
                            readSteps();
                            setupCron();
                            break;
                    }

                }, Timber::e);
    }

    private void writeAuthCharacteristic() {
        rxBleConnection.writeCharacteristic(CHAR_AUTH, new byte[]{})
                .subscribe(r -> Timber.w("CHAR_AUTH writeAuthCharacteristic %s", Arrays.toString(r)), Timber::e);
    }

    private void executeAuthorisationSequence(byte[] data) {
        // Every branch reads three bytes; both callers pass at least that many, since state 2 only
        // matches a reply that really holds 16, 2, 1.
        if (data[0] == 0x10 && data[1] == 0x01 && data[2] == 0x01) {
            rxBleConnection.writeCharacteristic(CHAR_AUTH, new byte[]{})
                    .subscribe(r -> {
                        Timber.w("executeAuthorisationSequence CHAR_AUTH 0x02, 0x8 %s", Arrays.toString(r));

                    }, Timber::e);
        } else if (data[0] == 0x10 && data[1] == 0x02 && data[2] == 0x01) {
            try {
                // Bytes 3 to 18 form one 16-byte block, as AES with NoPadding needs; copyOfRange
                // pads a shorter reply with zeros. The block is encrypted with AUTH_CHAR_KEY and
                // written back; a cipher failure is only printed and nothing is written.
                byte[] challenge = Arrays.copyOfRange(data, 3, 19);
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AUTH_CHAR_KEY, "AES"));
                byte[] encrypted = cipher.doFinal(challenge);
                rxBleConnection.writeCharacteristic(CHAR_AUTH, encrypted)
                        .subscribe(r -> {
                            Timber.w("executeAuthorisationSequence CHAR_AUTH 0x03, 0x00 %s", Arrays.toString(r));
                        }, Timber::e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data[0] == 0x10 && data[1] == 0x03 && data[2] == 0x04) {
            authoriseMiBand();
        }
    }

    private void writeSensorCharacteristic() {
        // Starts the chain sensor write, heart-rate descriptor, control write, measure
        // notification; each step runs only after the one before succeeds.
        rxBleConnection.writeCharacteristic(CHAR_SENSOR, new byte[]{1, 3, 25})
                .subscribe(command -> {
                    Timber.w("CHAR_SENSOR writeCharacteristic %s", Arrays.toString(command));
                    // The write emits the bytes written, so the chain goes on only when they equal
                    // 1, 3, 25.
                    if (Arrays.toString(command).equals("[1, 3, 25]")) {
                        writeHeartRateDescriptor();
                    }

                }, Timber::e);
    }

    private void writeHeartRateDescriptor() {
        rxBleConnection.writeDescriptor(SERVICE_HEART_RATE, CHAR_HEART_RATE_MEASURE,
                NOTIFICATION_DESC, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                .subscribe(() -> {
                    Timber.w("Descriptor SERVICE_HEART_RATE, CHAR_HEART_RATE_MEASURE, " +
                            "NOTIFICATION_DESC, ENABLE_NOTIFICATION_VALUE");
                    writeHeartRateCharacteristic();
                }, Timber::e);
    }

    private void writeHeartRateCharacteristic() {
        // Runs once after the descriptor write and then on each cron round; the measure it
        // requests comes back on the notification below.
        rxBleConnection.writeCharacteristic(CHAR_HEART_RATE_CONTROL, new byte[]{})
                .subscribe(command -> {
                    Timber.w("WriteCharacteristic CHAR_HEART_RATE_CONTROL %s", Arrays.toString(command));
                    setupRateControlNotifications();
                }, Timber::e);
    }

    private void setupRateControlNotifications() {
        // The cron asks for a measure every round; the notification that brings it is set up once.
        if (heartRateNotification != null && !heartRateNotification.isDisposed()) {
            return;
        }
        heartRateNotification = rxBleConnection.setupNotification(CHAR_HEART_RATE_MEASURE)
                .doOnNext(i -> Timber.w("CHAR_HEART_RATE_MEASURE notification"))
                .flatMap(it -> it)
                .subscribe(data -> {
                    Timber.w("CHAR_HEART_RATE_MEASURE %s", Arrays.toString(data));
                    // Byte 1 read as unsigned: 0x9C is -100 as a Java byte but gives 156.
                    heartRateValue = String.valueOf(data[1] & 0xFF);
                    setUI();
                }, Timber::e);
    }

    private void readSteps() {
        rxBleConnection.readCharacteristic(CHAR_STEPS)
                .subscribe(data -> {
                    // Reads bytes 1 to 4 as a little-endian int, so 0x10, 0x27, 0x00, 0x00 there
                    // gives 10000; the reply must hold at least five bytes.
                    stepsValue = String.valueOf(ByteBuffer.wrap(data, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                    setUI();
                    // The battery read is started only after the steps reply, so the two reads run
                    // one after the other.
                    readBattery();
                }, Timber::e);
    }

    private void readBattery() {
        rxBleConnection.readCharacteristic(CHAR_STEPS)
                .subscribe(data -> {
                    // Byte 1 as a signed Java byte.
                    batteryValue = String.valueOf(data[1]);
                    Timber.w("Batería %s", batteryValue);
                }, Timber::e);
    }

    private void setUI() {
        // Despite the name, only saves both values to Sesion and logs them.
        sesion.setHeartRate(heartRateValue);
        sesion.setSteps(stepsValue);
        Timber.w("%s - %s \n Ritmo Cardiaco: %s \n Pasos: %s", device.getName(), device.getMacAddress(),
                heartRateValue, stepsValue);
    }


    private void setupCron() {
        // One cron at a time, however often authentication passes.
        handle.removeCallbacksAndMessages(CRON);
        // Every 10000 ms request a heart-rate measure, read steps and battery, then post the next
        // round under the same token; the loop ends only when onDestroy clears the handler or a
        // new setupCron replaces it.
        HandlerCompat.postDelayed(handle, () -> {
            writeHeartRateCharacteristic();
            readSteps();
            setupCron();
        }, CRON, TIME_SEARCHING);
    }

    public class BluetoothBinder extends Binder {

        /**
         * Lets a bound client call searchDevices, setDevice and connect on this instance.
         */
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }
}
