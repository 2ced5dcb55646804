/*
 * Drives the fall alert from sensor reading to response. setUp logs the worker in, grants
 * CALL_PHONE and registers an accelerometer sensor. It then runs the sensor job, which asks for
 * SensorEventService, and starts that service. Each test feeds readings through Sistema.leer:
 * first a resting one, then a free-fall one. With the dashboard on screen, the fall vibrates the
 * phone and shows the PopUp dialog with a countdown and an SOS call button. With no screen, it
 * posts a notification whose intent opens the dashboard with the same PopUp.
 */
package com.quavibex.agripreven.pulsera;

import static com.quavibex.agripreven.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.broadcasts.SensorBroadcastReceiver;
import com.quavibex.agripreven.services.SensorEventService;
import com.quavibex.agripreven.services.SensorJobService;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.popup.PopUp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Fall alerts of SensorEventService, started by the sensor job as after clocking in. */
@RunWith(RobolectricTestRunner.class)
public class CaidaTest {

    /**
     * Its magnitude is about 9.8 m/s², gravity alone. Each test sends it first to show that a
     * resting phone raises nothing before CAIDA arrives.
     */
    private static final float[] QUIETO = {0f, 0.3f, 9.8f};

    private Sensor acelerometro;

    @Before
    public void setUp() {
        Sistema.preparar();
        // Granted before any test runs, so the call button's ACTION_CALL intent is permitted when
        // the first test presses it.
        shadowOf(Sistema.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        acelerometro = Sistema.acelerometro();
        // The order matters. Sistema.servicio takes the next service the app asked to start and
        // asserts that it is SensorEventService, so the job must run first and make that request.
        Sistema.ejecutar(SensorBroadcastReceiver.JOB_ID, SensorJobService.class);
        Sistema.servicio(SensorEventService.class);
    }

    private void leer(float[] valores) {
        Sistema.leer(acelerometro, valores);
    }

    /**
     * Counts only PopUp fragments, so other fragments the dashboard hosts cannot change the
     * one-popup check.
     */
    private static long popUps(DashBoardActivity dash) {
        return dash.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PopUp).count();
    }

    @Test
    public void unaCaidaMuestraElPopUpSobreLaPantallaQueLlamaAlTelefonoSos() {
        DashBoardActivity dash = Robolectric.setupActivity(DashBoardActivity.class);
        leer(QUIETO);
        assertEquals(0, popUps(dash));
        leer(Sistema.CAIDA);
        DialogFragment pop = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("PopUp");
        // The fall vibrates for 2000 ms as well as showing the dialog. The vibrator's shadow
        // records whether it is vibrating and for how long.
        Vibrator vibrador = dash.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrador).isVibrating());
        assertEquals(2000, shadowOf(vibrador).getMilliseconds());
        TextView cuenta = pop.getDialog().findViewById(R.id.textViewPopup);
        // Waiting for 60 and then for 59 shows that the countdown actually ticks, not just that
        // its text was set once.
        esperar(() -> cuenta.getText().toString().startsWith("¿Estas bien? En 60 segundos"));
        esperar(() -> cuenta.getText().toString().startsWith("¿Estas bien? En 59 segundos"));

        // A second fall within FALL_TIME raises nothing
        leer(Sistema.CAIDA);
        assertEquals(1, popUps(dash));

        // The button calls at once with ACTION_CALL, not ACTION_DIAL, to the SOS phone, which is
        // why setUp granted CALL_PHONE.
        pop.getDialog().findViewById(R.id.buttonLlamarAhora).performClick();
        Intent llamada = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:600999888", llamada.getDataString());
    }

    @Test
    public void sinPantallaLaCaidaAvisaConUnaNotificacionQueAbreElPopUp() {
        // No activity exists in this test, so the alert can only reach the user as notification id
        // 0. That id is empty before the fall and filled after it.
        NotificationManager avisos = Sistema.app().getSystemService(NotificationManager.class);
        leer(QUIETO);
        assertNull(shadowOf(avisos).getNotification(0));
        leer(Sistema.CAIDA);
        Notification aviso = shadowOf(avisos).getNotification(0);
        assertEquals("¿Estas bien?", aviso.extras.getString(Notification.EXTRA_TITLE));
        // The dashboard is built from the notification's saved intent, as tapping the notification
        // would open it, and must show the PopUp on its own.
        Intent intent = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(DashBoardActivity.class.getName(), intent.getComponent().getClassName());
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        DialogFragment pop = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("PopUp");
        pop.getDialog().findViewById(R.id.buttonEstoyBien).performClick();
        // Dismissing the dialog commits a fragment transaction that runs later, so the main looper
        // is idled before the fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, popUps(dash));
    }
}
