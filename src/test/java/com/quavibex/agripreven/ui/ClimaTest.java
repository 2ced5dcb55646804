/*
 * Robolectric tests of the dashboard's weather section, covering three cases. With no saved place,
 * the community, province and locality spinners pick a place, and saving stores it on the
 * session's user and swaps the place form for the forecast. With a saved place, the forecast lists
 * the hours left today and pages only across the days that have data. The WeatherAdapter maps each
 * symbol to a drawable and falls back to the sun. setUp builds a fresh Sesion and user for each
 * test, and every test that opens the section saves that user before abrirClima sets up the
 * dashboard.
 */
package com.quavibex.agripreven.ui;

import static com.quavibex.agripreven.Pruebas.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavibex.agripreven.Pruebas;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.model.Weather;
import com.quavibex.agripreven.retrofit.model.Ubigeo;
import com.quavibex.agripreven.ui.activity.DashBoardActivity;
import com.quavibex.agripreven.ui.adapter.WeatherAdapter;
import com.quavibex.agripreven.util.DateUtils;
import com.quavibex.agripreven.util.Sesion;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The weather section: choosing the place, and which hours and days the forecast shows. */
@RunWith(RobolectricTestRunner.class)
public class ClimaTest {

    /**
     * Built over the Robolectric application for each test; the tests use it both to hand the user
     * to the section and to read back what the section stored.
     */
    private Sesion sesion;
    /**
     * Created for each test with category 11 and left unsaved, so each test first decides whether
     * it gets a Ubigeo.
     */
    private User user;

    @Before
    public void setUp() {
        // Runs before the Sesion and user are built, so both are created after whatever
        // environment it prepares.
        Pruebas.iniciar();
        sesion = new Sesion(RuntimeEnvironment.getApplication());
        user = Pruebas.usuario(new Category(11, 1, "Invernadero"));
    }

    /**
     * Sets up a full DashBoardActivity, lets Pruebas.seccion show the nav_clima entry, and returns
     * that fragment's root view; the user must already be saved when this runs.
     */
    private static View abrirClima() {
        DashBoardActivity panel = Robolectric.setupActivity(DashBoardActivity.class);
        return Pruebas.seccion(panel, R.id.nav_clima).getView();
    }

    /**
     * Expected day label for today plus dias: "EEEE dd" gives the weekday name followed by a
     * two-digit day of the month, and StringUtils.capitalize upper-cases only the first letter;
     * Calendar.add rolls over month ends, so dias 1 on the 31st gives a label ending in " 01".
     */
    private static String dia(int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return StringUtils.capitalize(DateUtils.dateToString(calendar.getTime(), "EEEE dd"));
    }

    @Test
    public void sinUbigeoSeEligeElLugarYSeGuarda() {
        // Saved without a Ubigeo, so the section opens on the place form rather than the forecast.
        sesion.saveUser(user);
        View clima = abrirClima();
        Spinner comunidades = clima.findViewById(R.id.spn_automata_community);
        Spinner provincias = clima.findViewById(R.id.spn_province);
        Spinner localidades = clima.findViewById(R.id.spn_locality);
        // The spinner selections are read only after Pruebas.calma, because the section fills them
        // in after it opens; the first community and province are expected to be preselected.
        Pruebas.calma();
        assertEquals("Andalucía", comunidades.getSelectedItem().toString());
        assertEquals("Almería", provincias.getSelectedItem().toString());
        // Index 1 is the second locality, which is why localidad_id 2 is expected below.
        localidades.setSelection(1);
        // Idling the main looper lets the selection reach the section before save is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        clima.findViewById(R.id.btn_save).performClick();
        // The save finishes asynchronously, so the test waits until the stored user carries a
        // Ubigeo before reading it.
        esperar(() -> sesion.getUser().getUbigeo() != null);
        Ubigeo ubigeo = sesion.getUser().getUbigeo();
        // User id, community, province, locality and municipal code are compared as one list, so a
        // failure shows every field at once.
        assertEquals(Arrays.asList(1, 1, 4, 2, "04079"), Arrays.asList(ubigeo.getUser_id(),
                ubigeo.getComunidad_autonoma_id(), ubigeo.getProvincia_id(), ubigeo.getLocalidad_id(), ubigeo.getCprocmun()));
        assertEquals(View.GONE, clima.findViewById(R.id.group_ubigeo).getVisibility());
        assertEquals(View.VISIBLE, clima.findViewById(R.id.group_weather).getVisibility());
    }

