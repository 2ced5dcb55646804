package com.quavibex.agripreven.pulsera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.util.Sesion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the phone's part around the app's services: a logged-in worker with Bluetooth on, and the
 * system starting the services that the app asked for and running its scheduled jobs.
 */
final class Sistema {

    static final String MAC = "C8:0F:10:3B:5A:01";
    /** About 0.35 m/s², a body in free fall. */
    static final float[] CAIDA = {0.2f, 0.2f, 0.2f};

    private Sistema() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The demo worker logged in, with Bluetooth on. */
    static Sesion preparar() {
        Pruebas.iniciar();
        Sesion sesion = Pruebas.trabajador();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return sesion;
    }

    /** Destroys the service that the app asked to stop, as the system does. */
    static void parar(Service service) {
        assertEquals(service.getClass().getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's accelerometer, which SensorEventService listens to. */
    static Sensor acelerometro() {
        Sensor acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(acelerometro);
        return acelerometro;
    }

    /** The accelerometer reads the values, and whoever listens to it gets them. */
    static void leer(Sensor acelerometro, float[] valores) {
        shadowOf(app().getSystemService(SensorManager.class))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, valores.clone()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the next service that the app asked for, declared in the manifest, and lets it be bound. */
    static <T extends Service> T servicio(Class<T> clase) {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        assertNotNull(app().getPackageManager().resolveService(intent, 0));
        T service = Robolectric.buildService(clase, intent).create().startCommand(0, 1).get();
        IBinder binder = service.onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        return service;
    }

    /** Runs the job scheduled under the id, which must be the given job service, declared for jobs. */
    static <T extends JobService> T trabajo(int id, Class<T> clase) throws PackageManager.NameNotFoundException {
        JobInfo job = app().getSystemService(JobScheduler.class).getPendingJob(id);
        assertEquals(clase.getName(), job.getService().getClassName());
        assertEquals(Manifest.permission.BIND_JOB_SERVICE,
                app().getPackageManager().getServiceInfo(job.getService(), 0).permission);
        return ejecutar(id, clase);
    }

    /** Runs the job service as the system does when its job is due. */
    static <T extends JobService> T ejecutar(int id, Class<T> clase) {
        T service = Robolectric.buildService(clase).create().get();
        JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, id), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        service.onStartJob(parameters);
        return service;
    }
}
