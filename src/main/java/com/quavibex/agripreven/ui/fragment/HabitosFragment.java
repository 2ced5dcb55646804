/*
 * Shows the list of habits fetched from the service. Once the view exists it gets the service,
 * builds the progress dialog, list view, empty list and toast, then enqueues one request. A
 * successful answer fills the shared list and sets an adapter over it, and tapping a row opens the
 * detail screen with that habit. Every answer first closes the dialog; errors and failures show a
 * message through the toast while the fragment still has a context.
 */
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
import com.quavibex.agripreven.retrofit.model.DataHabito;
import com.quavibex.agripreven.retrofit.model.Habito;
import com.quavibex.agripreven.retrofit.response.ResponseHabito;
import com.quavibex.agripreven.ui.activity.DetallesHabitoActivity;
import com.quavibex.agripreven.ui.adapter.AdaptadorHabito;
import com.quavibex.agripreven.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HabitosFragment extends Fragment implements ComunActivity {


    private UpaService upaService;
    private ProgressDialog dialog;
    private CustomToast toast;

    private ListView listView;
    /**
     * Filled only by the load's answer; the click listener reads it by position, which matches the
     * rows because the adapter is built over this same list.
     */
    private List<Habito> habitoList;
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout's root comes back without parent layout params; the
        // fragment manager attaches it.
        return inflater.inflate(
                R.layout.fragment_habitos, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Order matters: cargarHabitos needs upaService from retrofitInit, and its callback uses
        // the dialog, list, list view and toast that prepararElementos creates.
        retrofitInit();
        prepararElementos();
        cargarHabitos();
    }


    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
    }


    @Override
    public void prepararElementos() {

        //Cargamos el dialog
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Cargando.");
        dialog.setMessage("Se están cargando los hábitos, ten paciencia.");
        // Shown before the request is enqueued and dismissed in both callbacks, whether the answer
        // succeeds or fails.
        dialog.show();

        //Listview
        listView = view.findViewById(R.id.listHabitos);
        //Lista de los hábitos
        habitoList = new ArrayList<>();
        //Cargamos el Toast para mostar mensajes en caso de error
        if (getActivity() != null) {
            // The toast is created only while an activity is attached.
            toast = new CustomToast(getContext(), getLayoutInflater(),
                    getActivity().findViewById(R.id.custom_toast));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), DetallesHabitoActivity.class);
            // The tapped habit goes to DetallesHabitoActivity under the key "habito"; for example
            // position 2 sends the third habit of the answer.
            intent.putExtra("habito",habitoList.get(position));
            startActivity(intent);

        });

    }

    private void cargarHabitos() {

        upaService.getAllHabitos().enqueue(new Callback<ResponseHabito>() {
            @Override
            public void onResponse(Call<ResponseHabito> call, Response<ResponseHabito> response) {
                // Dismissed first, so the dialog closes whatever the outcome.
                dialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DataHabito data = response.body().getData();
                        // Appended to a list that starts empty, so after one load it holds the
                        // answer's habits in their order.
                        habitoList.addAll(data.getHabitos());
                        AdaptadorHabito adaptadorHabito = new AdaptadorHabito(getContext(), habitoList);
                        listView.setAdapter(adaptadorHabito);
                    }
                } else if (getContext() != null) {
                    if (response.errorBody() != null) {
                        Gson gson = new Gson();
                        try {
                            // An error body is read with the same ResponseHabito shape to show its
                            // msg, or the generic message when it is empty. If the body is not
                            // such JSON, the parse exception's message is shown instead.
                            ResponseHabito responseHabito = gson.fromJson(response.errorBody().charStream(), ResponseHabito.class);
                            toast.setMensaje(responseHabito != null ? responseHabito.getMsg() : getString(R.string.not_load_operation));
                        } catch (IllegalStateException | JsonParseException ex) {
                            toast.setMensaje(ex.getMessage());
                        }
                    } else {
                        // An error status with no body falls back to the generic load message.
                        toast.setMensaje(getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseHabito> call, Throwable t) {
                dialog.dismiss();
                // Transport failures follow the same rule: a message only while a context is
                // present.
                if (getContext() != null) {
                    toast.setMensaje(getString(R.string.not_load_operation));
                    toast.mostrar();
                }
            }
        });
    }

}
