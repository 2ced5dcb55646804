/*
 * Confirms a sign-up pin with the server and opens the next screen for the user it returns.
 * onCreate first fetches the shared service, then wires the buttons and reads the email passed in
 * the launching Intent, announcing it in a custom toast. Confirming sends that email with the
 * typed pin through register. When the reply carries a user, it is stored in Sesion and routed to
 * the dashboard or to the first setup step, depending on whether it has a category. Error replies
 * and failures only show a message through the same toast.
 */
package com.quavibex.agripreven.ui.activity;

import android.app.ProgressDialog;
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
import com.quavibex.agripreven.retrofit.request.RequestPin;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinActivity extends AppCompatActivity implements ComunActivity, View.OnClickListener {

    private UpaService upaService;

    private EditText editTextPin;

    /**
     * Stays null when the activity is started without extras, and is then sent as null inside the
     * pin request.
     */
    private String email;
    private CustomToast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        // Runs before the views get listeners, so upaService is set before any click can reach
        // enviarPin.
        retrofitInit();
        prepararElementos();
    }

    /**
     * Mediante el patrón Singleton hago una instancia de conexion con upa
     **/
    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
    }

    /**
     * Elimino la barra superior, cojo los componentes del layout y establezco escuchas.
     **/
    @Override
    public void prepararElementos() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Botús pulsados
        Button volver = findViewById(R.id.buttonVolverPin);
        Button confirmar = findViewById(R.id.buttonConfirmarPin);
        TextView condiciones = findViewById(R.id.textViewCondicionesPin);
        volver.setOnClickListener(this);
        confirmar.setOnClickListener(this);
        condiciones.setOnClickListener(this);

        // EditText
        editTextPin = findViewById(R.id.editTextPin);

        Bundle b = getIntent().getExtras();
        // Built before the extras check, so later error messages have a toast even when no email
        // was passed.
        toast = new CustomToast(getApplicationContext(), getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast));

        if (b != null) {
            email = b.getString("email");
            // The message is the verification text, the email and the mailbox hint, joined with
            // single spaces.
            String msg = getString(R.string.send_email_verification) + " " + email + " " + getString(R.string.see_mailbox);

            toast.setMensaje(msg);
            toast.mostrar();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.buttonVolverPin:

                // Back starts MainActivity and closes this screen, so the pin screen does not stay
                // on the back stack.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();

                break;

            case R.id.buttonConfirmarPin:

                enviarPin();

                break;

            case R.id.textViewCondicionesPin:

                // Opened on top without finish, so pressing back returns to the pin entry.
                startActivity(new Intent(getApplicationContext(), CondicionesActivity.class));

                break;
        }
    }

    private void enviarPin() {

        String pin = editTextPin.getText().toString();

        // An empty field does nothing at all: no request, no dialog and no message.
        if (!pin.isEmpty()) {

            // Shown before the call; it is dismissed when a user comes back, on an error reply or
            // on a failure.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Estamos verificando tu pin. Ten paciencia...");

            // The pin travels as an int, so leading zeros are lost: typing 0123 sends 123.
            int pinInt = Integer.parseInt(pin);

            RequestPin p = new RequestPin(email, pinInt);

            // enqueue returns at once, and Retrofit on Android runs the callback on the main
            // thread, which is why it can touch views and start activities directly.
            upaService.register(p).enqueue(new Callback<ResponseUser>() {

                @Override
                public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {

                    if (response.isSuccessful()) {

                        // El servidor ha encontrado el usuario
                        if (response.body() != null) {

                            progressDialog.dismiss();

                            User u = response.body().getData().getUser();

                            // Saved before the next activity starts so that screen can read the
                            // logged-in user from the session.
                            Sesion s = new Sesion(getBaseContext());
                            s.saveUser(u);
                            Intent intent;

                            /***
                             * Tengo que ver si es la primera vez que se ha logueado.
                             * Si es la primera vez, no tendra categoras asociadas ya que no
                             * ha elegido ninguna.
                             */
                            if (u.getCategory() != null) {

                                intent = new Intent(getApplicationContext(), DashBoardActivity.class);

                            } else {

                                intent = new Intent(getApplicationContext(), Paso1Login.class);
                            }

                            startActivity(intent);
                            // Finishing here keeps back from returning to the pin screen after a
                            // successful confirmation.
                            finish();
                        }

                    } else {  // El servidor no ha encontrado al usuario

                        progressDialog.dismiss();

                        // El servidor ha enviado un msg y lo recojo
                        if (response.errorBody() != null) {

                            Gson g = new Gson();
                            // The error body is parsed with the same ResponseUser shape to read
                            // the server's message; an empty body reads as null, and a body that
                            // is not JSON throws.
                            try {
                                ResponseUser responseUser = g.fromJson(response.errorBody().charStream(), ResponseUser.class);

                                toast.setMensaje(responseUser != null ? responseUser.getMsg() : getString(R.string.not_load_operation));
                            } catch (JsonParseException e) {
                                // The parser's own exception text becomes the toast message.
                                toast.setMensaje(e.getMessage());
                            }

                            // El servidor no me ha enviado nada ¿Error de conexión? y recojo un mensaje generico
                        } else {

                            String msgError = getString(R.string.not_load_operation);
                            toast.setMensaje(msgError);
                        }

                        toast.mostrar();
                    }
                }

                @Override
                public void onFailure(Call<ResponseUser> call, Throwable t) {

                    // Reached when no HTTP reply arrived at all, for example on a network error,
                    // and only a generic message is shown.
                    progressDialog.dismiss();

                    String msgError = getString(R.string.not_load_operation);

                    toast.setMensaje(msgError);
                    toast.mostrar();
                }
            });
        }
    }
}
