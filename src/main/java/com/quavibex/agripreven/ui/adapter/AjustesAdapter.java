/*
 * Supplies the two tabs of a settings pager, General and Alertas; the titles array drives both the
 * tab titles and the page count.
 */
package com.quavibex.agripreven.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavibex.agripreven.ui.fragment.AlertasFragment;
import com.quavibex.agripreven.ui.fragment.GeneralAjustesFragment;

public class AjustesAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"General","Alertas"};

    public AjustesAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // Position 1 gives the alerts tab and any other position gives the general one;
        // FragmentPagerAdapter calls this only when it holds no fragment yet for that position.
        if(position == 1)
            return new AlertasFragment();

        return new GeneralAjustesFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
