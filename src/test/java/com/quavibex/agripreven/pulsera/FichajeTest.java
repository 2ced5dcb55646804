/*
 * Tests clocking in and out from the dashboard's home section against the UPA test server. After
 * each click, four things must agree: the session flag, the alert dialog's message, the notice
 * text with the button icon, and is_signed from the server. Without a paired bracelet the button
 * does nothing, and the panel points to PulseraActivity. With a bracelet, clocking in schedules
 * the sensor job whose SensorEventService listens to the accelerometer. Clocking out finishes that
 * job, stops the service and drops the listener. Server failures, and answers that arrive after
 * the user has left the section, are covered too.
 */
package com.quavibex.agripreven.pulsera;

import static com.quavibex.agripreven.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.broadcasts.SensorBroadcastReceiver;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.request.RequestLogin;
import com.quavibex.agripreven.services.SensorEventService;
import com.quavibex.agripreven.services.SensorJobService;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.activity.PulseraActivity;
import com.quavibex.agripreven.util.Sesion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import band.MiBand3;
import upa.server.UpaServer;

/** Clocking in and out on the dashboard's home section. */
@RunWith(RobolectricTestRunner.class)
public class FichajeTest {

    /**
     * Filled by abrirPanel. After the test navigates between sections, boton must be looked up
     * again, as the last test does.
     */
    private Sesion sesion;
    private DashBoardActivity dash;
    private ImageButton boton;
    private TextView aviso;

    @Before
    public void setUp() {
        sesion = Sistema.preparar();
    }

    private void abrirPanel() {
        dash = Robolectric.setupActivity(DashBoardActivity.class);
        boton = dash.findViewById(R.id.imageButtonFichaje);
        aviso = dash.findViewById(R.id.textViewAdvPairBracelet);
        // The panel also starts BluetoothService, which clocking in does not need
        shadowOf(dash).getNextStartedService();
    }

    /** is_signed as the server keeps it, read back by logging in again. */
    private static boolean fichadoEnElServidor() throws Exception {
        // The result chain is not null-checked, so a failed login fails the test with a
        // NullPointerException rather than returning false.
        return UpaClient.getInstance().getUpaService().login(new RequestLogin("demo@agripreven.es", "demo1234", null))
                .execute().body().getData().getUser().getParameter().isSigned();
    }

    /**
     * Waits only on the session flag, then asserts the rest at once. The dialog, the notice, the
     * drawable and the server's flag must already match by the time the flag flips.
     */
    private void fichado(boolean fichado, String mensaje, String texto, int icono) throws Exception {
        esperar(() -> sesion.getFichaje() == fichado);
        assertEquals(mensaje, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(texto, aviso.getText().toString());
        // getCreatedFromResId names the drawable resource the button shows: ic_stop means clocked
        // in, ic_play_button means clocked out.
        assertEquals(icono, shadowOf(boton.getDrawable()).getCreatedFromResId());
        assertEquals(fichado, fichadoEnElServidor());
    }

    @Test
    public void sinPulseraAvisaYElBotonNoFicha() throws Exception {
        abrirPanel();
        assertEquals("Para poder fichar, primero tienes que vincular tu pulsera.", aviso.getText().toString());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.buttonVincularPulsera).getVisibility());
        boton.performClick();
        // Idles the main looper so any work the click posted has run before the test checks that
        // nothing happened.
        shadowOf(dash.getMainLooper()).idle();
        assertFalse(sesion.getFichaje());
        // No dialog was shown and no job is pending, so the sensor job was never scheduled.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(fichadoEnElServidor());
        assertTrue(dash.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());

        dash.findViewById(R.id.buttonVincularPulsera).performClick();
        assertEquals(PulseraActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conPulseraFichaArrancaLasAlertasYAlDesficharLasPara() throws Exception {
        sesion.setPairBracelet(true, MiBand3.NAME, Sistema.MAC);
        Sensor acelerometro = Sistema.acelerometro();
        abrirPanel();
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.buttonVincularPulsera).getVisibility());
        assertEquals("Por favor, es necesario que fiche para que funcionen las alertas.", aviso.getText().toString());

