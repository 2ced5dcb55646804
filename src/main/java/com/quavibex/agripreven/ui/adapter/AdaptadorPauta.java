/*
 * Lists pautas in a ListView, each row showing a title, a subtitle and one fixed icon inside
 * list_personalizada, the same row layout the habit list uses. Nothing is copied: getCount,
 * getItem and getItemId read straight from the list passed in.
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
import com.quavibex.agripreven.retrofit.model.Pauta;

import java.util.List;

public class AdaptadorPauta extends BaseAdapter {

    private Context context;
    private List<Pauta> listPautas;

    public AdaptadorPauta(Context context, List<Pauta> listPautas){
        this.context = context;
        this.listPautas = listPautas;
    }


    @Override
    public int getCount() {
        return this.listPautas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listPautas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each pauta's id, so a listener that receives an id gets this value,
        // not the index.
        return this.listPautas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Inflation happens only when no row is offered for reuse; attachToRoot is false because
        // the list view adds the row itself.
        if(v == null){
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            v = layoutInflater.inflate(R.layout.list_personalizada, parent, false);
        }

        ImageView imagenPauta = (ImageView) v.findViewById(R.id.imageViewPautaList);
        imagenPauta.setBackgroundResource(R.drawable.ic_team);
        // Set on every bind and in pixels, so a reused row matches a newly inflated one.
        imagenPauta.setPadding(10,10,10,10);

        TextView tituloPauta = (TextView) v.findViewById(R.id.textViewTituloPautaList);
        TextView descripcionPauta = (TextView) v.findViewById(R.id.textViewDescripcionPautaList);

        tituloPauta.setText(this.listPautas.get(position).getTitulo());
        descripcionPauta.setText(this.listPautas.get(position).getSubtitulo());

        return v;
    }
}
