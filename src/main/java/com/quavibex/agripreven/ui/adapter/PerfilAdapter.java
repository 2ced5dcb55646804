/*
 * Supplies the four tabs of the profile ViewPager: getCount and getPageTitle read the titles
 * array, and getItem maps each position to a new fragment.
 */
package com.quavibex.agripreven.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavibex.agripreven.ui.fragment.PerfilCategoriasFragment;
import com.quavibex.agripreven.ui.fragment.PerfilDatosUsuarioFragment;
import com.quavibex.agripreven.ui.fragment.PerfilFotografiaFragment;
import com.quavibex.agripreven.ui.fragment.PerfilPasswordFragment;

/**
 * Four profile tabs. The order of titles must match the positions handled in getItem.
 */
public class PerfilAdapter extends FragmentPagerAdapter {

    /**
     * Its length sets the tab count, so a new tab needs both a title here and a case in getItem.
     */
    private final String[] titles = {"Datos", "Categorías", "Fotografía", "Contraseña"};

    public PerfilAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position outside 1 to 3, falls to the default and shows the
        // user-data fragment.
        switch (position) {
            case 1:
                return new PerfilCategoriasFragment();
            case 2:
                return new PerfilFotografiaFragment();
            case 3:
                return new PerfilPasswordFragment();
            default:
                return new PerfilDatosUsuarioFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The index comes straight from the pager, which stays within 0 to getCount minus 1; any
        // other value would throw ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
