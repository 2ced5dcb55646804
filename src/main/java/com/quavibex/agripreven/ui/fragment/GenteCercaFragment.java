/*
 * Lists users near the session user and opens a detail screen for the one tapped. onCreate takes
 * the Retrofit service. onViewCreated reads the session user, builds the toast and sets up the
 * list through prepararElementos, then calls cargarUsuarios. That call sends the user's id and
 * last known coordinates and fills the list from the answer. Row positions map to userList, which
 * the response replaces before the adapter is built from it.
 */
package com.quavibex.agripreven.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestUserNearby;
import com.quavibex.agripreven.retrofit.response.ResponseUserNearby;
import com.quavibex.agripreven.ui.activity.GenteCercaDetalleActivity;
import com.quavibex.agripreven.ui.adapter.AdaptadorUsuario;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class GenteCercaFragment extends Fragment {
    private Context context;
    private UpaService upaService;
    private View view;
    private ListView listView;
    /**
     * Starts empty and is replaced by the response list; the click listener reads it by position,
     * so it must stay the same list the adapter shows.
     */
    private List<User> userList;
    private CustomToast toast;
    private User user;
    private Sesion sesion;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpaClient upaClient = UpaClient.getInstance();
        upaService = upaClient.getUpaService();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gente_cerca, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sesion = new Sesion(context);
        user = sesion.getUser();
        // Logs at warning level the id and coordinates that the nearby request will send.
        Timber.w("Coordenadas %s %s %s",user.getIdUser(),user.getLastLatitude(),user.getLastLongitude());
        this.view = view;
        toast = new CustomToast(context, getLayoutInflater(), getActivity().findViewById(R.id.custom_toast));
        prepararElementos();
        cargarUsuarios();
    }

    public void prepararElementos() {
        listView = view.findViewById(R.id.listUsuarios);
        userList = new ArrayList<>();
        // The lambda's view parameter is the clicked row, not the fragment's view field.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), GenteCercaDetalleActivity.class);
            // The tapped User goes into the intent as an extra under the key "user"; position
            // indexes the same list that was handed to the adapter.
            intent.putExtra("user", userList.get(position));
            startActivity(intent);
        });
    }

    private void cargarUsuarios() {
        // This modal dialog is dismissed on every path of the callback below.
        ProgressDialog progressDialog = ProgressDialog.show(context, "", "Estamos obteniendo las personas que están cerca. Ten paciencia...");
        RequestUserNearby requestUserNearby = new RequestUserNearby(user.getIdUser(),user.getLastLatitude(),user.getLastLongitude());

        upaService.responseUserNearby(requestUserNearby).enqueue(new Callback<ResponseUserNearby>() {
            @Override
            public void onResponse(Call<ResponseUserNearby> call, Response<ResponseUserNearby> response) {

                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    // A successful answer without a body leaves the list as it was and shows no
                    // message.
                    if (response.body() != null) {
                        // The new list replaces userList before the adapter is built from it,
                        // which keeps click positions in step with the rows.
                        userList = response.body().getData().getUsers();
                        listView.setAdapter(new AdaptadorUsuario(getContext(), userList));
                    }
                } else {
                    progressDialog.dismiss();
                    // An unsuccessful answer shows the body's msg when a body exists, or the
                    // generic text otherwise.
                    if (response.body() != null) {
                        toast.setMensaje(response.body().getMsg());
                    }else {
                        toast.setMensaje(getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseUserNearby> call, Throwable t) {
                progressDialog.dismiss();
                // A failed call shows the throwable's own message.
                toast.setMensaje(t.getMessage());
                toast.mostrar();
            }
        });


    }
}
