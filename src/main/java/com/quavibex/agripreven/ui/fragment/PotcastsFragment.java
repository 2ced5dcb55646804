/*
 * Loads the podcast list from the server when the view is created and shows it in a ListView.
 * Tapping a row opens ReproducirPodCastActivity with that item. onViewCreated runs retrofitInit,
 * prepararElementos and cargarPostcasts in that order, because the load callback uses the dialog,
 * list and toast that prepararElementos creates. The progress dialog is shown before the request
 * and dismissed by either callback.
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
import com.quavibex.agripreven.retrofit.model.DataPostcast;
import com.quavibex.agripreven.retrofit.model.Postcast;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.response.ResponsePostcast;
import com.quavibex.agripreven.ui.activity.ReproducirPodCastActivity;
import com.quavibex.agripreven.ui.adapter.AdaptadorPostcast;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PotcastsFragment extends Fragment implements ComunActivity {

    private UpaService upaService;
    private User user;

    private View view;
    private CustomToast toast;
    private ProgressDialog dialog;
    private ListView listView;
    /**
     * Shared by the adapter and the click listener. A row's position indexes this list directly,
     * so both must see the same items in the same order.
     */
    private List<Postcast> postcastList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_postcasts,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        retrofitInit();
        prepararElementos();
        cargarPostcasts();
    }

    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
        if(getContext()!=null) {
            user = new Sesion(getContext()).getUser();
        }
    }

    @Override
    public void prepararElementos() {
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Cargando.");
        dialog.setMessage("Cargando potcasts, ten paciencia.");
        dialog.show();
        listView = (ListView) view.findViewById(R.id.listViewPostcast);
        // Reset to a new empty list each time the view is created, so items appended by
        // cargarPostcasts are never doubled across recreations.
        postcastList = new ArrayList<>();
        // The toast needs the activity's custom_toast view, so it is only built while an activity
        // is present.
        if(getActivity()!=null) {
            toast = new CustomToast(getContext(),
                    getLayoutInflater(),
                    getActivity().findViewById(R.id.custom_toast));
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), ReproducirPodCastActivity.class);
            // The Postcast object travels as an intent extra, which the putExtra overloads allow
            // only for Serializable or Parcelable values.
            intent.putExtra("postcast", postcastList.get(position));
            startActivity(intent);
        });
    }

    private void cargarPostcasts() {
        upaService.getAllPostcast().enqueue(new Callback<ResponsePostcast>() {
            @Override
            public void onResponse(Call<ResponsePostcast> call, Response<ResponsePostcast> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    // A successful answer with no body leaves the list empty and shows no message.
                    if (response.body() != null) {
                        DataPostcast data = response.body().getData();
                        postcastList.addAll(data.getPostcasts());
                        // A new adapter is set over the filled list; an answer with zero podcasts
                        // leaves an empty list view.
                        AdaptadorPostcast adaptadorPostcast = new AdaptadorPostcast(getContext(), postcastList);
                        listView.setAdapter(adaptadorPostcast);
                    }
                } else if (getContext() != null) {
                    if (response.errorBody() != null) {
                        try {
                            // The error body is read as a ResponsePostcast to show its msg, or the
                            // generic message when it is empty; if Gson throws, its message is
                            // shown instead.
                            ResponsePostcast data = new Gson().fromJson(response.errorBody().charStream(), ResponsePostcast.class);
                            toast.setMensaje(data != null ? data.getMsg() : getString(R.string.not_load_operation));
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
            public void onFailure(Call<ResponsePostcast> call, Throwable t) {
                // The dialog closes first, so it does not stay open after a network failure, even
                // when no message can be shown.
                dialog.dismiss();
                if (getContext() != null) {
                    toast.setMensaje(getString(R.string.not_load_operation));
                    toast.mostrar();
                }
            }
        });
    }
}
