/*
 * Checks that BluetoothService and SensorEventService run in the foreground with the shared
 * ongoing notification and come back after being destroyed. The test opens the dashboard to launch
 * the Bluetooth service, then starts the sensor service while the session is clocked in. For each
 * service, reinicia checks the notification, destroys the service, drains the main looper and runs
 * the restart job. It then checks that the service is foreground again and that two receivers
 * answer its restarter action.
 */
package com.quavibex.agripreven.pulsera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.broadcasts.SensorBroadcastReceiver;
import com.quavibex.agripreven.services.BluetoothJobService;
import com.quavibex.agripreven.services.BluetoothService;
import com.quavibex.agripreven.services.SensorEventService;
import com.quavibex.agripreven.services.SensorJobService;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.util.Sesion;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's services run in the foreground, and their restarters bring them back through jobs. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    private Sesion sesion;

    @Before
    public void setUp() {
        // Sistema.preparar returns the session that the test later marks as clocked in.
        sesion = Sistema.preparar();
    }

    @Test
    public void losServiciosArrancanEnPrimerPlanoYSusReiniciadoresLosVuelvenAArrancar() throws Exception {
        // Opening the dashboard is what launches BluetoothService, which Sistema.servicio then
        // looks up.
        Robolectric.setupActivity(DashBoardActivity.class);
        reinicia(Sistema.servicio(BluetoothService.class), "com.quavibex.upa.bluetooth_restarter",
                1, BluetoothJobService.class);

        // Clocked in, Android restarts the sticky sensor service without an intent: it launches itself again
        sesion.setFichaje(true);
        // A null intent with start id 1 reproduces a sticky restart by the system, with no extras.
        Robolectric.buildService(SensorEventService.class).create().get().onStartCommand(null, 0, 1);
        reinicia(Sistema.servicio(SensorEventService.class), "com.quavibex.upa.sensor_restarter",
                SensorBroadcastReceiver.JOB_ID, SensorJobService.class);
    }

    /** The running service is destroyed: its restarter schedules the job, which starts it again. */
    private static void reinicia(Service service, String restarter, int job, Class<? extends JobService> clase)
            throws Exception {
        enPrimerPlano(service);
        // Calling onDestroy by hand stands for the system killing the service, which is what
        // should trigger its restarter.
        service.onDestroy();
        // The restarter's broadcast is delivered on the main looper, so it is drained before the
        // job is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Sistema.trabajo(job, clase);
        enPrimerPlano(Sistema.servicio(service.getClass()));
        // A second later the job listens to the restarter too, besides the manifest's receiver
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two receivers: the one declared in the manifest plus the one the job registers at
        // runtime.
        assertEquals(2, shadowOf(Sistema.app()).getReceiversForIntent(new Intent(restarter)).size());
    }

    private static void enPrimerPlano(Service service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Both services must post under the same foreground id, 1337.
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(service.getString(R.string.services_description), notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The channel id must match the one that util.Notification creates.
        assertEquals("agripreven_servicios", notification.getChannelId());
    }
}
