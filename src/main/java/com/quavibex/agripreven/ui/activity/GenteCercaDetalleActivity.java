/*
 * Shows the name, phone and distance of the User that the launching intent carries as a
 * Serializable extra.
 */
package com.quavibex.agripreven.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;

/**
 * Muestra la persona cercana que llega en el extra "user".
 */
public class GenteCercaDetalleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gente_cerca_detalle);

        // Precondition: the starter must put a User under the "user" key. Its distance is shown
        // with a " km" suffix, so 1.5 becomes "1.5 km".
        User user = (User) getIntent().getSerializableExtra("user");
        ((TextView) findViewById(R.id.textViewNombreGenteCerca)).setText(user.getFullName());
        ((TextView) findViewById(R.id.textViewTelefonoGenteCerca)).setText(user.getMobile());
        ((TextView) findViewById(R.id.textViewDistanciaGenteCerca)).setText(user.getDistance() + " km");
    }
}
