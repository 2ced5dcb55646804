/*
 * Offers two shortcuts from the user guide. One opens bracelet settings when Sesion reports a
 * paired bracelet, and the pairing screen otherwise. The other swaps the content frame to a new
 * FichajeFragment and sets the matching title. The pairing flag is read on each tap, so it
 * reflects changes made since the view was built.
 */
package com.quavibex.agripreven.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.ui.activity.PulseraActivity;
import com.quavibex.agripreven.ui.activity.PulseraSettingsActivity;
import com.quavibex.agripreven.util.Sesion;

public class GuiaUsuarioFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guia_usuario, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button buttonVincular = view.findViewById(R.id.buttonGuiaVincular);
        buttonVincular.setOnClickListener(v -> {
            if (new Sesion(getContext()).getPairBracelet()) {
                startActivity(new Intent(getContext(), PulseraSettingsActivity.class));
            } else {
                startActivity(new Intent(getContext(), PulseraActivity.class));
            }
        });
        Button buttonGuiaFichaje = view.findViewById(R.id.buttonGuiaFichaje);
        buttonGuiaFichaje.setOnClickListener(v -> {
            Fragment fichajefragment = new FichajeFragment();
            getActivity().setTitle(getString(R.string.nav_home));
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fichajefragment);
            // commitAllowingStateLoss does not throw if the activity state was already saved, but
            // a change committed then can be lost when the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        });
    }
}
