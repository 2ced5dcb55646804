/*
 * Shows the title and subtitle of the Habito that the launching intent carries as a Serializable
 * extra.
 */
package com.quavibex.agripreven.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Habito;

/**
 * Muestra el hábito que llega en el extra "habito".
 */
public class DetallesHabitoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_habito);

        // Precondition: the starter must put a Habito under the "habito" key, because the next
        // lines dereference it without a null check.
        Habito habito = (Habito) getIntent().getSerializableExtra("habito");
        ((TextView) findViewById(R.id.textViewTituloHabito)).setText(habito.getTitulo());
        ((TextView) findViewById(R.id.textViewSubtituloHabito)).setText(habito.getSubtitulo());
    }
}
