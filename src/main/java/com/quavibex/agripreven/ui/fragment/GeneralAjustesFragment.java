/*
 * Shows the session user's SOS phone, inactivity time, heart-rate limits and logout timeout, and
 * sends edited values to the server. onViewCreated runs retrofitInit, which loads the service and
 * the session user, before prepararElementos fills the fields from that user's parameter and wires
 * the save button to guardar. guardar parses and checks the input, copies it into the current
 * session user's parameter and sends the full set of settings through actualizarParameter.
 */
package com.quavibex.agripreven.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.quavibex.agripreven.retrofit.model.Alert;
import com.quavibex.agripreven.retrofit.model.Parameter;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestAjustes;
import com.quavibex.agripreven.retrofit.response.ResponseParameter;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeneralAjustesFragment extends Fragment implements ComunActivity {
    private View view;
    private UpaService upaService;
    private EditText editTextPhoneSos;
    private EditText editTextMaxTime;
    private EditText editTextHeartMin;
    private EditText editTextHeartMax;
    private EditText editTextTimeSesion;
    private CustomToast toast;
    private ProgressDialog dialog;
    /**
     * Loaded in retrofitInit to fill the fields, then reloaded in guardar before editing so that
     * the save starts from the latest stored copy.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_general_ajustes, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // retrofitInit must run first, because prepararElementos reads user to fill the fields.
        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        UpaClient upaClient = UpaClient.getInstance();
        upaService = upaClient.getUpaService();
        Sesion sesion = new Sesion(getContext());
        user = sesion.getUser();
    }

    @Override
    public void prepararElementos() {
        dialog = new ProgressDialog(getContext());
        editTextPhoneSos = view.findViewById(R.id.editTextPhoneSosAjustes);
        editTextPhoneSos.setText(user.getParameter().getSosPhone());
        editTextMaxTime = view.findViewById(R.id.editTextMaxTimeAjustes);
        editTextMaxTime.setText(String.valueOf(user.getParameter().getTimeInactivity()));
        editTextHeartMin = view.findViewById(R.id.editTextHeartMinAjustes);
        editTextHeartMin.setText(String.valueOf(user.getParameter().getHeartMin()));
        editTextHeartMax = view.findViewById(R.id.editTextHeartMaxAjustes);
        editTextHeartMax.setText(String.valueOf(user.getParameter().getHeartMax()));
        editTextTimeSesion = view.findViewById(R.id.editTextTimeSesionAjustes);
        editTextTimeSesion.setText(String.valueOf(user.getParameter().getLogoutTimeout()));
        toast = new CustomToast(getContext(), getLayoutInflater(), getActivity().findViewById(R.id.custom_toast));
        Button buttonGuardar = view.findViewById(R.id.buttonGuardarAjustes);
        buttonGuardar.setOnClickListener(v -> {
            guardar();
        });
    }

    /**
     * Validates the numeric fields and the heart limits, then sends all settings. The stored user
     * is saved to Sesion only after a successful response.
     */
    private void guardar() {

        // The four numeric fields must hold integer text; an empty or non-numeric one shows an
        // error on it and nothing is sent.
        Integer heartMin = leerNumero(editTextHeartMin);
        Integer heartMax = leerNumero(editTextHeartMax);
        Integer timeInactivity = leerNumero(editTextMaxTime);
        Integer logoutTimeout = leerNumero(editTextTimeSesion);
        // All four fields are parsed before this check, so every bad field gets its own error in a
        // single tap. A value past the int range, such as 3000000000, also fails to parse.
        if (heartMin == null || heartMax == null || timeInactivity == null || logoutTimeout == null) {
            return;
        }
        // The limits are inclusive: 45 and 160 pass, while 44 and 161 are rejected. Only the first
        // failing check marks a field, so a minimum of 40 with a maximum of 170 marks just the
        // minimum.
        if (heartMin < 45) {
            editTextHeartMin.setError("Las pulsaciones deben estar como mínimo en 45");
            return;
        }

        if (heartMax > 160) {
            editTextHeartMax.setError("Las pulsaciones deben estar como máximo en 160");
            return;
        }
        // The dialog is dismissed in both callbacks.
        dialog.setTitle("Guardando.");
        dialog.setMessage("Estamos guardando los datos, ten paciencia.");
        dialog.show();
        // Edits the Parameter of the session user as it is now, so other tabs' saves stay; this
        // same object is what saveUser writes on success.
        Sesion sesion = new Sesion(getContext());
        user = sesion.getUser();
        Parameter parameter = user.getParameter();
        // The alert and isSigned pass through unchanged; this screen only edits the five fields
        // set below.
        Alert alert = parameter.getAlert();

        // The SOS phone is sent exactly as typed, with no check on its content.
        parameter.setSosPhone(editTextPhoneSos.getText().toString());
        parameter.setHeartMin(heartMin);
        parameter.setHeartMax(heartMax);
        parameter.setTimeInactivity(timeInactivity);
        parameter.setLogoutTimeout(logoutTimeout);
        user.setParameter(parameter);
        RequestAjustes requestAjustes = new RequestAjustes(parameter.isSigned(), alert,parameter.getHeartMax(),parameter.getHeartMin(),parameter.getLogoutTimeout(),parameter.getShowLocation()
        ,parameter.getShowAllowNotifications(),parameter.getSosPhone(),parameter.getTimeInactivity());
        // The parameter id in the call comes from the same freshly loaded user that saveUser
        // writes.
        upaService.actualizarParameter(requestAjustes, user.getParameter().getIdParameter()).enqueue(new Callback<ResponseParameter>() {
            @Override
            public void onResponse(@NonNull Call<ResponseParameter> call, @NonNull Response<ResponseParameter> response) {
                dialog.dismiss();
                // The success message is a literal string, so this branch needs no context; the
                // error branches below call getString.
                if (response.isSuccessful()) {
                    toast.setMensaje("Los datos se han guardado correctamente");
                    sesion.saveUser(user);
                } else if (getContext() == null) {
                    // Left before the answer: nothing is shown, since getString needs a context.
                    return;
                } else {
                    // An error body is read as a ResponseParameter so its msg can be shown; when
                    // Gson yields null for an empty body, the generic message is used instead.
                    if (response.errorBody() != null) {
                        try {
                            ResponseParameter error = new Gson().fromJson(response.errorBody().charStream(), ResponseParameter.class);
                            toast.setMensaje(error != null ? error.getMsg() : getContext().getString(R.string.not_load_operation));

                        } catch (IllegalStateException | JsonParseException e) {
                            // Malformed JSON shows the parser's message.
                            toast.setMensaje(e.getMessage());
                        }
                    } else {
                        toast.setMensaje(getContext().getString(R.string.not_load_operation));
                    }
                }
                // Shown for success and for each error case handled above.
                toast.mostrar();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseParameter> call, @NonNull Throwable t) {
                // With no response, the dialog closes and, if still attached, the generic message
                // is shown; Sesion is not touched.
                dialog.dismiss();
                if (getContext() != null) {
                    toast.setMensaje(getContext().getString(R.string.not_load_operation));
                    toast.mostrar();
                }
            }
        });
    }

    /** The field's integer, or null after showing an error on the field when it holds none. */
    private Integer leerNumero(EditText editText) {
        try {
            // Parses the text as a signed decimal int. Empty text, letters, decimals such as 3.5
            // and out-of-range values all throw here and are reported on the field.
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            editText.setError("Debe ser un número");
            return null;
        }
    }
}
