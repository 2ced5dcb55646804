/*
 * Hosts the signed-in user's main screen: a navigation drawer whose entries swap a new fragment
 * into content_frame and set the title from the menu item. onCreate wires the drawer toggle, fills
 * the header from the stored Sesion user, and shows Fichaje on a first start only. It then
 * launches BluetoothService, asks for CALL_PHONE, and shows a non-cancelable PopUp when the intent
 * carries notification_alert_fall. The logout entry clears the session and returns to MainActivity
 * instead of showing a section.
 */
package com.quavibex.agripreven.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.services.BluetoothService;
import com.quavibex.agripreven.ui.fragment.ActividadFragment;
import com.quavibex.agripreven.ui.fragment.AjustesFragment;
import com.quavibex.agripreven.ui.fragment.ClimaFragment;
import com.quavibex.agripreven.ui.fragment.FichajeFragment;
import com.quavibex.agripreven.ui.fragment.GenteCercaFragment;
import com.quavibex.agripreven.ui.fragment.GuiaUsuarioFragment;
import com.quavibex.agripreven.ui.fragment.HabitosFragment;
import com.quavibex.agripreven.ui.fragment.PerfilFragment;
import com.quavibex.agripreven.ui.fragment.PotcastsFragment;
import com.quavibex.agripreven.ui.popup.PopUp;
import com.quavibex.agripreven.util.Imagen;
import com.quavibex.agripreven.util.Permiso;
import com.quavibex.agripreven.util.ProcessMainClass;
import com.quavibex.agripreven.util.Sesion;

/**
 * Panel principal: un menú lateral cuyas entradas cambian la sección que se muestra en
 * content_frame. Fichaje es la sección de inicio.
 */
public class DashBoardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code passed to Permiso for the CALL_PHONE prompt; the result would come back under
     * this value.
     */
    private static final int REQUEST_CALL_PHONE = 100;

    private DrawerLayout drawer;
    /**
     * Kept as a field because onOptionsItemSelected must forward the home button to it to open and
     * close the drawer.
     */
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer so that its icon follows the open and closed state; the
        // two strings are its accessibility labels.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // syncState draws the hamburger icon matching the drawer's current state, once the
        // listener and the home button are in place.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        prepararHeader(navigationView);

        // After a recreation such as a rotation, the FragmentManager restores the section that was
        // shown, so the default section is added only on a first start to avoid replacing the
        // user's choice.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_fichaje);
            mostrarSeccion(new FichajeFragment(), getString(R.string.nav_home));
        }

        // La pulsera se lee desde el servicio, que debe estar arrancado antes de enlazarse a él
        new ProcessMainClass().launchService(this, BluetoothService.class);
        // La ventana de caída llama al teléfono SOS
        new Permiso(this, this, Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE,
                "Necesitamos permiso para llamar a tu contacto de emergencia si sufres una caída.");

        // Se ha abierto desde la notificación de caída de SensorEventService
        if (getIntent().getBooleanExtra("notification_alert_fall", false)) {
            PopUp pop = new PopUp();
            pop.setCancelable(false);
            pop.show(getSupportFragmentManager(), "PopUp");
        }
    }

    /**
     * The header view at index 0 shows the stored user's full name and, when present, the base64
     * photo decoded by Imagen. With no stored user the layout defaults remain.
     */
    private void prepararHeader(NavigationView navigationView) {
        User user = new Sesion(this).getUser();
        if (user != null) {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewNombreUsuarioLateral)).setText(user.getFullName());
            // A blank or whitespace-only image string means there is no photo, so the layout's
            // default picture is kept instead of decoding empty data.
            if (!user.getImg().trim().isEmpty()) {
                ImageView imageView = navigationView.getHeaderView(0).findViewById(R.id.imageViewUserLateral);
                imageView.setImageBitmap(Imagen.convertir(user.getImg()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle consumes the home or hamburger tap; any other item falls through to the
        // default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        // Each entry creates a fresh fragment, so a section's state is not kept when the user
        // leaves it and comes back.
        switch (item.getItemId()) {
            case R.id.nav_guia:
                fragment = new GuiaUsuarioFragment();
                break;
            case R.id.nav_actividad:
                fragment = new ActividadFragment();
                break;
            case R.id.nav_habitos:
                fragment = new HabitosFragment();
                break;
            case R.id.nav_podcasts:
                fragment = new PotcastsFragment();
                break;
            case R.id.nav_gente_cerca:
                fragment = new GenteCercaFragment();
                break;
            case R.id.nav_clima:
                fragment = new ClimaFragment();
                break;
            case R.id.nav_perfil:
                fragment = new PerfilFragment();
                break;
            case R.id.nav_ajustes:
                fragment = new AjustesFragment();
                break;
            // Logout empties the stored session before opening MainActivity, and it returns early
            // so that no section is swapped in and the drawer is not touched on a finishing
            // activity.
            case R.id.nav_logout:
                new Sesion(this).vaciar();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                return true;
            // nav_fichaje and any id not listed above both show the Fichaje section.
            default:
                fragment = new FichajeFragment();
                break;
        }
        // The title comes from the menu item's own label, whereas the first start uses nav_home,
        // so the two can differ for the same section.
        mostrarSeccion(fragment, item.getTitle().toString());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void mostrarSeccion(Fragment fragment, String titulo) {
        setTitle(titulo);
        // replace removes whatever fragment is in content_frame; with no addToBackStack, Back
        // leaves the activity instead of returning to the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
