package com.quavibex.agripreven.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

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

// permite visualizar y gestionar las notificaciones con las que cuenta la app
public class AlertasFragment extends Fragment implements ComunActivity {

    // capturamos la vista
    private View view;
    // variable para mostrar mensajes
    private CustomToast toast;
    // variable para el usuario
    private User user;
    // para las alertas
    private Alert alert;
    // indica si las alertas están activadas
    private Boolean alertas;
    // creamos 6 switches diferentes
    private Switch switchAlertas, switchPulsacionMax, switchPulsacionMin, switchDesmayo, switchSinPulso, switchCaida;

    private UpaService upaService;

    // variable privada para crear dialogos
    private ProgressDialog dialog;

    @Nullable
    @Override
    // inflamos el contenido en View
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alertas, null);
    }

    @Override
    //método llamado inmediatamente después de onCreateView()
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // retrofitInit must run first because prepararElementos reads user and alertas from the
        // session
        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        // permite utilizar la api de retrofit
        upaService = UpaClient.getInstance().getUpaService();
        // si el contexto es diferente de nulo
        if (getContext() != null) {
            // accedemos a la sesión guardada
            Sesion sesion = new Sesion(getContext());
            //obtenemos el usuario
            user = sesion.getUser();
            // obtenemos si las alertas están activadas
            alertas = sesion.getAlerta();
        }
    }

    @Override
    public void prepararElementos() {
        // creamos un nuevo dialogo
        dialog = new ProgressDialog(getContext());
        // obtenemos los parametros de las alertas del usuario
        alert = user.getParameter().getAlert();

        // obtenemos los elementos de vista y ajustamos su estado
        switchAlertas = view.findViewById(R.id.switchActivarAlertas);
        switchAlertas.setChecked(alertas);

        switchPulsacionMax = view.findViewById(R.id.switchPulsacionMax);
        switchPulsacionMax.setChecked(alert.getHeartMax());

        switchPulsacionMin = view.findViewById(R.id.switchPulsacionMin);
        switchPulsacionMin.setChecked(alert.getHeartMin());

        switchDesmayo = view.findViewById(R.id.switchDesmayo);
        switchDesmayo.setChecked(alert.getFainting());

        switchSinPulso = view.findViewById(R.id.switchSinPulso);
        switchSinPulso.setChecked(alert.getNoPulse());

        switchCaida = view.findViewById(R.id.switchCaida);
        switchCaida.setChecked(alert.getFall());

        // actualizamos estado de los switch
        cambiarEstadoSwitch(switchAlertas.isChecked());

        // creamos el toast si la actividad no es nula
        if (getActivity() != null) {
            toast = new CustomToast(getContext(), getLayoutInflater(), getActivity().findViewById(R.id.custom_toast));
        }

        // cuando el estado del botón para el switch se cambia actualizamos el estado
        switchAlertas.setOnCheckedChangeListener((compoundButton, b) -> cambiarEstadoSwitch(b));

        Button buttonGuardar = view.findViewById(R.id.buttonGuardarAlertas);
        // controlador onclick para permitir la interacción del botón guardar alertas
        buttonGuardar.setOnClickListener(view1 -> guardar());
    }

    /**
     * with the master switch off, the five alert switches are disabled and unchecked, but alert
     * itself is not changed. With it on, they are enabled and reset to the values in alert, so
     * edits made before an off-on toggle are lost
     */
    private void cambiarEstadoSwitch(Boolean b){
        //funcion para cambiar estado de los switchs
        switchPulsacionMax.setEnabled(b);
        switchPulsacionMin.setEnabled(b);
        switchDesmayo.setEnabled(b);
        switchSinPulso.setEnabled(b);
        switchCaida.setEnabled(b);
        if (!b){
            switchPulsacionMax.setChecked(false);
            switchPulsacionMin.setChecked(false);
            switchDesmayo.setChecked(false);
            switchSinPulso.setChecked(false);
            switchCaida.setChecked(false);
        }else{
            switchPulsacionMax.setChecked(alert.getHeartMax());
            switchPulsacionMin.setChecked(alert.getHeartMin());
            switchDesmayo.setChecked(alert.getFainting());
            switchSinPulso.setChecked(alert.getNoPulse());
            switchCaida.setChecked(alert.getFall());
        }
    }

    private void guardar() {
        // envía los ajustes de alertas al servidor mostrando un diálogo de espera
        dialog.setTitle("Guardando.");
        dialog.setMessage("Estamos guardando los datos, ten paciencia.");
        dialog.show();
        // the session user as it is now, so that other tabs' saves stay; the same session is
        // written on success, also when the answer comes after the user has left
        Sesion sesion = new Sesion(getContext());
        user = sesion.getUser();
        Parameter parameter = user.getParameter();
        alert = user.getParameter().getAlert();

        // obtenemos los estados de los switchs
        alert.setFall(switchCaida.isChecked());
        alert.setNoPulse(switchSinPulso.isChecked());
        alert.setFainting(switchDesmayo.isChecked());
        alert.setHeartMax(switchPulsacionMax.isChecked());
        alert.setHeartMin(switchPulsacionMin.isChecked());

        // the new flags are written into user before the request, so the user in memory carries
        // them even if the save fails
        user.getParameter().setAlert(alert);
        // creamos nueva instancia de peticiones de los ajustes
        RequestAjustes requestAjustes = new RequestAjustes(parameter.isSigned(),
                alert,
                parameter.getHeartMax(),
                parameter.getHeartMin(),
                parameter.getLogoutTimeout(),
                parameter.getShowLocation(),
                parameter.getShowAllowNotifications(),
                parameter.getSosPhone(),
                parameter.getTimeInactivity());

        // the parameter id tells the server which settings record to update
        upaService.actualizarParameter(requestAjustes, user.getParameter().getIdParameter()).enqueue(new Callback<ResponseParameter>() {
            @Override
            public void onResponse(Call<ResponseParameter> call, Response<ResponseParameter> response) {
                dialog.dismiss();
                Log.e("alerts", response.toString());
                // si la petición tiene éxito se guardan los ajustes en la sesión
                if (response.isSuccessful()) {
                    toast.setMensaje("Los datos se han guardado correctamente");
                    toast.mostrar();
                    // the session is only written on success, and the master switch is stored
                    // apart from the alert flags because it is not part of the request
                    sesion.saveUser(user);
                    sesion.guardarAlertas(switchAlertas.isChecked());
                } else if (getContext() != null) {
                    // mensajes en caso de que no se hayan podido guardar los cambios correctamente
                    // (skipped when detached, since getString needs a context)
                    if (response.errorBody() != null) {
                        Gson gson = new Gson();
                        try {
                            // the error body is read as ResponseParameter only to take its message;
                            // an empty body reads as null
                            ResponseParameter responseParameter = gson.fromJson(response.errorBody().charStream(), ResponseParameter.class);
                            toast.setMensaje(responseParameter != null ? responseParameter.getMsg() : getString(R.string.not_load_operation));
                        } catch (IllegalStateException | JsonParseException e) {
                            toast.setMensaje(e.getMessage());
                        }
                    } else {
                        toast.setMensaje(getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            // mensaje en caso de fallo de la petición
            @Override
            public void onFailure(Call<ResponseParameter> call, Throwable t) {
                // the dialog is closed in both callbacks, so it does not stay over the screen
                // after a failure
                dialog.dismiss();
                if (getContext() != null) {
                    toast.setMensaje(getString(R.string.not_load_operation));
                    toast.mostrar();
                }
            }
        });
    }
}
