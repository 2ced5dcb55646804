package com.quavibex.agripreven.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.ui.adapter.AjustesAdapter;

// permite navegar entre las opciones de ajustes
public class AjustesFragment extends Fragment {

    // capturamos la vista y el espacio para el contenido
    private View view;
    private ViewPager viewPager;

    @Nullable
    @Override
    // inflamos el contenido en View
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ajustes, null);
    }

    @Override
    //método llamado inmediatamente después de onCreateView()
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        prepararElementos();
    }

    //inicializamos los componentes que se pueden navegar
    public void prepararElementos() {
        TabLayout tabLayout = view.findViewById(R.id.tabLayoutAjustes);
        viewPager = view.findViewById(R.id.view_pager_ajustes);
        // the tabs are linked before the adapter is set, and setupWithViewPager follows later
        // adapter changes, so the tabs still fill when the adapter arrives
        tabLayout.setupWithViewPager(viewPager);
        if (getActivity() != null) {
            // the child fragment manager makes the settings pages nested fragments of this one
            viewPager.setAdapter(new AjustesAdapter(getChildFragmentManager()));
        }
    }
}
