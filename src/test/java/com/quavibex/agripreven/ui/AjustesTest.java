/*
 * Tests the settings section's two tabs, General and Alertas, against the UPA test server. Each
 * tab has its own save button sending PUT /api/parameters/1. The tests check that saving one tab
 * keeps the values the other saved. They compare both the session's Parameter and the one a fresh
 * login returns. Pulse limits, numeric fields, the master alerts switch, error bodies that are not
 * JSON, and answers arriving after the user has left the section are covered too.
 */
package com.quavibex.agripreven.ui;

import static com.quavibex.agripreven.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Alert;
import com.quavibex.agripreven.retrofit.model.Parameter;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.util.Sesion;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import upa.server.UpaServer;

/** The settings tabs, from the dashboard's Ajustes entry; a later login brings the saved values back. */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    private UpaServer server;
    private DashBoardActivity panel;
    private Sesion sesion;

    @Before
    public void setUp() {
        server = Pruebas.iniciar();
        sesion = Pruebas.trabajador();
        // Each test starts from a fresh dashboard with the demo worker logged in. The second test
        // builds another one after pairing.
        panel = Robolectric.setupActivity(DashBoardActivity.class);
    }

    private static void escribir(View pagina, int id, String texto) {
        ((EditText) pagina.findViewById(id)).setText(texto);
    }

    /**
     * Counts successful parameter saves in the server log, so a test can show that a rejected form
     * sent nothing. Only lines starting with this exact prefix count.
     */
    private long guardados() {
        return server.log().stream().filter(l -> l.startsWith("PUT /api/parameters/1 -> 200")).count();
    }

    @Test
    public void generalRespetaLosLimitesDelPulsoYGuardaLosAjustesQueAlertasConserva() {
        Fragment ajustes = Pruebas.seccion(panel, R.id.nav_ajustes);
        View general = Pruebas.pestana(ajustes, R.id.view_pager_ajustes, 0);
        EditText minimo = general.findViewById(R.id.editTextHeartMinAjustes);
        EditText maximo = general.findViewById(R.id.editTextHeartMaxAjustes);
        View guardar = general.findViewById(R.id.buttonGuardarAjustes);
        // 45 is both the value shown on opening and the smallest accepted.
        assertEquals("45", minimo.getText().toString());
        // Taken before any click, so the checks below compare counts relative to this one.
        long antes = guardados();

        // 44 is one below the lower bound of 45, so the minimum field carries the error.
        minimo.setText("44");
        guardar.performClick();
        assertEquals("Las pulsaciones deben estar como mínimo en 45", minimo.getError().toString());
        minimo.setText("45");
        // 161 is one over the upper bound of 160.
        maximo.setText("161");
        guardar.performClick();
        assertEquals("Las pulsaciones deben estar como máximo en 160", maximo.getError().toString());
        // An empty field is rejected as not a number rather than as out of range.
        maximo.setText("");
        guardar.performClick();
        assertEquals("Debe ser un número", maximo.getError().toString());
        maximo.setText("160");
        // The pulse fields are valid again here, so this field's error alone must block the save.
        EditText inactividad = general.findViewById(R.id.editTextMaxTimeAjustes);
        inactividad.setText("");
        guardar.performClick();
        assertEquals("Debe ser un número", inactividad.getError().toString());
        // None of the four rejected clicks reached the server.
        assertEquals(antes, guardados());

        maximo.setText("160");
        escribir(general, R.id.editTextPhoneSosAjustes, "612345678");
        escribir(general, R.id.editTextMaxTimeAjustes, "20");
        escribir(general, R.id.editTextTimeSesionAjustes, "6");
        guardar.performClick();
        esperar(() -> "Los datos se han guardado correctamente".equals(Pruebas.toast()));
        // Exactly one more successful PUT, so the valid save went out once.
        assertEquals(antes + 1, guardados());

        // In the same visit, the Alertas tab saves its own switch and keeps General's values
        View alertas = Pruebas.pestana(ajustes, R.id.view_pager_ajustes, 1);
        ((Switch) alertas.findViewById(R.id.switchCaida)).setChecked(false);
        alertas.findViewById(R.id.buttonGuardarAlertas).performClick();
        // Waits until the session holds the fall flag switched off, which happens only after the
        // Alertas save.
        esperar(() -> !sesion.getUser().getParameter().getAlert().getFall());
        Parameter guardado = sesion.getUser().getParameter();
        Parameter devuelto = Pruebas.reingresar("demo@agripreven.es", "demo1234").getParameter();
        // Both copies must hold: SOS phone 612345678, inactivity 20, pulse 45 to 160, logout
        // timeout 6, and fall off. The Alertas save did not undo General's values.
        for (Parameter parameter : new Parameter[]{guardado, devuelto}) {
            assertEquals(Arrays.asList("612345678", 20, 45, 160, 6, false), Arrays.asList(parameter.getSosPhone(),
                    parameter.getTimeInactivity(), parameter.getHeartMin(), parameter.getHeartMax(), parameter.getLogoutTimeout(),
                    parameter.getAlert().getFall()));
        }
    }

    @Test
    public void alertasSeApaganConElInterruptorGeneralYSeGuardanSinDesficharNiDeshacerGeneral() {
        // Clocked in on the panel, with the bracelet paired
        sesion.setPairBracelet(true, "Mi Band 3", "C8:0F:10:3B:5A:01");
        // Rebuilt so the dashboard sees the bracelet now paired in the session; the one from setUp
        // was made before pairing.
        panel = Robolectric.setupActivity(DashBoardActivity.class);
        panel.findViewById(R.id.imageButtonFichaje).performClick();
        // Clocking in first lets the later asserts show that saving alerts does not clock the
        // worker out.
        esperar(sesion::getFichaje);
        Fragment ajustes = Pruebas.seccion(panel, R.id.nav_ajustes);
        View alertas = Pruebas.pestana(ajustes, R.id.view_pager_ajustes, 1);
        Switch general = alertas.findViewById(R.id.switchActivarAlertas);
        int[] ids = {R.id.switchPulsacionMax, R.id.switchPulsacionMin, R.id.switchDesmayo, R.id.switchSinPulso, R.id.switchCaida};
        assertTrue(general.isChecked());

        ((Switch) alertas.findViewById(R.id.switchDesmayo)).setChecked(false);
        // With the master switch off, every alert switch is both disabled and unchecked, including
        // those that were on.
        general.setChecked(false);
        for (int id : ids) {
            Switch alerta = alertas.findViewById(id);
            assertFalse(alerta.isEnabled() || alerta.isChecked());
        }
        // Back on, each switch takes the stored flag again
        general.setChecked(true);
        // switchDesmayo comes back checked although it was unchecked by hand before. The stored
        // flag wins over the switch's last state.
        for (int id : ids) {
            Switch alerta = alertas.findViewById(id);
            assertTrue(alerta.isEnabled() && alerta.isChecked());
        }

        ((Switch) alertas.findViewById(R.id.switchCaida)).setChecked(false);
        ((Switch) alertas.findViewById(R.id.switchSinPulso)).setChecked(false);
        alertas.findViewById(R.id.buttonGuardarAlertas).performClick();
        esperar(() -> "Los datos se han guardado correctamente".equals(Pruebas.toast()));
        // The session's alerta flag stays true after the Alertas save.
        assertTrue(sesion.getAlerta());

        // In the same visit, the General tab saves its own fields and keeps the alerts
        View pagina = Pruebas.pestana(ajustes, R.id.view_pager_ajustes, 0);
        escribir(pagina, R.id.editTextPhoneSosAjustes, "622987654");
        pagina.findViewById(R.id.buttonGuardarAjustes).performClick();
        // Waits on the saved phone, since the General save's toast text matches the earlier one.
        esperar(() -> "622987654".equals(sesion.getUser().getParameter().getSosPhone()));
        Parameter guardado = sesion.getUser().getParameter();
        Parameter devuelto = Pruebas.reingresar("demo@agripreven.es", "demo1234").getParameter();
        for (Parameter parameter : new Parameter[]{guardado, devuelto}) {
            Alert alert = parameter.getAlert();
            // Pulse max, pulse min and fainting stay on, while no-pulse and fall stay off as
            // saved. The General save did not touch them.
            assertEquals(Arrays.asList(true, true, true, false, false), Arrays.asList(alert.getHeartMax(),
                    alert.getHeartMin(), alert.getFainting(), alert.getNoPulse(), alert.getFall()));
            assertEquals("622987654", parameter.getSosPhone());
            // Still clocked in on both copies after both saves.
            assertTrue(parameter.isSigned());
        }
    }

    @Test
    public void unErrorDelServidorSinJsonMuestraUnMensajeEnCadaPestana() {
        Fragment ajustes = Pruebas.seccion(panel, R.id.nav_ajustes);
        View[] paginas = {Pruebas.pestana(ajustes, R.id.view_pager_ajustes, 0), Pruebas.pestana(ajustes, R.id.view_pager_ajustes, 1)};
        int[] botones = {R.id.buttonGuardarAjustes, R.id.buttonGuardarAlertas};
        // An HTML page and an empty body, as a failing proxy answers
        for (String cuerpo : new String[]{"<html>Bad Gateway</html>", ""}) {
            server.fail("PUT /api/parameters/1", 502, cuerpo);
            for (int i = 0; i < paginas.length; i++) {
                // Reset so each wait sees the toast of its own click.
                ShadowToast.reset();
                paginas[i].findViewById(botones[i]).performClick();
                esperar(() -> Pruebas.toast() != null);
            }
        }
    }

    @Test
    public void cadaPestanaGuardaAunqueSeSalgaDeAjustesAntesDeLaRespuestaYUnFalloTardioNoRompeNada() {
        View general = Pruebas.pestana(panel, R.id.nav_ajustes, R.id.view_pager_ajustes, 0);
        escribir(general, R.id.editTextPhoneSosAjustes, "612345678");
        // The stand-in answers under its lock, so the answer comes once the user has left
        synchronized (server) {
            general.findViewById(R.id.buttonGuardarAjustes).performClick();
            Pruebas.seccion(panel, R.id.nav_perfil);
        }
        // Lets the delayed answer arrive after leaving. The session must still take the saved
        // phone.
        Pruebas.calma();
        assertEquals("612345678", sesion.getUser().getParameter().getSosPhone());
        View alertas = Pruebas.pestana(panel, R.id.nav_ajustes, R.id.view_pager_ajustes, 1);
        ((Switch) alertas.findViewById(R.id.switchCaida)).setChecked(false);
        synchronized (server) {
            alertas.findViewById(R.id.buttonGuardarAlertas).performClick();
            Pruebas.seccion(panel, R.id.nav_perfil);
        }
        Pruebas.calma();
        // The Alertas save is applied the same way after leaving.
        assertFalse(sesion.getUser().getParameter().getAlert().getFall());

        // A failed save (an empty 500) whose answer comes after leaving breaks nothing, on either tab
        server.fail("PUT /api/parameters/1", 500, "");
        for (int[] guardar : new int[][] {{0, R.id.buttonGuardarAjustes}, {1, R.id.buttonGuardarAlertas}}) {
            View pagina = Pruebas.pestana(panel, R.id.nav_ajustes, R.id.view_pager_ajustes, guardar[0]);
            synchronized (server) {
                pagina.findViewById(guardar[1]).performClick();
                Pruebas.seccion(panel, R.id.nav_perfil);
            }
            // Settles each failed answer before the next tab is opened, so the two do not overlap.
            Pruebas.calma();
        }
        // The failed saves left the phone saved earlier in place.
        assertEquals("612345678", sesion.getUser().getParameter().getSosPhone());
    }
}
