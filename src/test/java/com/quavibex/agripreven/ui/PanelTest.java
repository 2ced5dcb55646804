/*
 * Robolectric tests of DashBoardActivity and its content sections: the header, the home section,
 * logout, the pautas, hábitos and people-nearby lists with their detail screens, podcast playback,
 * and how sections handle server failures. setUp runs Pruebas.iniciar and keeps the Sesion that
 * Pruebas.trabajador returns, and the dashboard is then set up over that session. Pruebas.seccion
 * switches to a menu entry and returns the fragment it shows. Lists are awaited with esperar
 * because their content arrives from the server, and detail screens are followed with siguiente.
 * The failure test calls Pruebas.iniciar again to get the UpaServer handle it makes fail.
 */
package com.quavibex.agripreven.ui;

import static com.quavibex.agripreven.Pruebas.esperar;
import static com.quavibex.agripreven.Pruebas.seccion;
import static com.quavibex.agripreven.Pruebas.siguiente;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.services.BluetoothService;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.activity.DetallesHabitoActivity;
import com.quavibex.agripreven.ui.activity.DetallesPautaActivity;
import com.quavibex.agripreven.ui.activity.GenteCercaDetalleActivity;
import com.quavibex.agripreven.ui.activity.MainActivity;
import com.quavibex.agripreven.ui.activity.ReproducirPodCastActivity;
import com.quavibex.agripreven.ui.fragment.ActividadFragment;
import com.quavibex.agripreven.ui.fragment.AjustesFragment;
import com.quavibex.agripreven.ui.fragment.ClimaFragment;
import com.quavibex.agripreven.ui.fragment.FichajeFragment;
import com.quavibex.agripreven.ui.fragment.GenteCercaFragment;
import com.quavibex.agripreven.ui.fragment.GuiaUsuarioFragment;
import com.quavibex.agripreven.ui.fragment.HabitosFragment;
import com.quavibex.agripreven.ui.fragment.PerfilFragment;
import com.quavibex.agripreven.ui.fragment.PotcastsFragment;
import com.quavibex.agripreven.util.Imagen;
import com.quavibex.agripreven.util.Sesion;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import upa.server.UpaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The dashboard, as the login flows open it, and its content sections. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    /**
     * The session from Pruebas.trabajador, which the first test overwrites with a user of its own.
     */
    private Sesion sesion;

    @Before
    public void setUp() {
        Pruebas.iniciar();
        sesion = Pruebas.trabajador();
    }

    @Test
    public void panelMuestraCabeceraSeccionesYCierraSesion() {
        User user = Pruebas.usuario(new Category(11, 1, "Invernadero"));
        // A 4×4 bitmap is converted with Imagen.convertir, so the header photo's width of 4 shows
        // it was decoded back from the stored image.
        user.setImg(Imagen.convertir(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // Saved before the dashboard is set up, so the header reads this user.
        sesion.saveUser(user);
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        NavigationView nav = panel.findViewById(R.id.nav_view);
        assertEquals("Antonio García López",
                ((TextView) nav.getHeaderView(0).findViewById(R.id.textViewNombreUsuarioLateral)).getText().toString());
        ImageView foto = nav.getHeaderView(0).findViewById(R.id.imageViewUserLateral);
        assertEquals(4, ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth());

        // Fichaje is home; the service of the bracelet is started and CALL_PHONE is asked for
        assertTrue(panel.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FichajeFragment);
        assertEquals("Fichaje", panel.getTitle().toString());
        // The first service the dashboard starts is BluetoothService.
        assertEquals(BluetoothService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The first entry of the last permission request is CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(panel).getLastRequestedPermission().requestedPermissions[0]);

        // Parallel arrays of menu id, section class and title; the list ends on nav_fichaje, so
        // the dashboard is back on its home section before logout.
        int[] entradas = {R.id.nav_guia, R.id.nav_actividad, R.id.nav_habitos, R.id.nav_podcasts, R.id.nav_gente_cerca,
                R.id.nav_clima, R.id.nav_perfil, R.id.nav_ajustes, R.id.nav_fichaje};
        Class<?>[] secciones = {GuiaUsuarioFragment.class, ActividadFragment.class, HabitosFragment.class,
                PotcastsFragment.class, GenteCercaFragment.class, ClimaFragment.class, PerfilFragment.class,
                AjustesFragment.class, FichajeFragment.class};
        String[] titulos = {"Guía", "Actividad", "Hábitos", "Podcasts", "Gente cerca", "Clima", "Perfil", "Ajustes", "Fichaje"};
        for (int i = 0; i < entradas.length; i++) {
            assertEquals(secciones[i], seccion(panel, entradas[i]).getClass());
            assertEquals(titulos[i], panel.getTitle().toString());
        }

        // Logout clears the stored user, finishes the dashboard and starts MainActivity.
        seccion(panel, R.id.nav_logout);
        assertNull(sesion.getUser());
        assertTrue(panel.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pautasDeLaCategoriaYSuDetalle() {
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        ListView lista = seccion(panel, R.id.nav_actividad).getView().findViewById(R.id.listPautas);
        esperar(() -> lista.getAdapter() != null);
        // The category of the session's worker has three pautas; the first one opens its detail.
        assertEquals(3, lista.getAdapter().getCount());
        shadowOf(lista).performItemClick(0);
        DetallesPautaActivity detalle = siguiente(panel, DetallesPautaActivity.class);
        assertEquals("Calor en el invernadero",
                ((TextView) detalle.findViewById(R.id.tituloPautaDetalles)).getText().toString());
        WebView web = detalle.findViewById(R.id.webViewContenido);
        // Loaded as text: a data URL would read "%" as the start of an escape
        String contenido = shadowOf(web).getLastLoadDataWithBaseURL().data;
        TabLayout tabs = detalle.findViewById(R.id.tabLayoutPautaDetalles);
        // Selecting the second tab reloads the same WebView, so the first data is saved in
        // contenido before this.
        tabs.getTabAt(1).select();
        String riesgos = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(contenido.contains("agua"));
        assertTrue(contenido.contains("Con más del 70 % de humedad, para más a menudo."));
        assertTrue(riesgos.contains("Deshidratación"));
    }

    @Test
    public void seccionesAvisanSiElServidorFallaYCallanSiYaSeHanDejado() {
        // Called again so the test holds the server handle, which it needs for fail.
        UpaServer server = Pruebas.iniciar();
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        // Parallel arrays: each endpoint and the menu entry whose section loads it.
        String[] llamadas = {"GET /api/pautas/category/11", "GET /api/habitos", "GET /api/podcasts"};
        int[] entradas = {R.id.nav_actividad, R.id.nav_habitos, R.id.nav_podcasts};
        for (int i = 0; i < llamadas.length; i++) {
            // A proxy's page, or an empty error body: the section says that it could not load
            for (String cuerpo : new String[] {"<html>Bad Gateway</html>", ""}) {
                // Set for each body, and the section is reopened after each, so both the HTML page
                // and the empty body must yield a toast.
                server.fail(llamadas[i], 502, cuerpo);
                ShadowToast.reset();
                seccion(panel, entradas[i]);
                esperar(() -> Pruebas.toast() != null);
            }
            // Only the toast from the last round, the empty body, is compared; it is the generic
            // failure message.
            assertEquals("No se ha podido realizar la operación", Pruebas.toast());

            // Left before the answer (an error, or a success that can't be read), it says nothing
            for (int estado : new int[] {500, 200}) {
                // Empty bodies with 500 and with 200 cover both the error path and a success that
                // can't be read.
                server.fail(llamadas[i], estado, "");
                ShadowToast.reset();
                // The server answers holding its own lock, so only after this block
                synchronized (server) {
                    seccion(panel, entradas[i]);
                    seccion(panel, R.id.nav_guia);
                }
                // Lets the delayed answer arrive and be handled, and then no toast may have
                // appeared.
                Pruebas.calma();
                assertNull(Pruebas.toast());
            }
        }
    }

    @Test
    public void habitosYSuDetalle() {
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        ListView lista = seccion(panel, R.id.nav_habitos).getView().findViewById(R.id.listHabitos);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getCount());
        // The detail title must match the title the adapter builds for row 2.
        shadowOf(lista).performItemClick(2);
        DetallesHabitoActivity detalle = siguiente(panel, DetallesHabitoActivity.class);
        assertEquals(((TextView) lista.getAdapter().getView(2, null, lista).findViewById(R.id.textViewTituloPautaList)).getText(),
                ((TextView) detalle.findViewById(R.id.textViewTituloHabito)).getText());
    }

    @Test
    public void cadaPodcastSuenaSuDescargaYVuelveASonarTrasPararlo() throws Exception {
        // The host's media info: the bundled sound lasts 5 s, the downloaded file as long as the podcast
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        ListView lista = seccion(panel, R.id.nav_podcasts).getView().findViewById(R.id.listViewPostcast);
        esperar(() -> lista.getAdapter() != null);
        // Two podcasts, each saved to the same download file below, so every pass registers media
        // info on the same DataSource.
        assertEquals(2, lista.getAdapter().getCount());
        File descarga = new File(panel.getExternalFilesDir(null), "Future Studio Icon.png");
        DataSource fuente = DataSource.toDataSource(descarga.getPath());

        for (int podcast = 1; podcast <= 2; podcast++) {
            // Expected bytes, read from the stub file relative to the working directory.
            byte[] audio = Files.readAllBytes(Paths.get("stubs/server/data/podcast" + podcast + ".wav"));
            // Podcast 1 lasts 2000 ms and podcast 2 lasts 3000 ms; both differ from the 5000 ms
            // default, so a seek bar maximum equal to duracion proves the downloaded file was
            // loaded.
            int duracion = podcast * 1000 + 1000;
            ShadowMediaPlayer.addMediaInfo(fuente, new ShadowMediaPlayer.MediaInfo(duracion, 0));
            shadowOf(lista).performItemClick(podcast - 1);
            // Built from the intent the list click started, keeping the controller so the test can
            // pause, stop and destroy the player.
            ActivityController<ReproducirPodCastActivity> pantalla = Robolectric.buildActivity(
                    ReproducirPodCastActivity.class, shadowOf(panel).getNextStartedActivity()).setup();
            ReproducirPodCastActivity player = pantalla.get();
            assertEquals(((TextView) lista.getAdapter().getView(podcast - 1, null, lista).findViewById(R.id.textViewTituloPautaList)).getText(),
                    ((TextView) player.findViewById(R.id.textViewTituloPostcastDetalles)).getText());
            SeekBar barra = player.findViewById(R.id.seekBarProgresoAudio);
            // The seek bar's maximum is set once the player is prepared, so this also waits for
            // the download.
            esperar(() -> barra.getMax() == duracion);
            assertArrayEquals(audio, Files.readAllBytes(descarga.toPath()));
            // The private field "mediaPlayer" is read by reflection to check its source and state.
            MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
            assertEquals(fuente, shadowOf(mediaPlayer).getDataSource());
            // An invalid call fails, as on a device
            shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

            ImageButton play = player.findViewById(R.id.imageButtonIniciarAudio);
            play.performClick();
            // Advancing the clock 1000 ms moves the progress to 1000, which is within both
            // podcasts' lengths.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(1000, barra.getProgress());
            assertEquals(R.drawable.ic_stop2, shadowOf(play.getDrawable()).getCreatedFromResId());

            // Stopped with the button, or by leaving the screen, play plays again
            if (podcast == 1) {
                // A second press stops playback and turns the icon back to play.
                play.performClick();
                assertEquals(R.drawable.ic_play_button, shadowOf(play.getDrawable()).getCreatedFromResId());
            } else {
                // Pausing and resuming the screen is the other way to stop playback.
                pantalla.pause().resume();
            }
            assertFalse(mediaPlayer.isPlaying());
            play.performClick();
            assertTrue(mediaPlayer.isPlaying());
            assertEquals(R.drawable.ic_stop2, shadowOf(play.getDrawable()).getCreatedFromResId());
            // Torn down so that the next pass gets a separate player.
            pantalla.pause().stop().destroy();
        }
    }

    @Test
    public void genteCercaListaSoloLosCercanosYSuDetalle() {
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        ListView lista = seccion(panel, R.id.nav_gente_cerca).getView().findViewById(R.id.listUsuarios);
        esperar(() -> lista.getAdapter() != null);
        // The demo worker (id 1) is left out, and so is the worker in Sevilla, beyond 10 km
        String[] cercanos = {"María Fernández Ruiz", "José Martín Gómez", "Lucía Sánchez Moreno"};
        // Only the three nearby workers are listed, in this order.
        assertEquals(cercanos.length, lista.getAdapter().getCount());
        for (int i = 0; i < cercanos.length; i++) {
            assertEquals(cercanos[i], ((User) lista.getAdapter().getItem(i)).getFullName());
        }
        // Row 1 is José Martín Gómez; his detail screen shows his name and phone.
        shadowOf(lista).performItemClick(1);
        GenteCercaDetalleActivity detalle = siguiente(panel, GenteCercaDetalleActivity.class);
        assertEquals("José Martín Gómez", ((TextView) detalle.findViewById(R.id.textViewNombreGenteCerca)).getText().toString());
        assertEquals("600333444", ((TextView) detalle.findViewById(R.id.textViewTelefonoGenteCerca)).getText().toString());
    }

    @Test
    public void guiaMuestraElFichaje() {
        // Its pairing button is followed in pulsera.PulseraTest
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        Fragment guia = seccion(panel, R.id.nav_guia);
        // The guide's button switches the dashboard to Fichaje; idling the main looper lets that
        // fragment change happen before the check.
        guia.getView().findViewById(R.id.buttonGuiaFichaje).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FichajeFragment);
        assertEquals("Fichaje", panel.getTitle().toString());
        assertFalse(panel.isFinishing());
    }
}
