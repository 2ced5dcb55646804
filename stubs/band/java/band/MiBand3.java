/*
 * Stand-in for the bracelet device, for the tests: a simulated Mi Band 3, played through
 * Robolectric's Bluetooth shadows. It advertises as "Mi Band 3", offers the GATT services,
 * characteristics and descriptors that bluetooth/MiBandService names, answers the app's
 * authorisation sequence (random challenge, AES check with the app's key), serves the steps on
 * read and sends the heart rate by notification. It is not the bracelet: only the part of it
 * that the app talks to.
 */
package band;

import static com.quavibex.agripreven.bluetooth.MiBandService.AUTH_CHAR_KEY;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_AUTH;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_HEART_RATE_CONTROL;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_HEART_RATE_MEASURE;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_SENSOR;
import static com.quavibex.agripreven.bluetooth.MiBandService.CHAR_STEPS;
import static com.quavibex.agripreven.bluetooth.MiBandService.NOTIFICATION_DESC;
import static com.quavibex.agripreven.bluetooth.MiBandService.SERVICE2;
import static com.quavibex.agripreven.bluetooth.MiBandService.SERVICE_HEART_RATE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;

/** One bracelet near the phone. Bluetooth must be on before it is made. */
public final class MiBand3 {

    public static final String NAME = "Mi Band 3";
    /** The band's own service, which holds the sensor and steps characteristics. */
    private static final UUID SERVICE1 = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");

    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    /** How long the band takes to answer over the air. */
    private static final long LATENCY_MS = 30;

    private final String mac;
    private final SecureRandom random = new SecureRandom();
    /** The band's radio: sends its notifications in order, a moment after their cause. */
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, NAME);
        thread.setDaemon(true);
        return thread;
    });
    private final BluetoothGattCharacteristic auth = characteristic(CHAR_AUTH, WRITE | NOTIFY);
    private final BluetoothGattCharacteristic sensor = characteristic(CHAR_SENSOR, WRITE | NOTIFY);
    private final BluetoothGattCharacteristic steps = characteristic(CHAR_STEPS, READ | NOTIFY);
    private final BluetoothGattCharacteristic heartRate = characteristic(CHAR_HEART_RATE_MEASURE, NOTIFY);
    private final BluetoothGattCharacteristic heartRateControl = characteristic(CHAR_HEART_RATE_CONTROL, WRITE | READ);
    /** Every value the phone wrote to the authorisation characteristic, in order. */
    private final List<byte[]> authWrites = new CopyOnWriteArrayList<>();

    private byte[] key = AUTH_CHAR_KEY.clone();
    private byte[] challenge;
    private boolean refuseNext;
    private volatile int bpm = 70;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;

    public MiBand3(String mac) {
        this.mac = mac;
        steps(0);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        // Advertising data: flags, complete local name, 16-bit service UUID fee0
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] advert = ByteBuffer.allocate(9 + name.length).put(new byte[]{2, 0x01, 0x06, (byte) (name.length + 1), 0x09})
                .put(name).put(new byte[]{3, 0x03, (byte) 0xe0, (byte) 0xfe}).array();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advert), -60, SystemClock.elapsedRealtimeNanos()));
    }

    /** The steps served on read: [0x0C, steps as 4 bytes little-endian]. */
    public void steps(int count) {
        steps.setValue(new byte[]{0x0C, (byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) (count >> 24)});
    }

    /** Sets the pulse and, if the phone listens to it, sends it: [0x00 (flags), bpm]. */
    public void heartRate(int bpm) {
        this.bpm = bpm;
        if (isNotifying(heartRate)) {
            notifyPhone(heartRate, new byte[]{0, (byte) bpm});
        }
    }

    /** The next answer to a challenge is refused with [16, 3, 4], whatever it is. */
    public synchronized void refuseNextAnswer() {
        refuseNext = true;
    }

    /** Sends the phone a value on the authorisation characteristic, as the band would. */
    public void sendAuth(byte[] value) {
        notifyPhone(auth, value);
    }

    /** The band goes out of the phone's reach: the connection drops. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    public List<byte[]> authWrites() {
        return authWrites;
    }

    /** The phone opened a GATT connection to this band: offer the services and accept it. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service(SERVICE1, sensor, steps));
        shadow.addDiscoverableService(service(SERVICE2, auth));
        shadow.addDiscoverableService(service(SERVICE_HEART_RATE, heartRate, heartRateControl));
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{auth, sensor, steps, heartRate}) {
            shadow.allowCharacteristicNotification(c);
        }
        this.gatt = gatt;
        this.phone = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(phone));
        shadow.notifyConnection(mac);
    }

    /** The phone wrote a value; the write has been acknowledged. */
    private void written(BluetoothGattCharacteristic c, byte[] value) {
        if (c == auth) {
            authWrites.add(value.clone());
            byte[] answer = answerAuth(value);
            if (answer != null) {
                notifyPhone(auth, answer);
            }
        } else if (c == heartRateControl) {
            heartRate(bpm);
        }
    }

    /**
     * The authorisation protocol: {1, 0} + key stores the key and answers [16, 1, 1]; an empty
     * write asks for a challenge, answered [16, 2, 1] + 16 random bytes; 16 bytes are the challenge
     * encrypted with the key (AES/ECB), answered [16, 3, 1] when right and [16, 3, 4] when wrong.
     */
    private synchronized byte[] answerAuth(byte[] value) {
        if (value.length == 18 && value[0] == 1 && value[1] == 0) {
            key = Arrays.copyOfRange(value, 2, 18);
            return new byte[]{16, 1, 1};
        }
        if (value.length == 0) {
            challenge = new byte[16];
            random.nextBytes(challenge);
            byte[] answer = Arrays.copyOf(new byte[]{16, 2, 1}, 19);
            System.arraycopy(challenge, 0, answer, 3, 16);
            return answer;
        }
        if (value.length == 16 && challenge != null) {
            boolean right = !refuseNext && Arrays.equals(value, encrypt(challenge));
            refuseNext = false;
            return new byte[]{16, 3, (byte) (right ? 1 : 4)};
        }
        return null;
    }

    private byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isNotifying(BluetoothGattCharacteristic c) {
        byte[] cccd = c.getDescriptor(NOTIFICATION_DESC).getValue();
        return phone != null && Arrays.equals(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Each notification carries its own copy of the characteristic, apart from the phone's writes. */
    private void notifyPhone(BluetoothGattCharacteristic c, byte[] value) {
        BluetoothGattCharacteristic sent = new BluetoothGattCharacteristic(c.getUuid(), c.getProperties(), c.getPermissions());
        sent.setValue(value);
        air.schedule(() -> phone.onCharacteristicChanged(gatt, sent, value), LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_DESC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }

    /**
     * Passes on to the phone's callback every callback that the shadow gives for the GATT calls
     * that RxAndroidBle makes for the app, and lets the band answer the phone's writes.
     */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Relay(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            to.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            to.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            to.onCharacteristicWrite(g, c, status);
            written(c, value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
        }
    }
}
