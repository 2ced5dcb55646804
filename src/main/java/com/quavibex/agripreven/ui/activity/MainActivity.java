/*
 * Entry screen. It offers create-account, login and conditions buttons, and hides the first two
 * when Conexion.verificar reports no connection. If Sesion already holds a user, it skips ahead to
 * the dashboard or to the first profile step. prepararElementos runs before comprobarSesion, so
 * the layout is wired up even when the activity then finishes straight away.
 */
package com.quavibex.agripreven.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.util.Conexion;
import com.quavibex.agripreven.util.Sesion;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prepararElementos();
        comprobarSesion();
    }

    private void prepararElementos() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Button crearCuenta= (Button) findViewById(R.id.buttonCrearCuentaMain);
        // Both the create-account and login buttons finish this screen, so pressing back from
        // those screens leaves the app instead of returning here.
        crearCuenta.setOnClickListener(v -> {
            Intent intent= new Intent(getApplicationContext(), CrearCuentaActivity.class);
            startActivity(intent);
            finish();
        });
        Button login= (Button) findViewById(R.id.buttonLoginMain);
        login.setOnClickListener(v -> {
            Intent intent= new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        });

        TextView condiciones= (TextView) findViewById(R.id.textViewCondicionesMain);
        condiciones.setOnClickListener(v -> {
            Intent intent= new Intent(getApplicationContext(), CondicionesActivity.class);
            startActivity(intent);
        });

        TextView mensajeConexion = (TextView) findViewById(R.id.textViewNoConexionMain);

        // Connectivity is checked only once, in onCreate. If the connection returns later, the
        // buttons stay hidden until the activity is created again.
        if (Conexion.verificar(this)) {
            // INVISIBLE, unlike GONE, keeps each view's space, so the layout does not shift
            // between the two states.
            mensajeConexion.setVisibility(View.INVISIBLE);
            crearCuenta.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
        } else {
            mensajeConexion.setVisibility(View.VISIBLE);
            crearCuenta.setVisibility(View.INVISIBLE);
            login.setVisibility(View.INVISIBLE);
        }
    }

    private void comprobarSesion() {
        // userLogin is null when no user has been saved. In that case the screen stays as it is.
        User userLogin= new Sesion(getApplicationContext()).getUser();

        if (userLogin != null) {
            Intent intent;
            // A user without a category has not reached the dashboard yet, so they are sent to
            // Paso1Login, the same rule LoginActivity applies.
            if (userLogin.getCategory() != null) {
                intent = new Intent(getApplicationContext(), DashBoardActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), Paso1Login.class);
            }
            startActivity(intent);
            finish();
        }
    }
}
