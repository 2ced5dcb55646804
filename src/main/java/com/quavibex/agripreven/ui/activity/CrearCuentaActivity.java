/*
 * Registers a user by email. onCreate first obtains the shared UpaService and then wires the two
 * buttons and the toast. The create button posts the typed email as a RequestAccount. On a 2xx
 * reply, control passes to PinActivity with the email and this screen closes. On any other reply,
 * the error body is parsed as a ResponseUser so that its msg can be shown in the CustomToast, with
 * not_load_operation as the fallback text.
 */
package com.quavibex.agripreven.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.request.RequestAccount;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen to create an account with an email. The server mails a PIN and PinActivity opens with
 * the email so the user can enter it.
 */
public class CrearCuentaActivity extends AppCompatActivity implements ComunActivity, View.OnClickListener {

    /**
     * Set in retrofitInit, which onCreate calls before any click can reach crearCuenta, so it is
     * non-null by the time a request is sent.
     */
    private UpaService upaService;

    private EditText editTextEmail;

    /**
     * Built once in prepararElementos and reused: each failure path sets its message and then
     * calls mostrar.
     */
    private CustomToast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_cuenta);

        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
    }

    @Override
    public void prepararElementos() {
        // The action bar can be absent depending on the theme, so it is checked before hiding it
        // to avoid a null dereference.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        Button volver = findViewById(R.id.buttonVolverCrearCuenta);
        Button crear = findViewById(R.id.buttonCrearCuenta);
        volver.setOnClickListener(this);
        crear.setOnClickListener(this);

        editTextEmail = findViewById(R.id.editTextEmailCrearCuenta);

        toast = new CustomToast(getApplicationContext(), getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast));
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons registered above use this listener, so any id other than the back
        // button means the create button.
        if (view.getId() == R.id.buttonVolverCrearCuenta) {
            // Going back opens MainActivity explicitly and then finishes this screen, so the back
            // stack keeps only one of the two screens.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        } else {
            crearCuenta();
        }
    }

    private void crearCuenta() {
        // The email is sent exactly as typed, with no trimming or format check, so an empty field
        // still produces a request and the server decides whether it is valid.
        String email = editTextEmail.getText().toString();

        upaService.responseAccount(new RequestAccount(email)).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                if (response.isSuccessful()) {
                    // El servidor ha creado la cuenta y ha enviado el PIN
                    Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                    // PinActivity receives the address under the "email" key, which is the only
                    // state passed on, because this activity finishes right after.
                    intent.putExtra("email", email);
                    startActivity(intent);
                    finish();
                } else {
                    if (response.errorBody() != null) {
                        try {
                            // A failed reply carries its JSON in errorBody, not in body, so it is
                            // parsed by hand into the same ResponseUser shape to reach msg.
                            ResponseUser responseUser = new Gson().fromJson(response.errorBody().charStream(), ResponseUser.class);
                            // Gson returns null for an empty error body; in that case, as when the
                            // server omits the text, the generic not_load_operation string is
                            // used.
                            toast.setMensaje(responseUser != null ? responseUser.getMsg() : getString(R.string.not_load_operation));
                        } catch (JsonParseException e) {
                            // Malformed JSON shows the parser's own exception message instead of
                            // the server's text.
                            toast.setMensaje(e.getMessage());
                        }
                    } else {
                        toast.setMensaje(getString(R.string.not_load_operation));
                    }
                    // Every non-2xx branch above only sets the message, so this single call shows
                    // it whichever way the text was chosen.
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                // Transport failures such as no connection or a timeout get no detail, only the
                // generic string.
                toast.setMensaje(getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }
}
