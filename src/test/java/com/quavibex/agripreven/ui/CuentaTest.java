/*
 * Robolectric tests of the account flows reached from MainActivity: login, account creation with
 * an emailed PIN, PIN checks, the first two onboarding steps, recovery, server errors with bodies
 * that are not JSON, and the conditions links. setUp keeps the UpaServer returned by
 * Pruebas.iniciar, so a test can make chosen calls fail with server.fail and read the PIN the
 * server issued with Pruebas.pin. Screens are followed with Pruebas.siguiente from one activity to
 * the next one it starts, text is typed with escribir, and the results are read through sesion().
 * crearCuenta is the shared start of the PIN tests and must run before Pruebas.pin(EMAIL) is read.
 */
package com.quavibex.agripreven.ui;

import static com.quavibex.agripreven.Pruebas.escribir;
import static com.quavibex.agripreven.Pruebas.esperar;
import static com.quavibex.agripreven.Pruebas.login;
import static com.quavibex.agripreven.Pruebas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.ui.activity.CondicionesActivity;
import com.quavibex.agripreven.ui.activity.CrearCuentaActivity;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.activity.LoginActivity;
import com.quavibex.agripreven.ui.activity.MainActivity;
import com.quavibex.agripreven.ui.activity.Paso1Login;
import com.quavibex.agripreven.ui.activity.Paso2LoginActivity;
import com.quavibex.agripreven.ui.activity.Paso3LoginActivity;
import com.quavibex.agripreven.ui.activity.PinActivity;
import com.quavibex.agripreven.ui.activity.RecuperarActivity;
import com.quavibex.agripreven.util.Sesion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import upa.server.UpaServer;

