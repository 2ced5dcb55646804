/*
 * Shows an hourly weather forecast in a RecyclerView, one row per entry with its time, its
 * temperature and a weather icon. The list starts empty and is replaced as a whole by setWeathers,
 * which redraws every row. onBindViewHolder then formats each entry and calls getImage to turn the
 * entry's symbol name into a drawable.
 */
package com.quavibex.agripreven.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.Weather;
import com.quavibex.agripreven.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.Viewholder>{

    /**
     * Starts as an empty list, so getItemCount is 0 until setWeathers is called.
     */
    private List<Weather> weathers = new ArrayList<>();
    private Context context;
    /**
     * Created once from the context and reused to inflate every row.
     */
    private LayoutInflater layoutInflater;


    public WeatherAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public WeatherAdapter.Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_weather, parent,false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherAdapter.Viewholder holder, int position) {
        Weather weather = weathers.get(position);
        // The time is formatted with the pattern HH:mm, so only hours and minutes show.
        holder.txt_hour.setText(DateUtils.dateToString(weather.getFecha_Prev(), "HH:mm"));
        // The temperature is shown as it arrives, with a degree sign appended: 21 becomes 21º.
        holder.txt_temperature.setText(weather.getTemperatura() + "º");
        holder.img_symbol.setImageDrawable(ContextCompat.getDrawable(context, getImage(weather.getSimbolo())));

    }

    @Override
    public int getItemCount() {
        return weathers.size();
    }

    /**
     * The list passed in is kept, not copied, and notifyDataSetChanged rebinds every row, since no
     * narrower change is known.
     */
    public void setWeathers(List<Weather> weathers) {
        this.weathers = weathers;
        notifyDataSetChanged();
    }

    /**
     * Finds the three row views once, when the holder is created, so each bind only sets their
     * contents.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        private ImageView img_symbol;
        private TextView txt_hour, txt_temperature;

        public Viewholder(View itemView) {
            super(itemView);
            this.txt_hour = itemView.findViewById(R.id.txt_hour);
            this.txt_temperature = itemView.findViewById(R.id.txt_temperature);

            this.img_symbol = itemView.findViewById(R.id.img_symbol);

        }
    }

    /**
     * Maps a forecast symbol name to its drawable. Day symbols map to the drawable of the same
     * name. Night symbols come with or without an _m suffix, and both forms share the _m drawable,
     * so lluvia_luna and lluvia_luna_m both give lluvia_luna_m. The name must not be null, because
     * a switch on a null String throws NullPointerException.
     */
    private int getImage(String simbolo){
        switch (simbolo){
            case "aguanieve":
                return R.drawable.aguanieve;
            case "llovizna":
                return R.drawable.llovizna;
            case "llovizna_gris":
                return R.drawable.llovizna_gris;
            case "llovizna_gris_sol":
                return R.drawable.llovizna_gris_sol;
            case "llovizna_sol":
                return R.drawable.llovizna_sol;
            case "lluvia":
                return R.drawable.lluvia;
            case "lluvia_gris":
                return R.drawable.lluvia_gris;
            case "lluvia_gris_sol":
                return R.drawable.lluvia_gris_sol;
            case "lluvia_sol":
                return R.drawable.lluvia_sol;
            case "neblina":
                return R.drawable.neblina;
            case "niebla":
                return R.drawable.niebla;
            case "nieve":
                return R.drawable.nieve;
            case "nieve_sol":
                return R.drawable.nieve_sol;
            case "nube":
                return R.drawable.nube;
            case "nube_alta_sol":
                return R.drawable.nube_alta_sol;
            case "nube_gris":
                return R.drawable.nube_gris;
            case "nube_gris_sol":
                return R.drawable.nube_gris_sol;
            case "nube_sol":
                return R.drawable.nube_sol;
            case "tormenta_gris":
                return R.drawable.tormenta_gris;
            case "tormenta_gris_sol":
                return R.drawable.tormenta_gris_sol;
            case "tormenta_sol":
                return R.drawable.tormenta_sol;

            case "llovizna_gris_luna":
            case "llovizna_gris_luna_m":
                return R.drawable.llovizna_gris_luna_m;
            case "llovizna_luna":
            case "llovizna_luna_m":
                return R.drawable.llovizna_luna_m;
            case "lluvia_gris_luna":
            case "lluvia_gris_luna_m":
                return R.drawable.lluvia_gris_luna_m;
            case "lluvia_luna":
            case "lluvia_luna_m":
                return R.drawable.lluvia_luna_m;
            case "luna":
            case "luna_m":
                return R.drawable.luna_m;
            case "nieve_luna":
            case "nieve_luna_m":
                return R.drawable.nieve_luna_m;
            case "nube_alta_luna":
            case "nube_alta_luna_m":
                return R.drawable.nube_alta_luna_m;
            case "nube_gris_luna":
            case "nube_gris_luna_m":
                return R.drawable.nube_gris_luna_m;
            case "nube_luna":
            case "nube_luna_m":
                return R.drawable.nube_luna_m;
            case "tormenta_gris_luna":
            case "tormenta_gris_luna_m":
                return R.drawable.tormenta_gris_luna_m;
            case "tormenta_luna":
            case "tormenta_luna_m":
                return R.drawable.tormenta_luna_m;
            // Putting sol together with default makes the sun the fallback icon: an unlisted
            // symbol such as granizo also shows the sun, so any new symbol needs its own case
            // above.
            case "sol":
            default:
                return R.drawable.sol;

        }

    }
}
