/*
 * Shows the session user's profile data in a form and saves the edits. Once the view exists it
 * reads the stored user, gets the service, then fills the fields from that user and wires the save
 * button. Saving copies the form into a fresh read of the session user and sends it. On success it
 * stores that user and refreshes the name in the navigation drawer header. Errors go through a
 * toast.
 */
package com.quavibex.agripreven.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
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

import timber.log.Timber;

public class PerfilDatosUsuarioFragment extends Fragment implements ComunActivity {

    private UpaService upaService;
    private ProgressDialog dialog;
    /**
     * Despite the mixed names, all five are held as TextView; guardar reads back every one except
     * the email.
     */
    private TextView textViewEmail, textViewNombre, textViewApellidos, editTextNacimientoForm, textViewTelefono;
    private CustomToast toast;
    private User user;
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_perfil_datos_usuario, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // The user must be loaded before prepararElementos, which fills every field from it.
        getDatosSesion();
        retrofitInit();
        prepararElementos();
    }

    private void getDatosSesion() {
        user = new Sesion(getContext()).getUser();
        // Logs the stored user id at warning level through Timber.
        Timber.w("USER_ID %d", user.getIdUser());
    }

    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
    }


    @Override
    public void prepararElementos() {
        dialog = new ProgressDialog(getContext());

        textViewEmail = view.findViewById(R.id.textViewEmailForm);
        // The email is shown but never read back, so this form does not send it.
        textViewEmail.setText(user.getEmail());
        //Edittext del nombre
        textViewNombre = view.findViewById(R.id.editTextNombreForm);
        textViewNombre.setText(user.getNombre());
        //Edittext de los apellidos
        textViewApellidos = view.findViewById(R.id.editTextApellidosForm);
        textViewApellidos.setText(user.getApellidos());
        //Edittext de la fecha de nacimiento
        editTextNacimientoForm = view.findViewById(R.id.editTextNacimientoForm);
        // The birthday is shown as the stored text and sent back as typed, with no format check
        // here.
        editTextNacimientoForm.setText(user.getBirthday());
        //Edittext del telefono
        textViewTelefono = view.findViewById(R.id.editTextTelefonoForm);
        textViewTelefono.setText(user.getMobile());

        // Toast
        toast = new CustomToast(getContext(), getLayoutInflater(),
                getActivity().findViewById(R.id.custom_toast));

        //Boton para guardar los datos.
        view.findViewById(R.id.buttonGuardarDatosForm).setOnClickListener(view -> guardar());
    }

    private void guardar() {
        dialog.setTitle("Guardando.");
        dialog.setMessage("Estamos guardando los datos, ten paciencia.");
        dialog.show();

        // The form values are copied into the session user as it is now, so the request, the saved
        // session and the header all use the edited data, and other tabs' saves stay.
        Sesion sesion = new Sesion(getContext());
        user = sesion.getUser();
        user.setApellidos(textViewApellidos.getText().toString());
        user.setNombre(textViewNombre.getText().toString());
        user.setBirthday(editTextNacimientoForm.getText().toString());
        user.setMobile(textViewTelefono.getText().toString());

        RequestUser requestUser = new RequestUser();
        requestUser.setNombre(user.getNombre());
        requestUser.setApellidos(user.getApellidos());
        // Unlike the category save, this request carries the birthday and sets no category.
        requestUser.setBirthday(user.getBirthday());
        requestUser.setMobile(user.getMobile());
        // Age is not a form field; it is sent as the stored value's text, for example 34 becomes
        // "34".
        requestUser.setAge(String.valueOf(user.getAge()));
        requestUser.setParameter(user.getParameter());

        upaService.saveDataUser(requestUser, user.getIdUser()).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    toast.setMensaje("Guardado con éxito");

                    // The session is saved before the header refresh, and both use the same
                    // updated user; the header is left when the user has left the screen.
                    sesion.saveUser(user);

                    if (getActivity() != null) {
                        actualizarHeader(user);
                    }

                } else if (getContext() == null) {
                    // Left before the answer: nothing is shown, since getString needs a context.
                    return;
                } else if (response.errorBody() != null) {

                    Gson gson = new Gson();
                    try {
                        ResponseUser responseUser = gson.fromJson(response.errorBody().charStream(), ResponseUser.class);
                        toast.setMensaje(responseUser != null ? responseUser.getMsg() : getString(R.string.not_load_operation));
                    } catch (IllegalStateException | JsonParseException ex) {
                        toast.setMensaje(ex.getMessage());
                    }
                } else {
                    toast.setMensaje(getString(R.string.not_load_operation));
                }
                toast.mostrar();
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                dialog.dismiss();
                // Shown only while attached, for the same reason as in the error path.
                if (getContext() != null) {
                    toast.setMensaje(getString(R.string.not_load_operation));
                    toast.mostrar();
                }
            }
        });
    }

    private void actualizarHeader(User user) {
        // Needs an attached activity with a NavigationView of id nav_view; the name sits in its
        // first header view.
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        View hView = navigationView.getHeaderView(0);
        TextView nav_user = hView.findViewById(R.id.textViewNombreUsuarioLateral);
        // Shows the getFullName text of the user just saved.
        nav_user.setText(user.getFullName());

    }


}
