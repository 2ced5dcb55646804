/*
 * Signs a user in by sending the email, the password and this device's OneSignal subscription id
 * to the login endpoint. On success, the user is stored in Sesion and the app moves on: to
 * DashBoardActivity if the returned user has a category, otherwise to Paso1Login. On an HTTP
 * error, the error body is parsed with Gson as a ResponseUser, and its message is shown in a
 * CustomToast. onCreate must run retrofitInit before prepararElementos so that upaService is set
 * before the login button can be pressed.
 */
package com.quavibex.agripreven.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestLogin;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements ComunActivity {
    private EditText editTextEmail;
    private EditText editTextPassword;
    private UpaService upaService;
    private CustomToast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        // Uses the single UpaService held by the UpaClient instance.
        upaService= UpaClient.getInstance().getUpaService();
    }

    @Override
    public void prepararElementos() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Button volver= (Button) findViewById(R.id.buttonVolverRecuperar);
        // This activity is finished so that pressing back from MainActivity does not return to the
        // login form.
        volver.setOnClickListener(v -> {
            Intent intent= new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        });

        Button entrar= (Button) findViewById(R.id.buttonResetear);
        // This button, whatever its id says, is the one that starts the login request.
        entrar.setOnClickListener(v -> login());

        Button recuperarLogin= (Button) findViewById(R.id.buttonRecuperarLogin);
        recuperarLogin.setOnClickListener(v -> {
            Intent intent= new Intent(getApplicationContext(), RecuperarActivity.class);
            startActivity(intent);
            finish();
        });

        TextView condiciones= (TextView) findViewById(R.id.textViewCondicionesLogin);
        // The activity is not finished here, so pressing back from the conditions screen returns
        // to this form.
        condiciones.setOnClickListener(v -> {
            Intent intent= new Intent(getApplicationContext(), CondicionesActivity.class);
            startActivity(intent);
        });

        editTextEmail= (EditText) findViewById(R.id.editTextEmailLogin);
        editTextPassword= (EditText) findViewById(R.id.editTextPasswordLogin);
        // The toast is built once and reused, and each message is set with setMensaje just before
        // mostrar is called.
        toast=new CustomToast(getApplicationContext(), getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast));
    }

    private void login() {
        String email= editTextEmail.getText().toString();
        String password= editTextPassword.getText().toString();

        OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
        // The id is read when the button is pressed, so the request carries whatever subscription
        // id OneSignal holds at that moment.
        String oneSignalId = state.getSubscriptionStatus().getUserId();

        // The dialog blocks the screen while the call runs. The callbacks close it on an error
        // response, on a failure, and once a body arrives.
        ProgressDialog progressDialog= ProgressDialog.show(this, "", "Estamos verificando tu email y contraseña. Ten paciencia...");

        RequestLogin requestLogin= new RequestLogin(email, password, oneSignalId);
        upaService.login(requestLogin).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                // isSuccessful covers HTTP status codes 200 to 299. Any other code goes to the
                // error branch.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        progressDialog.dismiss();
                        User user= response.body().getData().getUser();
                        Category category = user.getCategory();
                        Intent intent;
                        Sesion sesion= new Sesion(getBaseContext());
                        // A null category means Paso1Login comes next.
                        // MainActivity.comprobarSesion uses the same rule for a user already
                        // stored in Sesion.
                        if (category != null) {
                            intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                        } else {
                            intent = new Intent(getApplicationContext(), Paso1Login.class);
                        }
                        startActivity(intent);
                        // The saved user is what MainActivity finds on a later launch, so that
                        // launch skips the login screen.
                        sesion.saveUser(user);
                        finish();
                    }
                } else {
                    progressDialog.dismiss();
                    if (response.errorBody() != null) {
                        //manejo del error
                        Gson gson = new Gson();
                        // The error body is read as a ResponseUser so that its msg can be shown to
                        // the user; an empty body reads as null, and a body that is not JSON
                        // throws.
                        try {
                            // charStream can be read only once, so the error body must not be read
                            // again after this line.
                            ResponseUser error = gson.fromJson(response.errorBody().charStream(), ResponseUser.class);
                            toast.setMensaje(error != null ? error.getMsg() : getString(R.string.not_load_operation));
                        } catch (JsonParseException e) {
                            toast.setMensaje(e.getMessage());
                        }
                    } else {
                        toast.setMensaje(getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                progressDialog.dismiss();
                // Retrofit calls onFailure when the request cannot complete, for example on a
                // network error. The exception's own message is shown.
                toast.setMensaje(t.getMessage());
                toast.mostrar();
            }
        });
    }
}
