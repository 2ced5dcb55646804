/*
 * Drives the dashboard's profile section under Robolectric against a server started by
 * Pruebas.iniciar. It checks four things: that the data, category and photo tabs save in turn
 * without undoing each other; the password tab's checks and its change of login; server errors
 * without JSON on every tab; and answers that arrive after the user has left the profile. Each
 * test starts from setUp's fresh server, worker session and dashboard. Tabs are reached through
 * Pruebas.seccion and Pruebas.pestana by pager index 0 to 3. Results are read from the shared
 * Sesion, the drawer header and toasts, and by logging in again with Pruebas.reingresar.
 */
package com.quavibex.agripreven.ui;

import static com.quavibex.agripreven.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;


import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;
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

/** The profile tabs, from the dashboard's Perfil entry; a later login brings the saved values back. */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    /**
     * Email of the session's user: the data tab must show it, and Pruebas.reingresar logs in with
     * it.
     */
    private static final String EMAIL = "demo@agripreven.es";

    /**
     * Save buttons indexed by pager tab: data 0, category 1, photo 2, password 3. The loops pair
     * GUARDAR[i] with tab i and treat i == 3 as the password tab, so this order must follow the
     * pager.
     */
    private static final int[] GUARDAR = {R.id.buttonGuardarDatosForm, R.id.buttonGuardarCategoriaForm,
            R.id.buttonGuardarImagen, R.id.buttonGuardarPassword};

    private UpaServer server;
    private DashBoardActivity panel;
    private Sesion sesion;

    @Before
    public void setUp() {
        server = Pruebas.iniciar();
        // Later assertions read this Sesion to see what the app saved, so it must reflect the
        // app's own writes.
        sesion = Pruebas.trabajador();
        panel = Robolectric.setupActivity(DashBoardActivity.class);
    }

    private static void escribir(View pagina, int id, String texto) {
        ((EditText) pagina.findViewById(id)).setText(texto);
    }

    /**
     * Reads the user name from the navigation drawer header. The data tab's save sets it to name
     * plus surnames, so "Antonia" and "Gil" give "Antonia Gil".
     */
    private String cabecera() {
        NavigationView nav = panel.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.textViewNombreUsuarioLateral)).getText().toString();
    }

    @Test
    public void datosCategoriaYFotoSeGuardanEnUnaVisitaSinDeshacerseEntreSi() {
        Fragment perfil = Pruebas.seccion(panel, R.id.nav_perfil);
        View datos = Pruebas.pestana(perfil, R.id.view_pager_user_data, 0);
        assertEquals(EMAIL, ((TextView) datos.findViewById(R.id.textViewEmailForm)).getText().toString());
        escribir(datos, R.id.editTextNombreForm, "Antonia");
        escribir(datos, R.id.editTextApellidosForm, "Gil");
        escribir(datos, R.id.editTextNacimientoForm, "01/02/1980");
        escribir(datos, R.id.editTextTelefonoForm, "699000111");
        datos.findViewById(R.id.buttonGuardarDatosForm).performClick();
        // The save completes asynchronously; the header showing the joined name marks its
        // completion.
        esperar(() -> "Antonia Gil".equals(cabecera()));

        // Categorías preselects the saved category and saves the chosen one
        View categorias = Pruebas.pestana(perfil, R.id.view_pager_user_data, 1);
        Spinner padres = categorias.findViewById(R.id.spinnerCategoriasForm);
        Spinner hijos = categorias.findViewById(R.id.spinnerActividadForm);
        // Lets pending work settle so the category list has loaded and the saved category is
        // preselected before the spinners are read.
        Pruebas.calma();
        assertEquals("Invernadero", hijos.getSelectedItem().toString());
        assertEquals("Agricultura", padres.getSelectedItem().toString());
        // Index 2 of the child spinner is the category this test saves: id 13, named Olivar in the
        // final check.
        hijos.setSelection(2);
        // Runs the main looper so the spinner's selection callback fires before the save reads the
        // chosen item.
        shadowOf(Looper.getMainLooper()).idle();
        categorias.findViewById(R.id.buttonGuardarCategoriaForm).performClick();
        esperar(() -> sesion.getUser().getCategory().getId() == 13);
        // The category save must not overwrite the name saved just before it.
        assertEquals("Antonia Gil", sesion.getUser().getFullName());

        // Fotografía shows the icon and saves the camera's picture
        View foto = Pruebas.pestana(perfil, R.id.view_pager_user_data, 2);
        ImageView imagen = foto.findViewById(R.id.imageViewPhotoPerfil);
        // The photo tab starts with the default farmer drawable, identified by the resource it was
        // created from.
        assertEquals(R.drawable.ic_farmer, shadowOf(imagen.getDrawable()).getCreatedFromResId());
        foto.findViewById(R.id.imageButtonCamera).performClick();
        // The camera button must start ACTION_IMAGE_CAPTURE for a result; its intent is needed to
        // hand the answer back.
        Intent camara = shadowOf(panel).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        Bitmap miniatura = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Returns an 8 by 6 thumbnail in the "data" extra, the form a capture intent uses for a
        // small picture.
        shadowOf(panel).receiveResult(camara, Activity.RESULT_OK, new Intent().putExtra("data", miniatura));
        foto.findViewById(R.id.buttonGuardarImagen).performClick();
        esperar(() -> !sesion.getUser().getImg().isEmpty());
        ImageView lateral = ((NavigationView) panel.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.imageViewUserLateral);
        // A width of 8 shows the header now displays the thumbnail just taken, not a default
        // image.
        assertEquals(8, ((BitmapDrawable) lateral.getDrawable()).getBitmap().getWidth());
        assertEquals("Antonia Gil", cabecera());

        // Each save kept the others, in the session and on the server
        User guardado = sesion.getUser();
        // Logging in again fetches the user from the server, so the loop checks that the session
        // and the server agree on every saved field.
        User devuelto = Pruebas.reingresar(EMAIL, "demo1234");
        for (User user : new User[]{guardado, devuelto}) {
            assertEquals(Arrays.asList("Antonia Gil", "01/02/1980", "699000111", "Olivar"), Arrays.asList(user.getFullName(),
                    user.getBirthday(), user.getMobile(), user.getCategory().getName()));
        }
        // The image is compared between the two users, since its content is not known in advance.
        assertEquals(guardado.getImg(), devuelto.getImg());
    }

    @Test
    public void contrasenaCompruebaLosCamposYCambiaLaDelLogin() {
        // This overload opens the profile section and the password tab, index 3, in one call.
        View password = Pruebas.pestana(panel, R.id.nav_perfil, R.id.view_pager_user_data, 3);
        EditText nueva = password.findViewById(R.id.editTextPasswordForm);
        EditText repetida = password.findViewById(R.id.editTextRepeatPasswordForm);
        View guardar = password.findViewById(R.id.buttonGuardarPassword);
        guardar.performClick();
        // With both fields empty, the first field gets this error.
        assertEquals("Se deben cubrir ambos campos", nueva.getError().toString());

        nueva.setText("nueva1");
        repetida.setText("nueva2");
        guardar.performClick();
        assertEquals("Ambas contraseñas deben de coincidir", nueva.getError().toString());
        // A mismatch also clears both fields, so their concatenation must be empty.
        assertEquals("", nueva.getText().toString() + repetida.getText());

        nueva.setText("nueva1");
        repetida.setText("nueva1");
        guardar.performClick();
        esperar(() -> "Guardado con éxito".equals(Pruebas.toast()));
        // The old password must now fail (null) and the new one succeed, which shows the server
        // changed the login and not only the session.
        assertNull(Pruebas.reingresar(EMAIL, "demo1234"));
        assertNotNull(Pruebas.reingresar(EMAIL, "nueva1"));
    }

    @Test
    public void unErrorDelServidorSinJsonMuestraUnMensajeEnCadaPestana() {
        // An HTML page and an empty body, as a failing proxy answers
        for (String cuerpo : new String[]{"<html>Bad Gateway</html>", ""}) {
            // Makes both the user update and the category list answer 502 with this body, so the
            // opening load and each save fail.
            server.fail("PUT /api/users/1", 502, cuerpo);
            server.fail("GET /api/categories", 502, cuerpo);
            ShadowToast.reset();
            Fragment perfil = Pruebas.seccion(panel, R.id.nav_perfil);
            // Opening the profile must already show a toast, before any save.
            esperar(() -> Pruebas.toast() != null);
            for (int i = 0; i < GUARDAR.length; i++) {
                View pagina = Pruebas.pestana(perfil, R.id.view_pager_user_data, i);
                // The password tab is filled with matching values so that its save gets past the
                // local checks.
                if (i == 3) {
                    escribir(pagina, R.id.editTextPasswordForm, "nueva1");
                    escribir(pagina, R.id.editTextRepeatPasswordForm, "nueva1");
                }
                // Reset before each click so the wait sees this tab's message, not the one before.
                ShadowToast.reset();
                pagina.findViewById(GUARDAR[i]).performClick();
                esperar(() -> Pruebas.toast() != null);
            }
        }
    }

    @Test
    public void cadaPestanaGuardaOFallaAunqueSeSalgaDelPerfilAntesDeLaRespuesta() {
        // The second round fails on the server (an empty 500), its answers also after leaving:
        // the tabs that kept their context say so, the others say nothing
        String noSePudo = "No se ha podido realizar la operación";
        // Toast expected per tab in the failing round, by pager index: only category and photo
        // report the late failure.
        String[] avisoTardio = {null, noSePudo, noSePudo, null};
        // null runs a round that succeeds; "" then makes the user update answer 500 with an empty
        // body.
        for (String fallo : new String[] {null, ""}) {
            if (fallo != null) {
                server.fail("PUT /api/users/1", 500, fallo);
            }
            for (int i = 0; i < GUARDAR.length; i++) {
                View pagina = Pruebas.pestana(panel, R.id.nav_perfil, R.id.view_pager_user_data, i);
                if (i == 0) {
                    escribir(pagina, R.id.editTextNombreForm, "Antonia");
                } else if (i == 3) {
                    escribir(pagina, R.id.editTextPasswordForm, "nueva1");
                    escribir(pagina, R.id.editTextRepeatPasswordForm, "nueva1");
                }
                // The stand-in answers under its lock, so the answer comes once the user has left
                ShadowToast.reset();
                // Both steps must stay inside the block. Leaving for Ajustes outside it could let
                // the answer land while the tab is still shown.
                synchronized (server) {
                    pagina.findViewById(GUARDAR[i]).performClick();
                    Pruebas.seccion(panel, R.id.nav_ajustes);
                }
                // Lets the delayed answer and any toast arrive before the check.
                Pruebas.calma();
                if (fallo != null) {
                    // Only the failing round's toasts are checked.
                    assertEquals(avisoTardio[i], Pruebas.toast());
                }
            }
        }
        // Each save kept the one before it in the session
        assertEquals("Antonia García López", Pruebas.reingresar(EMAIL, "nueva1").getFullName());
    }
}
