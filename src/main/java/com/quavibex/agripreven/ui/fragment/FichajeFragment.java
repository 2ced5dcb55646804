/*
 * Toggles the session user's signed state (isSigned) on the server and starts or stops background
 * sensor work to match. Each onStart runs retrofitInit, which reads the session and the
 * paired-bracelet flag. It then runs prepararElementos, which paints the button from the stored
 * fichaje flag and wires the button only when a bracelet is paired. A tap sends every setting with
 * isSigned flipped through actualizarParameter. Only a successful answer flips the flag kept in
 * Sesion, saves the user and calls onSignedChanged, which repaints the button and starts or stops
 * the sensor work.
 */
package com.quavibex.agripreven.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.broadcasts.SensorBroadcastReceiver;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.Parameter;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestAjustes;
import com.quavibex.agripreven.retrofit.response.ResponseParameter;
import com.quavibex.agripreven.services.SensorEventService;
import com.quavibex.agripreven.services.SensorJobService;
import com.quavibex.agripreven.ui.activity.PulseraActivity;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.ProcessMainClass;
import com.quavibex.agripreven.util.Sesion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FichajeFragment extends Fragment implements ComunActivity {
    /**
     * Kept from onAttach and used for the progress dialog, the toast and the alert builders;
     * onSignedChanged also takes the application context from it when starting background work.
     */
    private Context context;
    private View view;
    ProgressDialog dialog;
    private ProcessMainClass processLauncher;
    CustomToast toast;
    private UpaService upaService;
    Sesion sesion;

    private ImageButton buttonFichaje;
    private TextView textViewAdvertencia;
    /**
     * Read from Sesion on every onStart by retrofitInit; false leaves the button dimmed and
     * without a click listener.
     */
    private boolean pairBracelet;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fichaje, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: prepararElementos reads sesion and pairBracelet, which retrofitInit sets.
        // Running both on each start rebuilds the dialog and the listeners, and picks up pairing
        // or fichaje changes saved to Sesion while the fragment was stopped.
        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        // Without a context nothing is set, so sesion and upaService keep their earlier values,
        // which are null on the first start.
        if (getContext() != null) {
            UpaClient upaClient = UpaClient.getInstance();
            sesion = new Sesion(getContext());
            pairBracelet = sesion.getPairBracelet();
            upaService = upaClient.getUpaService();
        }
    }

    @Override
    public void prepararElementos() {
        dialog = new ProgressDialog(context);
        processLauncher = new ProcessMainClass();
        buttonFichaje = view.findViewById(R.id.imageButtonFichaje);
        toast = new CustomToast(context, getLayoutInflater(), getActivity().findViewById(R.id.custom_toast));
        // A true stored fichaje flag shows stop on the accent colour, and false shows play on the
        // primary colour; onSignedChanged repaints the same pairs after each toggle.
        if (sesion.getFichaje()) {
            buttonFichaje.setBackgroundResource(R.color.colorAccent);
            buttonFichaje.setImageResource(R.drawable.ic_stop);
        } else {
            buttonFichaje.setBackgroundResource(R.color.colorPrimary);
            buttonFichaje.setImageResource(R.drawable.ic_play_button);
        }

        textViewAdvertencia = view.findViewById(R.id.textViewAdvPairBracelet);
        Button vincular = view.findViewById(R.id.buttonVincularPulsera);
        vincular.setOnClickListener(v ->
            startActivity(new Intent(getContext(), PulseraActivity.class))
        );
        // With no paired bracelet no click listener is set, so taps do nothing. Alpha 64 of 255
        // draws the background at about a quarter opacity, and mutate keeps that change out of
        // other views that share the drawable's state.
        if (!pairBracelet) {
            buttonFichaje.setActivated(false);
            buttonFichaje.getBackground().mutate().setAlpha(64);
        } else {
            // INVISIBLE hides the pairing button but keeps its space in the layout.
            vincular.setVisibility(View.INVISIBLE);
            if (sesion.getFichaje()) {
                textViewAdvertencia.setText("Enhorabuena, ya está fichado. Ahora saltarán las alertas.");
            } else {
                textViewAdvertencia.setText("Por favor, es necesario que fiche para que funcionen las alertas.");
            }
            buttonFichaje.setOnClickListener(v -> {
                final User user = sesion.getUser();
                Parameter parameter = user.getParameter();
                // The value sent is the opposite of the stored flag. For example, a stored false
                // gives a request with isSigned true and the title "Fichando.". The Sesion flag
                // itself changes only on success.
                parameter.setIsSigned(!sesion.getFichaje());
                user.setParameter(parameter);
                // Every other setting is copied unchanged from the stored parameter, so this
                // request only alters isSigned.
                RequestAjustes requestAjustes = new RequestAjustes(parameter.isSigned(), parameter.getAlert(),
                        parameter.getHeartMax(), parameter.getHeartMin(), parameter.getLogoutTimeout(), parameter.getShowLocation(),
                        parameter.getShowAllowNotifications(), parameter.getSosPhone(), parameter.getTimeInactivity());
                // The title is read before the flag changes, so it names the action being sent.
                dialog.setTitle((sesion.getFichaje() ? "Desfichando." : "Fichando."));
                dialog.setMessage("Estamos guardando los datos, ten paciencia.");
                dialog.show();

                // The parameter's id picks the record to update; the callback runs later, possibly
                // after the fragment has left its activity.
                upaService.actualizarParameter(requestAjustes, user.getParameter().getIdParameter()).enqueue(new Callback<ResponseParameter>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseParameter> call, @NonNull Response<ResponseParameter> response) {
                        dialog.dismiss();
                        if (response.isSuccessful()) {
                            // Flips the stored flag again from its current value, which matches
                            // the isSigned that was sent as long as nothing changed it in between.
                            // The saved user carries the new isSigned, and onSignedChanged then
                            // reads the flipped flag.
                            sesion.setFichaje(!sesion.getFichaje());
                            sesion.saveUser(user);
                            onSignedChanged();
                        } else if (getContext() != null) {
                            if (response.errorBody() != null) {
                                try {
                                    // The error body is expected to have the same JSON shape as a
                                    // normal response; its msg is shown, or the generic message
                                    // when the body is empty.
                                    ResponseParameter error = new Gson().fromJson(response.errorBody().charStream(), ResponseParameter.class);
                                    toast.setMensaje(error != null ? error.getMsg() : getContext().getString(R.string.not_load_operation));

                                } catch (IllegalStateException | JsonParseException e) {
                                    // A body that is not valid JSON for ResponseParameter shows
                                    // the parser's own message instead.
                                    toast.setMensaje(e.getMessage());
                                }
                            } else {
                                toast.setMensaje(getContext().getString(R.string.not_load_operation));
                            }
                            toast.mostrar();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseParameter> call, @NonNull Throwable t) {
                        // With no response at all, the dialog closes and, if still attached, the
                        // generic message is shown; Sesion is not touched.
                        dialog.dismiss();
                        if (getContext() != null) {
                            toast.setMensaje(getContext().getString(R.string.not_load_operation));
                            toast.mostrar();
                        }
                    }


                });
            });
        }
    }

    /**
     * Gestiona el mensaje y el estado del botón una vez se cambia el flag de fichado en el dispositivo.
     */
    final void onSignedChanged() {
        // Runs after the stored flag was flipped, so false means the request just set isSigned
        // false. In that case background sensor work is stopped and the button goes back to play.
        if (!sesion.getFichaje()) {
            new AlertDialog.Builder(context)
                    .setTitle("Autorización")
                    .setMessage("Ha desfichado correctamente.")
                    .setPositiveButton("Aceptar", (dialogInterface, which) -> {
                    })
                    .show();
            SensorJobService.stopJob(context);
            textViewAdvertencia.setText("Por favor, es necesario que fiche para que funcionen las alertas.");
            buttonFichaje.setBackgroundResource(R.color.colorPrimary);
            buttonFichaje.setImageResource(R.drawable.ic_play_button);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Autorización")
                    .setMessage("En 8 horas se desfichará automáticamente si no lo haces tu manualmente.")
                    .setPositiveButton("Aceptar", (dialogInterface, which) -> {
                    })
                    .show();
            // Below API 21 the sensor service is started directly through ProcessMainClass, and
            // from API 21 SensorBroadcastReceiver schedules a job. Both get the application
            // context, which outlives this fragment's activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SensorBroadcastReceiver.scheduleJob(context.getApplicationContext());
            } else {
                processLauncher.launchService(context.getApplicationContext(), SensorEventService.class);
            }
            textViewAdvertencia.setText("Enhorabuena, ya está fichado. Ahora saltarán las alertas.");
            buttonFichaje.setBackgroundResource(R.color.colorAccent);
            buttonFichaje.setImageResource(R.drawable.ic_stop);
        }
    }

}
