/*
 * Adapts a list of User objects to ListView rows, using each user's id as the item id and
 * recycling rows from convertView. Every row reuses the list_personalizada layout with a fixed
 * farmer icon and the user's name and distance.
 */
package com.quavibex.agripreven.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;

import java.util.List;

/**
 * ListView adapter that shows each nearby user's full name and distance in the shared
 * list_personalizada row.
 */
public class AdaptadorUsuario extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, so changes the caller makes to it appear only after
     * notifyDataSetChanged.
     */
    private List<User> userList;

    public AdaptadorUsuario(Context context, List<User> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The server's user id serves as the stable row id, so two entries with the same id would
        // be treated as the same item.
        return userList.get(position).getIdUser();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when ListView has none to recycle; a reused row is then refilled
        // completely below, so no stale data from a previous user remains.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.list_personalizada, parent, false);
        }

        ImageView imagenUsuario = v.findViewById(R.id.imageViewPautaList);
        // Every row gets the same icon, set as a background, whatever the user's picture is.
        imagenUsuario.setBackgroundResource(R.drawable.ic_farmer);

        User user = userList.get(position);
        ((TextView) v.findViewById(R.id.textViewTituloPautaList)).setText(user.getFullName());
        ((TextView) v.findViewById(R.id.textViewDescripcionPautaList)).setText(user.getDistance() + " km");

        return v;
    }
}
