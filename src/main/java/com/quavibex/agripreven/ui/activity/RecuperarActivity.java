/*
 * Asks the server to reset the pin for a typed email and moves to the pin screen on success.
 * onCreate takes the shared service, then wires the back, reset and conditions controls. Reset
 * sends the email through responseAccount; when the reply has a user, its email and id are passed
 * to PinActivity, which reads the email to announce and confirm the new pin. Error replies and
 * failures are shown through a custom toast, and after a reset the screen stays open in every
 * case.
 */
package com.quavibex.agripreven.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestAccount;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecuperarActivity extends AppCompatActivity implements ComunActivity, View.OnClickListener {

    private UpaService upaService;

    private EditText editTextEmail;

    private CustomToast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar);

        retrofitInit();
        prepararElementos();
    }

    /** Mediante el patrón Singleton hago una instancia de conexion con upa **/
    @Override
    public void retrofitInit() {
        // Called before prepararElementos so upaService exists before the reset button can be
        // pressed.
        upaService = UpaClient.getInstance().getUpaService();
    }

    /** Elimino la barra superior, cojo los componentes del layout y establezco escuchas. **/
    @Override
    public void prepararElementos() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Botús pulsados
        Button volver = findViewById(R.id.buttonVolverRecuperar);
        Button resetear = findViewById(R.id.buttonResetear);
        TextView condiciones = findViewById(R.id.textViewCondicionesRecuperar);
        volver.setOnClickListener(this);
        resetear.setOnClickListener(this);
        condiciones.setOnClickListener(this);

        // EditText
        editTextEmail = findViewById(R.id.editTextEmailRecuperar);

        // Created once here and reused for every error message from the callbacks.
        toast = new CustomToast(getApplicationContext(), getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.buttonVolverRecuperar:

                // Back goes to LoginActivity and finishes this screen.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();

                break;

            case R.id.buttonResetear:

                resetearPin();

                break;

            case R.id.textViewCondicionesRecuperar:

                // Opened on top without finish, so back returns here.
                startActivity(new Intent(getApplicationContext(), CondicionesActivity.class));

                break;
        }
    }

    private void resetearPin() {

        // The email is sent as typed, with no check that it is non-empty.
        String email = editTextEmail.getText().toString();

        // The second argument is always true on this screen.
        RequestAccount r = new RequestAccount(email, true);

        upaService.responseAccount(r).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {

                if (response.isSuccessful()) {

                    // El servidor ha encontrado el usuario
                    if (response.body() != null) {

                        // Without data the pin screen still opens, but with no extras, so it shows
                        // no email toast and its email stays null.
                        Intent intent = new Intent(getApplicationContext(), PinActivity.class);

                        if (response.body().getData() != null) {

                            User u = response.body().getData().getUser();

                            intent.putExtra("email", u.getEmail());
                            intent.putExtra("id", u.getIdUser());
                        }

                        // No finish here, so back from the pin screen returns to this one.
                        startActivity(intent);
                    }

                } else {  // El servidor no ha encontrado al usuario

                    // El servidor ha enviado un msg y lo recojo
                    if (response.errorBody() != null) {

                        Gson g = new Gson();
                        // The error body is parsed as ResponseUser to read the server's message;
                        // an empty body reads as null, and a body that is not JSON throws.
                        try {
                            ResponseUser responseUser = g.fromJson(response.errorBody().charStream(), ResponseUser.class);

                            String msg = responseUser != null ? responseUser.getMsg() : getString(R.string.not_load_operation);
                            toast.setMensaje(msg);
                        } catch (JsonParseException e) {
                            // The parser's exception text is shown as the message.
                            toast.setMensaje(e.getMessage());
                        }

                    } else {  // El servidor no me ha enviado nada ¿Error de conexión? y recojo un mensaje generico

                        // A generic message is used when the error reply carries no body.
                        String msgError = getString(R.string.not_load_operation);
                        toast.setMensaje(msgError);
                    }

                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {

                // Transport failure with no HTTP reply; the same generic message is shown and
                // nothing else changes.
                String msgError = getString(R.string.not_load_operation);

                toast.setMensaje(msgError);
                toast.mostrar();
            }
        });
    }
}
