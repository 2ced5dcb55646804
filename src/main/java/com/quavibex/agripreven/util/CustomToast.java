/*
 * Builds a long, bottom, full-width toast from the custom_toast layout. The constructor inflates
 * the layout, setMensaje fills and colours its text, and mostrar shows it. The message appears
 * only after setMensaje has been called.
 */
package com.quavibex.agripreven.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavibex.agripreven.R;

public class CustomToast {

    private ViewGroup customToast;
    private Context context;
    private LayoutInflater inflater;
    private View layout;

    public CustomToast(Context context,
                       LayoutInflater inflater,
                       ViewGroup customToast) {
        this.context = context;
        this.inflater = inflater;
        this.customToast = customToast;

        prepararElementos();
    }

    private void prepararElementos() {
        // With a non-null customToast the layout is attached to it and the parent itself is
        // returned, so the background colour and later view lookups apply to that parent.
        layout = inflater.inflate(R.layout.custom_toast, customToast);

        layout.setBackgroundColor(Color.parseColor("#014B03"));
    }

    public void setMensaje(String mensaje) {
        TextView text = (TextView) layout.findViewById(R.id.textToast);
        text.setText(mensaje);
        text.setTextColor(Color.WHITE);
    }

    public void mostrar() {
        // Each call creates a new Toast that reuses the same layout view.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