    @Test
    public void elPronosticoMuestraLasHorasQueQuedanYLosDiasConDatos() {
        // A saved place with code "04902" makes the section skip the form and load the forecast at
        // once.
        user.setUbigeo(new Ubigeo(1, 1, 4, 1, 4902, 4700, "04902"));
        sesion.saveUser(user);
        View clima = abrirClima();
        RecyclerView horas = clima.findViewById(R.id.rcv_weather);
        TextView txtDia = clima.findViewById(R.id.txt_day);
        // Hours still to come today, counted from the current hour: at 14:xx this is 23 − 14 = 9
        // rows, and at 23:xx it is 0.
        int quedan = 23 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // After 23:00 nothing is left of today, and the load itself shows the toast
        esperar(() -> quedan > 0 ? horas.getAdapter().getItemCount() == quedan : Pruebas.toast() != null);
        assertEquals(dia(0), txtDia.getText().toString());

        // Yesterday has no data: the toast names it and today stays
        clima.findViewById(R.id.btn_prev).performClick();
        // Yesterday is found by subtracting one day of milliseconds, and the message uses the
        // uncapitalized "EEEE dd" form, unlike the day label.
        assertEquals("No hay datos para el " + DateUtils.dateToString(
                new Date(System.currentTimeMillis() - android.text.format.DateUtils.DAY_IN_MILLIS), "EEEE dd"), Pruebas.toast());
        assertEquals(dia(0), txtDia.getText().toString());

        clima.findViewById(R.id.btn_next).performClick();
        clima.findViewById(R.id.btn_next).performClick();
        // Two presses of next reach the day after tomorrow, which has a full 24 hourly rows.
        assertEquals(dia(2), txtDia.getText().toString());
        assertEquals(24, horas.getAdapter().getItemCount());
        clima.findViewById(R.id.btn_next).performClick();
        // A third press of next leaves the label on day 2, so paging stops at the last day with
        // data.
        assertEquals(dia(2), txtDia.getText().toString());
        clima.findViewById(R.id.btn_prev).performClick();
        assertEquals(dia(1), txtDia.getText().toString());
        assertEquals(24, horas.getAdapter().getItemCount());
    }

    @Test
    public void cadaSimboloTieneSuDibujoYLosDesconocidosElSol() {
        // The adapter is built on its own, outside the section, so binding can be checked one
        // position at a time.
        WeatherAdapter adapter = new WeatherAdapter(RuntimeEnvironment.getApplication());
        // The two arrays are parallel; "luna" maps to luna_m, and "granizo" has no drawable of its
        // own, so it expects R.drawable.sol.
        String[] simbolos = {"lluvia", "luna", "nube_gris_luna_m", "granizo"};
        int[] dibujos = {R.drawable.lluvia, R.drawable.luna_m, R.drawable.nube_gris_luna_m, R.drawable.sol};
        Weather[] weathers = new Weather[simbolos.length];
        for (int i = 0; i < simbolos.length; i++) {
            // Only the code, place name, symbol, the value "20" and the date are set; every other
            // field is null.
            weathers[i] = new Weather("04902", "El Ejido", null, null, simbolos[i], "20", null, null, null, null,
                    null, new Date(), null, null, null, null, null, null);
        }
        adapter.setWeathers(Arrays.asList(weathers));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < simbolos.length; i++) {
            WeatherAdapter.Viewholder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            android.widget.ImageView imagen = holder.itemView.findViewById(R.id.img_symbol);
            // The symbol is the assertion message, so a failure names it; the resource the
            // drawable was created from is what gets compared.
            assertEquals(simbolos[i], dibujos[i], shadowOf(imagen.getDrawable()).getCreatedFromResId());
        }
    }
}