/** Account, PIN, onboarding, login, recovery and conditions, from MainActivity on. */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {

    /**
     * The first crearCuenta in a test registers this address successfully, and a second
     * registration of it is refused.
     */
    private static final String EMAIL = "nueva@agripreven.es";

    /**
     * Kept so unErrorDelServidorSinJsonMuestraUnMensajeYLaPantallaSigue can make chosen endpoints
     * answer 502.
     */
    private UpaServer server;

    @Before
    public void setUp() {
        server = Pruebas.iniciar();
    }

    /**
     * Reads the stored user through a new Sesion on each call, so it shows what the app saved; the
     * tests expect null when nothing was saved.
     */
    private static User sesion() {
        return new Sesion(RuntimeEnvironment.getApplication()).getUser();
    }

    /** Create account from MainActivity, then the PIN that the server mailed. */
    private static PinActivity crearCuenta() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonCrearCuentaMain).performClick();
        CrearCuentaActivity crear = siguiente(main, CrearCuentaActivity.class);
        escribir(crear, R.id.editTextEmailCrearCuenta, EMAIL);
        crear.findViewById(R.id.buttonCrearCuenta).performClick();
        PinActivity pin = siguiente(crear, PinActivity.class);
        // The address travels to the PIN screen as the "email" extra.
        assertEquals(EMAIL, pin.getIntent().getStringExtra("email"));
        return pin;
    }

    @Test
    public void loginGuardaElUsuarioYVaAlPanel() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonLoginMain).performClick();
        LoginActivity login = siguiente(main, LoginActivity.class);
        escribir(login, R.id.editTextEmailLogin, "demo@agripreven.es");
        escribir(login, R.id.editTextPasswordLogin, "demo1234");
        // On LoginActivity the submit button has the id buttonResetear, the same id that
        // RecuperarActivity's button uses.
        login.findViewById(R.id.buttonResetear).performClick();
        // Reaching the dashboard is the sign that the login answer was handled; only then is the
        // session read.
        siguiente(login, DashBoardActivity.class);
        // Category and SOS phone come from the demo account the server returned, stored in the
        // session.
        assertEquals("Invernadero", sesion().getCategory().getName());
        assertEquals("600999888", sesion().getParameter().getSosPhone());
    }

    @Test
    public void loginErroneoMuestraElMensajeDelServidor() {
        login("demo@agripreven.es", "otra");
        esperar(() -> Pruebas.toast() != null);
        assertEquals("La contraseña no es correcta", Pruebas.toast());
        login("nadie@agripreven.es", "demo1234");
        // The first toast is not reset, so the test waits for the text to change before asserting
        // the second message.
        esperar(() -> !"La contraseña no es correcta".equals(Pruebas.toast()));
        assertEquals("No existe ninguna cuenta con ese email", Pruebas.toast());
        // Neither failed login leaves a user in the session.
        assertNull(sesion());
    }

    @Test
    public void crearCuentaEnviaUnPinYMuestraElAviso() {
        crearCuenta();
        assertEquals("Te hemos enviado un PIN a " + EMAIL + " Revisa tu bandeja de entrada.", Pruebas.toast());
        // El email ya está registrado
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonCrearCuentaMain).performClick();
        CrearCuentaActivity crear = siguiente(main, CrearCuentaActivity.class);
        escribir(crear, R.id.editTextEmailCrearCuenta, EMAIL);
        crear.findViewById(R.id.buttonCrearCuenta).performClick();
        // The second registration of the same email is refused with a message starting "Ya
        // existe", and the screen stays open.
        esperar(() -> Pruebas.toast().startsWith("Ya existe"));
        assertFalse(crear.isFinishing());
    }

    @Test
    public void pinCorrectoGuardaElUsuarioYPinErroneoMuestraElMensaje() {
        PinActivity pin = crearCuenta();
        // Longer than the int that carries it: the field keeps nine digits, a wrong PIN
        escribir(pin, R.id.editTextPin, "12345678901234");
        pin.findViewById(R.id.buttonConfirmarPin).performClick();
        esperar(() -> "El PIN no es correcto".equals(Pruebas.toast()));
        // Cleared so the next wait sees the new toast and not the one from the first attempt.
        ShadowToast.reset();
        // A PIN one above the real one, wrapping 9999 to 1000 so the guess keeps four digits: a
        // real PIN of 4321 gives 4322.
        escribir(pin, R.id.editTextPin, String.valueOf(Pruebas.pin(EMAIL) == 9999 ? 1000 : Pruebas.pin(EMAIL) + 1));
        pin.findViewById(R.id.buttonConfirmarPin).performClick();
        esperar(() -> "El PIN no es correcto".equals(Pruebas.toast()));
        // Neither wrong PIN saves a user.
        assertNull(sesion());

        escribir(pin, R.id.editTextPin, String.valueOf(Pruebas.pin(EMAIL)));
        pin.findViewById(R.id.buttonConfirmarPin).performClick();
        siguiente(pin, Paso1Login.class);
        // The right PIN saves a user that has the email but no category yet, and opens step 1.
        assertEquals(EMAIL, sesion().getEmail());
        assertNull(sesion().getCategory());
    }

    @Test
    public void onboardingGuardaLosDatosYElLoginLosDevuelve() {
        PinActivity pin = crearCuenta();
        escribir(pin, R.id.editTextPin, String.valueOf(Pruebas.pin(EMAIL)));
        pin.findViewById(R.id.buttonConfirmarPin).performClick();
        Paso1Login paso1 = siguiente(pin, Paso1Login.class);

        escribir(paso1, R.id.editTextNombrePaso1, "Rosa");
        escribir(paso1, R.id.editTextApellidosPaso1, "Vidal");
        escribir(paso1, R.id.editTextPasswordPaso1, "clave1");
        escribir(paso1, R.id.editTextRepetirPasswordPaso1, "clave2");
        paso1.findViewById(R.id.buttonSiguientePaso1).performClick();
        // Mismatched passwords ("clave1" against "clave2") start no activity, so the screen stays
        // on step 1.
        assertNull(shadowOf(paso1).getNextStartedActivity());
        escribir(paso1, R.id.editTextRepetirPasswordPaso1, "clave1");
        paso1.findViewById(R.id.buttonSiguientePaso1).performClick();
        Paso2LoginActivity paso2 = siguiente(paso1, Paso2LoginActivity.class);
        // Step 1 hands the password to step 2 as the "password" extra.
        assertEquals("clave1", paso2.getIntent().getStringExtra("password"));

        Spinner padres = paso2.findViewById(R.id.spinnerCategoriasPaso2);
        Spinner hijos = paso2.findViewById(R.id.spinnerActividadesPaso2);
        // The category spinners are read after Pruebas.calma, because they fill in after the
        // screen opens; the first parent, "Agricultura", has three children.
        Pruebas.calma();
        assertEquals(3, hijos.getAdapter().getCount());
        assertEquals("Agricultura", padres.getSelectedItem().toString());
        // The child at index 1 is the one expected back below as "Cítricos".
        hijos.setSelection(1);
        escribir(paso2, R.id.editTextTelefonoPaso2, "611000111");
        escribir(paso2, R.id.editTextTelefonoSOSPaso2, "611999999");
        paso2.findViewById(R.id.buttonGuardarPaso2).performClick();
        siguiente(paso2, DashBoardActivity.class);

        // Logs in again with the new credentials, so the name, phones and category must come back
        // from the server, not only from the local session.
        User user = Pruebas.reingresar(EMAIL, "clave1");
        assertEquals("Rosa Vidal", user.getFullName());
        assertEquals("611000111", user.getMobile());
        assertEquals("611999999", user.getParameter().getSosPhone());
        assertEquals("Cítricos", user.getCategory().getName());
    }

    @Test
    public void recuperarEnviaUnPinNuevoOMuestraElMensaje() {
        crearCuenta();
        int primerPin = Pruebas.pin(EMAIL);
        RecuperarActivity recuperar = Robolectric.setupActivity(RecuperarActivity.class);
        // An unknown email gets the server's message and no PIN screen.
        escribir(recuperar, R.id.editTextEmailRecuperar, "nadie@agripreven.es");
        recuperar.findViewById(R.id.buttonResetear).performClick();
        esperar(() -> "No existe ninguna cuenta con ese email".equals(Pruebas.toast()));

        escribir(recuperar, R.id.editTextEmailRecuperar, EMAIL);
        recuperar.findViewById(R.id.buttonResetear).performClick();
        // A known email opens the PIN screen again, and the PIN read after this point is the one
        // issued for recovery.
        PinActivity pin = siguiente(recuperar, PinActivity.class);
        assertEquals(EMAIL, pin.getIntent().getStringExtra("email"));
        escribir(pin, R.id.editTextPin, String.valueOf(Pruebas.pin(EMAIL)));
        pin.findViewById(R.id.buttonConfirmarPin).performClick();
        siguiente(pin, Paso1Login.class);
    }

    @Test
    public void unErrorDelServidorSinJsonMuestraUnMensajeYLaPantallaSigue() {
        PinActivity pin = crearCuenta();
        escribir(pin, R.id.editTextPin, "1234");
        // Called before step 2 is set up, as PanelTest's setUp does before opening the dashboard.
        Pruebas.trabajador();
        Paso2LoginActivity paso2 = Robolectric.setupActivity(Paso2LoginActivity.class);
        Pruebas.calma();
        ((Spinner) paso2.findViewById(R.id.spinnerActividadesPaso2)).setSelection(1);
        escribir(paso2, R.id.editTextTelefonoPaso2, "611000111");
        // pantallas and botones are parallel: each screen is paired with the button that makes its
        // server call.
        Activity[] pantallas = {Robolectric.setupActivity(LoginActivity.class), pin,
                Robolectric.setupActivity(RecuperarActivity.class), Robolectric.setupActivity(CrearCuentaActivity.class), paso2};
        int[] botones = {R.id.buttonResetear, R.id.buttonConfirmarPin, R.id.buttonResetear, R.id.buttonCrearCuenta,
                R.id.buttonGuardarPaso2};
        // An HTML page and an empty body, as a failing proxy answers
        for (String cuerpo : new String[]{"<html>Bad Gateway</html>", ""}) {
            // Each endpoint behind those buttons fails with 502 and the current body, plus the
            // category list that step 2 loads.
            for (String llamada : new String[]{"POST /api/auth/login", "POST /api/auth/pin", "POST /api/auth/account",
                    "PUT /api/users/1", "GET /api/categories"}) {
                server.fail(llamada, 502, cuerpo);
            }
            for (int i = 0; i < pantallas.length; i++) {
                ShadowToast.reset();
                // Each press has to produce some toast and leave its screen open, for both the
                // HTML body and the empty one.
                pantallas[i].findViewById(botones[i]).performClick();
                esperar(() -> Pruebas.toast() != null);
                assertFalse(pantallas[i].isFinishing());
            }
            ShadowToast.reset();
            // A fresh step 2 loads its categories through the failing GET, and that load has to
            // report a toast as well.
            Robolectric.setupActivity(Paso2LoginActivity.class);
            esperar(() -> Pruebas.toast() != null);
        }
    }

    @Test
    public void lasCondicionesSeAbrenDesdeCadaEnlace() {
        // Parallel arrays: each screen and the id of its link to the conditions.
        Class<?>[] pantallas = {MainActivity.class, LoginActivity.class, PinActivity.class, RecuperarActivity.class};
        int[] enlaces = {R.id.textViewCondicionesMain, R.id.textViewCondicionesLogin, R.id.textViewCondicionesPin,
                R.id.textViewCondicionesRecuperar};
        for (int i = 0; i < pantallas.length; i++) {
            // Unchecked cast so one loop can set up activities of different classes.
            Activity activity = Robolectric.setupActivity((Class<Activity>) pantallas[i]);
            activity.findViewById(enlaces[i]).performClick();
            CondicionesActivity condiciones = siguiente(activity, CondicionesActivity.class);
            // The conditions screen shows exactly the condiciones_uso string resource.
            assertEquals(condiciones.getString(R.string.condiciones_uso),
                    ((android.widget.TextView) condiciones.findViewById(R.id.textViewCondiciones)).getText().toString());
        }
    }

    @Test
    public void paso3MuestraSuPantallaSinBarra() {
        Paso3LoginActivity paso3 = Robolectric.setupActivity(Paso3LoginActivity.class);
        // Step 3 hides its action bar.
        assertFalse(paso3.getSupportActionBar().isShowing());
    }
}
