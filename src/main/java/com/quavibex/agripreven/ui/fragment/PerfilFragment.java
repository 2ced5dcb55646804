/*
 * Hosts the profile screen as tabs: a TabLayout tied to a ViewPager whose pages come from
 * PerfilAdapter. The adapter is built on the child fragment manager, so its pages are nested
 * fragments of this one.
 */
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
import com.quavibex.agripreven.ui.adapter.PerfilAdapter;

public class PerfilFragment extends Fragment {

    View view;
    private ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_perfil,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        prepararElementos();
    }

    public void prepararElementos() {
        TabLayout tabLayout = view.findViewById(R.id.tabLayoutDataUser);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_user_data);
        // The tabs are linked before the adapter exists; TabLayout follows the pager's adapter
        // changes, so the tabs fill in when setAdapter runs.
        tabLayout.setupWithViewPager(viewPager);
        // With no activity no adapter is set, and the pager stays empty.
        if(getActivity()!=null) {
            viewPager.setAdapter(new PerfilAdapter(getChildFragmentManager()));
        }
    }
}
