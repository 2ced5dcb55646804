package com.quavibex.agripreven.pulsera;

import static com.quavibex.agripreven.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.services.BluetoothService;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.util.Sesion;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import band.MiBand3;

/** The authorisation states that BluetoothService answers, with a bracelet paired before. */
@RunWith(RobolectricTestRunner.class)
public class AutorizacionTest {

    private Sesion sesion;

    @Before
    public void setUp() {
        sesion = Sistema.preparar();
    }

    @Test
    public void unaRespuestaRechazadaReiniciaLaAutorizacionYUnEstadoDesconocidoNoHaceNada() {
        sesion.setPairBracelet(true, MiBand3.NAME, Sistema.MAC);
        MiBand3 band = new MiBand3(Sistema.MAC);
        band.steps(84);
        band.refuseNextAnswer();

        // Paired, the service connects at its start and asks for the challenge without the key
        Robolectric.setupActivity(DashBoardActivity.class);
        Sistema.servicio(BluetoothService.class);
        // [16, 3, 1] at last: the service reads the steps
        esperar(() -> "84".equals(sesion.getSteps()));
        List<byte[]> escritos = band.authWrites();
        assertEquals(0, escritos.get(0).length);
        assertEquals(16, escritos.get(1).length);
        // [16, 3, 4]: the answer was refused, so the service asks for a new challenge, and answers it once
        assertEquals(0, escritos.get(2).length);
        assertEquals(16, escritos.get(3).length);
        Pruebas.calma();
        assertEquals(4, escritos.size());

        // [16, 3, 2] is no state the service knows: it writes nothing back
        band.sendAuth(new byte[]{16, 3, 2});
        Pruebas.calma();
        assertEquals(4, escritos.size());
    }

    @Test
    public void relanzadoSigueConSuConexionYDestruidoSueltaLaPulsera() {
        sesion.setPairBracelet(true, MiBand3.NAME, Sistema.MAC);
        MiBand3 band = new MiBand3(Sistema.MAC);
        band.steps(84);
        Robolectric.setupActivity(DashBoardActivity.class);
        BluetoothService servicio = Sistema.servicio(BluetoothService.class);
        esperar(() -> "84".equals(sesion.getSteps()));

        // Launched again (the panel, the job), it keeps its connection: no new authorisation
        servicio.onStartCommand(new Intent(Sistema.app(), BluetoothService.class), 0, 2);
        Pruebas.calma();
        assertEquals(2, band.authWrites().size());

        // Destroyed, it lets the bracelet go: no more readings
        servicio.onDestroy();
        band.steps(85);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * BluetoothService.TIME_SEARCHING));
        Pruebas.calma();
        assertEquals("84", sesion.getSteps());
    }
}
