/*
 * Last step of completing a profile. It fills one spinner with top-level categories, and each
 * parent choice loads that parent's children into a second spinner. The chosen child, two phone
 * numbers, the names stored in Sesion and the "password" extra are sent to saveDataUser. On
 * success, the user is saved with its category and DashBoardActivity opens. cargarCategorias and
 * its callback share flagCategoryParent to decide which spinner a response fills.
 */
package com.quavibex.agripreven.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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
import com.quavibex.agripreven.retrofit.request.RequestUser;
import com.quavibex.agripreven.retrofit.response.ResponseCategory;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Paso2LoginActivity extends AppCompatActivity implements ComunActivity {
    EditText editTextTelefono;
    EditText editTextTelefonoSOS;
    private UpaService upaService;
    private CustomToast toast;
    private Spinner spinnerCategoriasPadre, spinnerCategoriasHijo;
    /**
     * Set when a request is issued and read when its response arrives. It therefore reflects the
     * most recently issued request, not the request that produced the response.
     */
    private boolean flagCategoryParent = true;
    /**
     * Stays null until a child category is picked, and guardar sends nothing while it is null.
     */
    private Category categoriaSeleccionada = null;
    /**
     * Each list feeds its spinner's adapter, so a spinner position indexes the matching list
     * directly.
     */
    List<Category> listCategories, listSubcategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paso2_login);
        retrofitInit();
        prepararElementos();
        // An id of 0 asks for the top-level categories.
        cargarCategorias(0);
    }

    @Override
    public void retrofitInit() {
        this.upaService = UpaClient.getInstance().getUpaService();
    }

    @Override
    public void prepararElementos() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        toast = new CustomToast(this, getLayoutInflater(), (ViewGroup) findViewById(R.id.custom_toast));
        editTextTelefono = (EditText) findViewById(R.id.editTextTelefonoPaso2);
        editTextTelefonoSOS = (EditText) findViewById(R.id.editTextTelefonoSOSPaso2);
        Button guardar = (Button) findViewById(R.id.buttonGuardarPaso2);
        guardar.setOnClickListener(v -> guardar());
        spinnerCategoriasPadre = (Spinner) findViewById(R.id.spinnerCategoriasPaso2);

        spinnerCategoriasPadre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Setting an adapter selects position 0 and fires this listener, so the first
                // parent's children load without user action.
                Category category = listCategories.get(position);
                cargarCategorias(category.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerCategoriasHijo = (Spinner) findViewById(R.id.spinnerActividadesPaso2);
        spinnerCategoriasHijo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                categoriaSeleccionada = listSubcategories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void cargarCategorias(int idCategory) {
        Call<ResponseCategory> responseCategoryCall;
        // 0 means the top level; any other id fetches the children of that category.
        if (idCategory == 0) {
            responseCategoryCall = upaService.getCategorysParent();
            flagCategoryParent = true;
        } else {
            responseCategoryCall = upaService.getCategorysChildren(idCategory);
            flagCategoryParent = false;
        }

        responseCategoryCall.enqueue(new Callback<ResponseCategory>() {
            @Override
            public void onResponse(Call<ResponseCategory> call, Response<ResponseCategory> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (flagCategoryParent) {
                            listCategories = response.body().getData().getCategories();
                            rellenarSpinner(spinnerCategoriasPadre, listCategories);
                        } else {
                            listSubcategories = response.body().getData().getCategories();
                            // A child of the previous parent no longer counts; the new list's
                            // selection sets it again.
                            categoriaSeleccionada = null;
                            rellenarSpinner(spinnerCategoriasHijo, listSubcategories);
                        }

                    }
                } else {
                    if (response.errorBody() != null) {
                        Gson gson = new Gson();
                        try {
                            ResponseCategory responseCategory = gson.fromJson(response.errorBody().charStream(), ResponseCategory.class);
                            toast.setMensaje(responseCategory != null ? responseCategory.getMsg() : getString(R.string.not_load_operation));
                        } catch (IllegalStateException | JsonParseException e) {
                            toast.setMensaje(e.getMessage());
                        }
                    } else {
                        toast.setMensaje(getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseCategory> call, Throwable t) {
                // A failure shows the generic not_load_operation text, not the exception's
                // message.
                toast.setMensaje(getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }

    private void rellenarSpinner(Spinner spinner, List<Category> data) {
        // The raw ArrayAdapter fills each row from the Category's toString.
        ArrayAdapter<Category> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, data);
        spinner.setAdapter(adapter);
    }

    private void guardar() {
        String telefono = editTextTelefono.getText().toString();
        String telefonoSOS = editTextTelefonoSOS.getText().toString();
        // The dialog opens before the input is checked, and the else branch at the end closes it
        // when nothing is sent.
        ProgressDialog progressDialog = ProgressDialog.show(this, "", "Estamos guardando tus datos. Ten paciencia...");

        // A child category and a mobile number are required. The SOS number may be empty.
        if (categoriaSeleccionada != null && !telefono.equals("")) {

            // The user from Sesion carries the first name and surnames that Paso1Login saved.
            User user = new Sesion(this).getUser();
            user.setMobile(telefono);
            user.getParameter().setSosPhone(telefonoSOS);
            // These changes stay in this local object. They reach Sesion only on success, and from
            // then on MainActivity sends the user straight to the dashboard.
            user.setCategory(categoriaSeleccionada);

            Bundle bundle = getIntent().getExtras();

            RequestUser requestUser = new RequestUser();
            requestUser.setNombre(user.getNombre());
            requestUser.setApellidos(user.getApellidos());
            requestUser.setMobile(user.getMobile());
            requestUser.setParameter(user.getParameter());

            // The password is set only when the activity was started with extras, as Paso1Login
            // does.
            if (bundle != null)
                requestUser.setPassword(bundle.getString("password"));

            requestUser.setCategory(categoriaSeleccionada);
            OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
            String oneSignalId = state.getSubscriptionStatus().getUserId();
            requestUser.setOne_signal_id(oneSignalId);

            upaService.saveDataUser(requestUser, user.getIdUser()).enqueue(new Callback<ResponseUser>() {
                @Override
                public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                    if (response.isSuccessful()) {
                        // The success text is shown by the shared mostrar call below, after the
                        // dashboard has been started.
                        toast.setMensaje("Guardado con éxito");
                        Sesion sesion= new Sesion(getBaseContext());
                        sesion.saveUser(user);
                        Intent intent = new Intent(getBaseContext(), DashBoardActivity.class);
                        progressDialog.dismiss();
                        startActivity(intent);
                        finish();
                    } else {
                        if (response.errorBody() != null) {

                            Gson gson = new Gson();
                            progressDialog.dismiss();
                            try {
                                ResponseUser error = gson.fromJson(response.errorBody().charStream(), ResponseUser.class);
                                toast.setMensaje(error != null ? error.getMsg() : getString(R.string.not_load_operation));
                            } catch (IllegalStateException | JsonParseException e) {
                                toast.setMensaje(e.getMessage());
                            }

                        } else {
                            toast.setMensaje(getString(R.string.not_load_operation));
                        }
                    }
                    // Both the success and error branches of onResponse end here, so each one
                    // shows the message it set.
                    toast.mostrar();
                }

                @Override
                public void onFailure(Call<ResponseUser> call, Throwable t) {
                    progressDialog.dismiss();
                    toast.setMensaje(getString(R.string.not_load_operation));

                    toast.mostrar();
                }
            });
        } else {
            // nothing will be sent, so the dialog must not stay open
            progressDialog.dismiss();
        }
    }
}
