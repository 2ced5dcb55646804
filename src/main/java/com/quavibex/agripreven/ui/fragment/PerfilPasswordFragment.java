/*
 * Lets the user set a new password by typing it twice, and sends it to the server along with the
 * other profile fields of the session user. guardar first requires both fields to be filled, then
 * requires them to match. Only then does it build the request and post it through saveDataUser
 * with the user's id. retrofitInit must run before any click, since it creates the service, user
 * and toast that guardar uses. Results appear in a CustomToast, and nothing is shown once the
 * fragment has lost its context.
 */
package com.quavibex.agripreven.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestUser;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerfilPasswordFragment extends Fragment implements ComunActivity {

    private UpaService upaService;
    /**
     * Read in retrofitInit, but guardar reloads it from the session before each request, so the
     * request carries what the session holds at that moment.
     */
    private User user;

    private EditText editTextPassword;
    private EditText editTextRepeatPassword;
    private View view;
    private CustomToast toast;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perfil_password,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
        user  = new Sesion(getContext()).getUser();
        // The toast is drawn with the activity's custom_toast view, so it is built while the
        // fragment is attached to its activity.
        toast = new CustomToast(getContext(),
                getLayoutInflater(),
                getActivity().findViewById(R.id.custom_toast));
    }

    @Override
    public void prepararElementos() {
        editTextPassword = (EditText) view.findViewById(R.id.editTextPasswordForm);
        editTextRepeatPassword = (EditText) view.findViewById(R.id.editTextRepeatPasswordForm);
        Button button = (Button) view.findViewById(R.id.buttonGuardarPassword);
        button.setOnClickListener(v-> guardar());
    }

    private void guardar() {
        // Any empty field stops here, and the error always goes on the first field. For example,
        // "abc" in the first field and nothing in the second still marks the first field.
        if (editTextPassword.getText().toString().equals("") || editTextRepeatPassword.getText().toString().equals("")) {
            editTextPassword.setError("Se deben cubrir ambos campos");
        } else {
            // On a mismatch both fields are cleared so the user types them again. For example,
            // "abc" and "abd" leave two empty fields and an error on the first.
            if (!editTextPassword.getText().toString().equals(editTextRepeatPassword.getText().toString())) {
                editTextPassword.setText("");
                editTextRepeatPassword.setText("");
                editTextPassword.setError("Ambas contrase\u00f1as deben de coincidir");
            } else {
                user = new Sesion(getContext()).getUser();
                RequestUser requestUser = new RequestUser();
                // The password is taken from the first field, which equals the second at this
                // point. Unlike the photo screen, no img is set on this request.
                requestUser.setPassword(editTextPassword.getText().toString());
                requestUser.setNombre(user.getNombre());
                requestUser.setApellidos(user.getApellidos());
                requestUser.setMobile(user.getMobile());
                requestUser.setAge(String.valueOf(user.getAge()));
                requestUser.setParameter(user.getParameter());
                Call<ResponseUser> saveCall = upaService.saveDataUser(requestUser, user.getIdUser());
                Log.e("savePassowrd", "beginning");
                // The answer may come after the fragment is detached. Both callbacks check
                // getContext() before calling getString, which needs an attached fragment.
                saveCall.enqueue(new Callback<ResponseUser>() {
                    @Override
                    public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                        // Nothing is shown when detached, since getString needs a context.
                        if (getContext() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            toast.setMensaje(getString(R.string.ok_save));
                        } else {
                            if (response.errorBody() != null) {
                                Gson gson = new Gson();
                                try {
                                    // The error body is read as a ResponseUser to show its msg; an
                                    // empty body reads as null, and if Gson throws, its message is
                                    // shown instead.
                                    ResponseUser data = gson.fromJson(response.errorBody().charStream(), ResponseUser.class);
                                    toast.setMensaje(data != null ? data.getMsg() : getString(R.string.not_load_operation));
                                } catch (IllegalStateException | JsonParseException e) {
                                    toast.setMensaje(e.getMessage());
                                }
                            } else {
                                toast.setMensaje(getString(R.string.not_load_operation));
                            }

                        }
                        // Reached on success and on every error path, so each answer that arrives
                        // while attached shows one toast.
                        toast.mostrar();
                    }

                    @Override
                    public void onFailure(Call<ResponseUser> call, Throwable t) {
                        // A failure that arrives after detaching is dropped without a message.
                        if (getContext() != null) {
                            toast.setMensaje(getString(R.string.not_load_operation));
                            toast.mostrar();
                        }
                    }
                });
            }
        }
    }
}
