/*
 * Static screen that only inflates activity_condiciones, so everything it shows comes from that
 * layout and no data is loaded.
 */
package com.quavibex.agripreven.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavibex.agripreven.R;

/**
 * Muestra las condiciones de uso.
 */
public class CondicionesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condiciones);
    }
}
