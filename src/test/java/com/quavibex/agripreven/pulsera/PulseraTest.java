/*
 * Walks through pairing from the user guide. The Bluetooth adapter, the location permission and
 * the location providers all start in states that make PulseraActivity ask for something. Each
 * check is answered in turn: enabling Bluetooth, granting fine location, and turning a provider on
 * through the settings screen. A MiBand3 then advertises, is picked from the list, and
 * PulseraSettingsActivity shows the steps and pulse that BluetoothService reads; the session keeps
 * the same values. Searching again, reopening the guide once paired, and the band disconnecting
 * are checked last.
 */
package com.quavibex.agripreven.pulsera;

import static com.quavibex.agripreven.Pruebas.esperar;
import static com.quavibex.agripreven.Pruebas.siguiente;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.services.BluetoothService;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.activity.PulseraActivity;
import com.quavibex.agripreven.ui.activity.PulseraSettingsActivity;
import com.quavibex.agripreven.util.Sesion;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import band.MiBand3;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Pairing the bracelet from the user guide, and its pulse and steps on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PulseraTest {

    private Sesion sesion;

    @Before
    public void setUp() {
        sesion = Sistema.preparar();
    }

    /**
     * Casts without a check, so the id must name a TextView or the cast throws.
     */
    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void laGuiaVinculaLaPulseraYMuestraSuPulsoYSusPasos() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Turns Bluetooth off, undoing Sistema.preparar, so the screen's first check has something
        // to ask for.
        shadowOf(adapter).setEnabled(false);
        DashBoardActivity dash = Robolectric.setupActivity(DashBoardActivity.class);
        // Must come straight after the dashboard is set up, because servicio takes the next
        // started service and asserts its class.
        Sistema.servicio(BluetoothService.class);
        Pruebas.seccion(dash, R.id.nav_guia);
        dash.findViewById(R.id.buttonGuiaVincular).performClick();
        PulseraActivity pulsera = siguiente(dash, PulseraActivity.class);

        // Bluetooth off: the screen asks to turn it on, then asks for location
        ShadowActivity.IntentForResult encender = shadowOf(pulsera).getNextStartedActivityForResult();
        // The request is kept so its intent can be answered with RESULT_OK later, once the adapter
        // is on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, encender.intent.getAction());
        // Searching before the checks have ended starts them again
        pulsera.findViewById(R.id.discovery_start).performClick();
        // A second ACTION_REQUEST_ENABLE shows that the click restarted the checks instead of
        // searching.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pulsera).getNextStartedActivityForResult().intent.getAction());
        // The adapter is enabled before the result is delivered, so the screen's recheck passes
        // and it moves on to the location permission.
        shadowOf(adapter).setEnabled(true);
        shadowOf(pulsera).receiveResult(encender.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest permiso = shadowOf(pulsera).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permiso.requestedPermissions);
        // Also recorded on the application, so later permission checks see it held.
        // onRequestPermissionsResult below is called by hand.
        shadowOf(Sistema.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager ubicacion = pulsera.getSystemService(LocationManager.class);
        // Both providers are off, so the location check fails and the dialog clicked below
        // appears.
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(ubicacion).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        pulsera.onRequestPermissionsResult(permiso.requestCode, permiso.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Location off: the user turns it on in the settings, which always answer RESULT_CANCELED
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling run before the started activities are inspected.
        shadowOf(pulsera.getMainLooper()).idle();
        ShadowActivity.IntentForResult ajustesUbicacion;
        do { // past the permission requests' own screens
            ajustesUbicacion = shadowOf(pulsera).getNextStartedActivityForResult();
        } while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(ajustesUbicacion.intent.getAction()));
        // GPS is turned on before the cancelled result arrives. The screen must check the provider
        // again rather than go by the result code.
        shadowOf(ubicacion).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(pulsera).receiveResult(ajustesUbicacion.intent, Activity.RESULT_CANCELED, null);

        MiBand3 band = new MiBand3(Sistema.MAC);
        band.steps(84);
        shadowOf(pulsera.getMainLooper()).idle();
        pulsera.findViewById(R.id.discovery_start).performClick();
        ListView lista = pulsera.findViewById(R.id.discovery_deviceCandidatesView);
        // The list fills as scan results come in, so it is polled until it holds exactly the one
        // band.
        esperar(() -> lista.getAdapter().getCount() == 1);
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals(MiBand3.NAME, ((TextView) fila.findViewById(R.id.item_name)).getText().toString());
        assertEquals(Sistema.MAC, ((TextView) fila.findViewById(R.id.item_details)).getText().toString());
        // Clicking the row pairs the bracelet and opens the settings screen.
        lista.performItemClick(fila, 0, 0);

        PulseraSettingsActivity ajustes = siguiente(pulsera, PulseraSettingsActivity.class);
        esperar(() -> texto(ajustes, R.id.txt_steps).equals("Pasos: 84"));
        esperar(() -> {
            // Sent again on every poll, so the wait does not depend on when the service starts
            // listening for the pulse.
            band.heartRate(72);
            return texto(ajustes, R.id.txt_pulse).equals("Pulso: 72");
        });
        assertEquals(View.VISIBLE, ajustes.findViewById(R.id.group_connected).getVisibility());

        // Over 127: the step count spans several bytes, the pulse byte is unsigned
        band.steps(4321);
        band.heartRate(142);
        // Advances the main looper's clock by TIME_SEARCHING, so work posted there with delays in
        // that span runs.
        shadowOf(ajustes.getMainLooper()).idleFor(Duration.ofMillis(BluetoothService.TIME_SEARCHING));
        esperar(() -> texto(ajustes, R.id.txt_steps).equals("Pasos: 4321"));
        esperar(() -> texto(ajustes, R.id.txt_pulse).equals("Pulso: 142"));
        // The session keeps the readings as decimal strings, together with the paired bracelet's
        // name and address.
        assertEquals("4321", sesion.getSteps());
        assertEquals("142", sesion.getHeartRate());
        assertEquals(MiBand3.NAME, sesion.getNameBracelet());
        assertEquals(Sistema.MAC, sesion.getAddressBracelet());

        // Searching again (the panel's button, until the panel is rebuilt) leaves the readings running
        PulseraActivity otraBusqueda = Robolectric.setupActivity(PulseraActivity.class);
        shadowOf(otraBusqueda.getMainLooper()).idle();
        otraBusqueda.findViewById(R.id.discovery_start).performClick();
        shadowOf(otraBusqueda.getMainLooper()).idleFor(Duration.ofMillis(BluetoothService.TIME_SEARCHING));
        // Settles what the second search started before new steps are sent.
        Pruebas.calma();
        band.steps(5000);
        shadowOf(otraBusqueda.getMainLooper()).idleFor(Duration.ofMillis(BluetoothService.TIME_SEARCHING));
        // The new count of 5000 still reaches the session, so the second search did not stop the
        // existing connection's reads.
        esperar(() -> "5000".equals(sesion.getSteps()));

        // Paired, the guide opens the settings with the bracelet's name and address
        dash.findViewById(R.id.buttonGuiaVincular).performClick();
        PulseraSettingsActivity otra = siguiente(dash, PulseraSettingsActivity.class);
        // Name and address appear on two lines, and the last stored pulse of 142 shows at once.
        assertEquals(MiBand3.NAME + "\n" + Sistema.MAC, texto(otra, R.id.txt_name));
        assertEquals("Pulso: 142", texto(otra, R.id.txt_pulse));

        // The bracelet goes out of reach: the app carries on
        List<Throwable> errores = new CopyOnWriteArrayList<>();
        // Collects RxJava errors that have no subscriber to receive them, which would otherwise
        // reach the thread's uncaught exception handler, so the test can assert that there were
        // none.
        RxJavaPlugins.setErrorHandler(errores::add);
        band.disconnect();
        Pruebas.calma();
        // Reset before the assert, so a failure cannot leave the handler installed for later
        // tests.
        RxJavaPlugins.reset();
        assertEquals(List.of(), errores);
    }
}
