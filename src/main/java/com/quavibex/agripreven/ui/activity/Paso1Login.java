/*
 * First step of completing a profile. It loads the stored user from Sesion, collects a first name,
 * surnames and a password typed twice, writes the names into the stored user, and passes the
 * password to Paso2LoginActivity. retrofitInit makes no network call here; it only loads the
 * session, and it must run before the button can be pressed.
 */
package com.quavibex.agripreven.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.util.Sesion;

public class Paso1Login extends AppCompatActivity implements ComunActivity {
    private Sesion sesion;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso1_login);
        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        // The user object loaded here is the one the button handler changes and saves again.
        sesion = new Sesion(getBaseContext());
        this.user = sesion.getUser();
    }

    @Override
    public void prepararElementos() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        EditText nombre = (EditText) findViewById(R.id.editTextNombrePaso1);
        EditText apellidos = (EditText) findViewById(R.id.editTextApellidosPaso1);
        EditText password = (EditText) findViewById(R.id.editTextPasswordPaso1);
        EditText repetirPassword = (EditText) findViewById(R.id.editTextRepetirPasswordPaso1);

        Button siguiente = (Button) findViewById(R.id.buttonSiguientePaso1);
        siguiente.setOnClickListener(v -> {
            String nombreString = nombre.getText().toString();
            String apellidosString = apellidos.getText().toString();
            String passwordString = password.getText().toString();
            String repetirPasswordString = repetirPassword.getText().toString();
            Log.e("DATOS:", " nombre: " + nombreString + " apellidos: " + apellidosString);

            // The first name and both password fields are required, but the surnames may be empty.
            // If a check fails, nothing happens and no message is shown.
            if (!nombreString.equals("") && !passwordString.equals("") && !repetirPasswordString.equals("")) {
                // If the two passwords differ, the press is ignored.
                if (passwordString.equals(repetirPasswordString)) {
                    this.user.setNombre(nombreString);
                    this.user.setApellidos(apellidosString);
                    // Paso2LoginActivity reads the first name and surnames back from Sesion, so
                    // they must be saved before it starts.
                    sesion.saveUser(this.user);

                    Intent intent= new Intent(this, Paso2LoginActivity.class);
                    // The password is not stored in Sesion. It reaches Paso2LoginActivity only
                    // through this "password" extra.
                    intent.putExtra("password", passwordString);
                    // This activity is not finished, so pressing back from step 2 returns to this
                    // form.
                    startActivity(intent);
                }
            }
        });
    }
}
