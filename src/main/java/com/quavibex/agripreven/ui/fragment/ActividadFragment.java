package com.quavibex.agripreven.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.DataPauta;
import com.quavibex.agripreven.retrofit.model.Pauta;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.response.ResponsePauta;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.ui.activity.DetallesPautaActivity;
import com.quavibex.agripreven.ui.adapter.AdaptadorPauta;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// permite visualizar las pautas de la categoría del usuario
public class ActividadFragment extends Fragment implements ComunActivity {

    // capturamos la vista
    private View view;
    // variable privada para crear dialogos
    private ProgressDialog dialog;

    private UpaService upaService;
    // variable privada para mostrar mensajes
    private CustomToast toast;
    // variable privada para el usuario
    private User user;
    // variable privada para mostrar los datos de pautas
    private ListView listView;
    // variable privada lista de las pautas
    private List<Pauta> pautaList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_actividad, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // the order matters: cargarPautas reads the user and the service set by retrofitInit, and
        // fills the list, dialog and view prepared by prepararElementos
        retrofitInit();
        prepararElementos();
        cargarPautas();
    }

    @Override
    public void retrofitInit() {
        if (getContext() != null) {
            // the user comes from the saved session, and cargarPautas needs it to pick the
            // category of the pautas
            user = new Sesion(getContext()).getUser();
        }
        upaService = UpaClient.getInstance().getUpaService();
    }

    @Override
    public void prepararElementos() {
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Cargando.");
        dialog.setMessage("Se están cargando las pautas, ten paciencia.");
        // the dialog shown here is closed by both callbacks of cargarPautas, whatever the outcome
        // of the request
        dialog.show();
        listView = view.findViewById(R.id.listPautas);
        pautaList = new ArrayList<>();
        if (getActivity() != null) {
            toast = new CustomToast(getContext(),getLayoutInflater(),getActivity().findViewById(R.id.custom_toast));
        }

        // abre el detalle de la pauta al hacer clic en ella
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent i = new Intent(getContext(), DetallesPautaActivity.class);
            // position indexes pautaList directly because the adapter is built over this same list
            i.putExtra("pauta", pautaList.get(position));
            startActivity(i);
        });
    }


    private void cargarPautas(){
        // obtiene la lista de pautas de la categoría del usuario
        upaService.getPautasByCategory(user.getCategory().getId()).enqueue(new Callback<ResponsePauta>() {
            @Override
            public void onResponse(Call<ResponsePauta> call, Response<ResponsePauta> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DataPauta dataPauta = response.body().getData();
                        // pautaList starts empty in prepararElementos, so after one load it holds
                        // exactly the pautas returned
                        pautaList.addAll(dataPauta.getPautas());
                        AdaptadorPauta customListAdapter = new AdaptadorPauta(getContext(), pautaList);
                        listView.setAdapter(customListAdapter);
                    }
                } else if (getContext() != null) {
                    // skipped when detached, since getString needs a context
                    if (response.errorBody() != null) {
                        Gson gson = new Gson();
                        try {
                            // the error body is read as ResponseUser only to take its message for
                            // the toast; an empty body gives the generic message
                            ResponseUser responseUser = gson.fromJson(response.errorBody().charStream(), ResponseUser.class);
                            toast.setMensaje(responseUser != null ? responseUser.getMsg() : getString(R.string.not_load_operation));
                        } catch (IllegalStateException | JsonParseException e) {
                            toast.setMensaje(e.getMessage());
                        }
                    } else {
                        toast.setMensaje(getString(R.string.not_load_operation));
                    }
                    // a single call shows the toast for both error branches
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponsePauta> call, Throwable t) {
                dialog.dismiss();
                // onFailure means no usable HTTP response arrived, so only the generic message can
                // be shown; skipped when detached, since getString needs a context
                if (getContext() != null) {
                    toast.setMensaje(getString(R.string.not_load_operation));
                    toast.mostrar();
                }
            }
        });
    }
}
