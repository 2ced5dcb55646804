package com.quavibex.agripreven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Alert;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.Parameter;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.activity.LoginActivity;
import com.quavibex.agripreven.util.Sesion;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import upa.server.UpaServer;

/**
 * Test support: starts the stand-in of the app's REST server once and points the app at it, waits
 * for the app's answers on the main looper, and follows the app from screen to screen.
 */
public final class Pruebas {

    private static UpaServer server;

    private Pruebas() {
    }

    /** Starts the server the first time and gives it back with its data as shipped. */
    public static UpaServer iniciar() {
        if (server == null) {
            server = new UpaServer(0, Paths.get("stubs/server/data"));
            server.start();
            System.setProperty("upa.url", server.url());
        }
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void esperar(BooleanSupplier condicion) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Waits until the app has stopped calling the server and its answers have been handled; the
     * bracelet's answers on their way arrive in that time too.
     */
    public static void calma() {
        int llamadas;
        do {
            llamadas = server.log().size();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(30);
            }
        } while (llamadas != server.log().size());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The last PIN that the server "mailed" to the email, read from its log. */
    public static int pin(String email) {
        String pin = null;
        for (String line : server.log()) {
            if (line.startsWith("PIN " + email + " ")) {
                pin = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return Integer.parseInt(pin);
    }

    /**
     * Waits for the app to start the screen and opens it. Other starts on the way (the permission
     * requests of the dashboard) are passed over.
     */
    public static <T extends Activity> T siguiente(Activity activity, Class<T> pantalla) {
        Intent[] abierta = new Intent[1];
        esperar(() -> {
            Intent intent;
            while (abierta[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && pantalla.getName().equals(intent.getComponent().getClassName())) {
                    abierta[0] = intent;
                }
            }
            return abierta[0] != null;
        });
        return Robolectric.buildActivity(pantalla, abierta[0]).setup().get();
    }

    /** The text of the last CustomToast shown, or null. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }

    /** Stores the demo worker of usuario(), in the greenhouse category, as the logged-in user. */
    public static Sesion trabajador() {
        Sesion sesion = new Sesion(RuntimeEnvironment.getApplication());
        sesion.saveUser(usuario(new Category(11, 1, "Invernadero")));
        return sesion;
    }

    /** The seeded demo worker of the server's data (id 1, parameter 1), with the given category. */
    public static User usuario(Category category) {
        Parameter parameter = new Parameter(new Alert(true, true, true, true, true), 1, 1, 1, 1, 1,
                160, 45, 1, 8, 0, 1, "600999888", 30);
        return new User(1, "demo@agripreven.es", "Antonio", "García López", 42, "12/04/1983", "600111222", "",
                "", -2.814, 36.776, "", "", null, null, category, parameter, null, 0.0);
    }

    public static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Logs in through LoginActivity; the caller follows to the screen that it opens. */
    public static LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        escribir(login, R.id.editTextEmailLogin, email);
        escribir(login, R.id.editTextPasswordLogin, password);
        login.findViewById(R.id.buttonResetear).performClick();
        return login;
    }

    /** A later login from an empty session: the user that the server gives back, or null. */
    public static User reingresar(String email, String password) {
        Sesion sesion = new Sesion(RuntimeEnvironment.getApplication());
        sesion.vaciar();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        LoginActivity login = login(email, password);
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null || toast() != null);
        return sesion.getUser();
    }

    /** Picks a drawer entry and gives back the section fragment that it shows. */
    public static Fragment seccion(DashBoardActivity panel, int entrada) {
        NavigationView nav = panel.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(entrada, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return panel.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens a tab of a section with a ViewPager and gives back its page. */
    public static View pestana(DashBoardActivity panel, int entrada, int pager, int posicion) {
        return pestana(seccion(panel, entrada), pager, posicion);
    }

    /** Moves an open section's ViewPager to a tab, as a swipe does, and gives back its page. */
    public static View pestana(Fragment seccion, int pager, int posicion) {
        ((ViewPager) seccion.getView().findViewById(pager)).setCurrentItem(posicion, false);
        shadowOf(Looper.getMainLooper()).idle();
        return seccion.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + posicion).getView();
    }
}