        // Two rounds show that clocking in after a clock-out starts the alerts afresh, not only
        // the first time.
        for (int vuelta = 0; vuelta < 2; vuelta++) {
            boton.performClick();
            fichado(true, "En 8 horas se desfichará automáticamente si no lo haces tu manualmente.",
                    "Enhorabuena, ya está fichado. Ahora saltarán las alertas.", R.drawable.ic_stop);
            // Sistema.trabajo asserts that the job under JOB_ID is SensorJobService and is guarded
            // by BIND_JOB_SERVICE before running it. Running it makes the app ask for
            // SensorEventService, which servicio then starts.
            SensorJobService trabajo = Sistema.trabajo(SensorBroadcastReceiver.JOB_ID, SensorJobService.class);
            SensorEventService alertas = Sistema.servicio(SensorEventService.class);
            // Started again (the job, its restarter), it still listens once
            alertas.onStartCommand(new Intent(dash, SensorEventService.class), 0, 2);
            assertEquals(1, shadowOf(dash.getSystemService(SensorManager.class)).getListeners().size());
            // A fall while clocked in raises the PopUp. It is dismissed so that the next round
            // starts with none.
            Sistema.leer(acelerometro, Sistema.CAIDA);
            DialogFragment pop = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("PopUp");
            pop.getDialog().findViewById(R.id.buttonEstoyBien).performClick();

            // Clocked out, the alerts stop and nothing brings them back
            boton.performClick();
            fichado(false, "Ha desfichado correctamente.",
                    "Por favor, es necesario que fiche para que funcionen las alertas.", R.drawable.ic_play_button);
            // Clocking out finishes the job that was running, not just the one that would be
            // scheduled next.
            assertTrue(shadowOf(trabajo).getIsJobFinished());
            // Sistema.parar asserts that the app asked to stop SensorEventService, then destroys
            // it as the system would. Its onDestroy must unregister the listener checked below.
            Sistema.parar(alertas);
            // The pending job is cancelled too, so the system cannot start the alerts again by
            // itself.
            assertNull(dash.getSystemService(JobScheduler.class).getPendingJob(SensorBroadcastReceiver.JOB_ID));
            assertTrue(shadowOf(dash.getSystemService(SensorManager.class)).getListeners().isEmpty());
            // A fall after clocking out must raise no PopUp at all.
            Sistema.leer(acelerometro, Sistema.CAIDA);
            assertNull(dash.getSupportFragmentManager().findFragmentByTag("PopUp"));
        }
    }

    @Test
    public void unErrorDelServidorSeAvisaYNoFichaYSinPantallaNoSeAvisaPeroSiFicha() {
        // Keeps the server returned by Pruebas.iniciar so the test can make it fail and hold its
        // lock below.
        UpaServer server = Pruebas.iniciar();
        sesion.setPairBracelet(true, MiBand3.NAME, Sistema.MAC);
        abrirPanel();
        // A proxy's page, or an empty error body: the toast says that it could not be done
        for (String cuerpo : new String[] {"<html>Bad Gateway</html>", ""}) {
            // Each round makes the parameters PUT answer 502 with a body that is not JSON.
            server.fail("PUT /api/parameters/1", 502, cuerpo);
            // Reset before each click, so the wait sees this round's toast and not the previous
            // one.
            ShadowToast.reset();
            boton.performClick();
            esperar(() -> Pruebas.toast() != null);
        }
        // Only the last round, the one with the empty body, is checked by text. Both rounds must
        // still have produced a toast to leave the loop.
        assertEquals("No se ha podido realizar la operación", Pruebas.toast());
        assertFalse(sesion.getFichaje());

        // Left for another section before the answer: nothing is said. The server answers
        // holding its own lock, so only after this block.
        ShadowToast.reset();
        synchronized (server) {
            boton.performClick();
            Pruebas.seccion(dash, R.id.nav_guia);
        }
        // calma lets the delayed answer arrive and be handled. With the section gone, no toast may
        // appear.
        Pruebas.calma();
        assertNull(Pruebas.toast());

        // Clocked in with the answer after leaving: the alerts start all the same
        server.reset();
        synchronized (server) {
            Pruebas.seccion(dash, R.id.nav_fichaje);
            // The section was rebuilt on return, so the earlier button reference belongs to the
            // earlier view and a fresh one is needed.
            boton = dash.findViewById(R.id.imageButtonFichaje);
            boton.performClick();
            Pruebas.seccion(dash, R.id.nav_guia);
        }
        // Both the session flag and the scheduled job come from the success answer, handled after
        // the home section was left.
        esperar(() -> sesion.getFichaje());
        assertNotNull(dash.getSystemService(JobScheduler.class).getPendingJob(SensorBroadcastReceiver.JOB_ID));
    }
}
