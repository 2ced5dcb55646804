/*
 * Fills one ListView row per habit with its title, its subtitle and a fixed icon, using the shared
 * list_personalizada row layout. The list is kept by reference, so count, items and ids come
 * straight from its current contents. getView reuses a row whenever the list view offers one.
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
import com.quavibex.agripreven.retrofit.model.Habito;

import java.util.List;

public class AdaptadorHabito extends BaseAdapter {

    private Context context;
    private List<Habito> habitoList;

    public AdaptadorHabito(Context context, List<Habito> habitoList){
        this.context = context;
        this.habitoList = habitoList;
    }

    @Override
    public int getCount() {
        return this.habitoList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.habitoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row id is the habit's own id rather than its position in the list.
        return this.habitoList.get(position).getIdHabito();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when none is offered for reuse; a reused row already has the
        // layout, so only its contents are reset below.
        if(v == null){
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            v = layoutInflater.inflate(R.layout.list_personalizada, parent, false);
        }

        ImageView imagenHabito = (ImageView) v.findViewById(R.id.imageViewPautaList);
        imagenHabito.setBackgroundResource(R.drawable.ic_team);
        // Padding is in pixels and is set on every bind, so new and reused rows look the same.
        imagenHabito.setPadding(10,10,10,10);

        TextView tituloHabito = (TextView) v.findViewById(R.id.textViewTituloPautaList);
        TextView descripcionHabito = (TextView) v.findViewById(R.id.textViewDescripcionPautaList);

        tituloHabito.setText(this.habitoList.get(position).getTitulo());
        descripcionHabito.setText(this.habitoList.get(position).getSubtitulo());

        return v;
    }
}
