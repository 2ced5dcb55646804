/*
 * Shows the third-step layout with the action bar hidden; nothing else happens on this screen.
 */
package com.quavibex.agripreven.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavibex.agripreven.R;

public class Paso3LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso3_login);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
}
