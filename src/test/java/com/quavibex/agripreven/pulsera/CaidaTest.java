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
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.services.SensorEventService;
import com.quavibex.agripreven.services.SensorJobService;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.popup.PopUp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Fall alerts of SensorEventService, started by the sensor job as after clocking in. */
@RunWith(RobolectricTestRunner.class)
public class CaidaTest {

    /** About 0.35 m/s², a body in free fall. */
    private static final float[] CAIDA = {0.2f, 0.2f, 0.2f};
    private static final float[] QUIETO = {0f, 0.3f, 9.8f};

    private SensorManager sensores;
    private Sensor acelerometro;

    @Before
    public void setUp() {
        Sistema.preparar();
        shadowOf(Sistema.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        sensores = Sistema.app().getSystemService(SensorManager.class);
        acelerometro = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensores).addSensor(acelerometro);
        Sistema.ejecutar(2, SensorJobService.class);
        Sistema.servicio(SensorEventService.class);
    }

    private void leer(float[] valores) {
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acelerometro, valores.clone()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long popUps(DashBoardActivity dash) {
        return dash.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PopUp).count();
    }

    @Test
    public void unaCaidaMuestraElPopUpSobreLaPantallaQueLlamaAlTelefonoSos() {
        DashBoardActivity dash = Robolectric.setupActivity(DashBoardActivity.class);
        leer(QUIETO);
        assertEquals(0, popUps(dash));
        leer(CAIDA);
        DialogFragment pop = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("PopUp");
        Vibrator vibrador = dash.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrador).isVibrating());
        assertEquals(2000, shadowOf(vibrador).getMilliseconds());
        TextView cuenta = pop.getDialog().findViewById(R.id.textViewPopup);
        esperar(() -> cuenta.getText().toString().startsWith("¿Estas bien? En 60 segundos"));
        esperar(() -> cuenta.getText().toString().startsWith("¿Estas bien? En 59 segundos"));

        // A second fall within FALL_TIME raises nothing
        leer(CAIDA);
        assertEquals(1, popUps(dash));

        pop.getDialog().findViewById(R.id.buttonLlamarAhora).performClick();
        Intent llamada = shadowOf(dash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:600999888", llamada.getDataString());
    }

    @Test
    public void sinPantallaLaCaidaAvisaConUnaNotificacionQueAbreElPopUp() {
        NotificationManager avisos = Sistema.app().getSystemService(NotificationManager.class);
        leer(QUIETO);
        assertNull(shadowOf(avisos).getNotification(0));
        leer(CAIDA);
        Notification aviso = shadowOf(avisos).getNotification(0);
        assertEquals("¿Estas bien?", aviso.extras.getString(Notification.EXTRA_TITLE));
        Intent intent = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(DashBoardActivity.class.getName(), intent.getComponent().getClassName());
        DashBoardActivity dash = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        DialogFragment pop = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("PopUp");
        pop.getDialog().findViewById(R.id.buttonEstoyBien).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, popUps(dash));
    }
}
