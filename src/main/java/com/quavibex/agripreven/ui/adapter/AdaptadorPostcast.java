/*
 * Adapts a list of podcasts for a ListView, showing each one's title and description beside a play
 * icon in the list_personalizada row. Positions map one to one onto the given list, and each row
 * id is the podcast's id.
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
import com.quavibex.agripreven.retrofit.model.Postcast;

import java.util.List;

public class AdaptadorPostcast extends BaseAdapter {

    private Context context;
    private List<Postcast> postcastList;

    public AdaptadorPostcast(Context context, List<Postcast> postcastList){
        this.context = context;
        this.postcastList = postcastList;
    }

    @Override
    public int getCount() {
        return postcastList.size();
    }

    @Override
    public Object getItem(int position) {
        return postcastList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return postcastList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when the list view has none to reuse; otherwise the offered row
        // is refilled.
        if(v == null){
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            v = layoutInflater.inflate(R.layout.list_personalizada, parent, false);
        }

        ImageView imagenPautaList = v.findViewById(R.id.imageViewPautaList);
        // The play icon is set as a background, and the image view's padding is left as the layout
        // defines it.
        imagenPautaList.setBackgroundResource(R.drawable.ic_play_button2);

        TextView tituloPautaList = (TextView) v.findViewById(R.id.textViewTituloPautaList);
        TextView descripcionPautaList = (TextView) v.findViewById(R.id.textViewDescripcionPautaList);

        tituloPautaList.setText(this.postcastList.get(position).getTitle());
        // The description goes into the second text view, which holds the subtitle in the other
        // lists that share this layout.
        descripcionPautaList.setText(this.postcastList.get(position).getDescription());


        return v;
    }
}
