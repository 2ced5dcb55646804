/*
 * Shows an emergency check dialog that vibrates for two seconds, counts down from 60 while
 * updating its message, and offers a button that calls the session user's SOS phone and one that
 * just closes it. onAttach keeps the context that onCreateDialog uses for the vibrator.
 * onCreateDialog also loads the user that llamar reads, so llamar relies on the dialog having been
 * created. The timer stops when the count reaches zero or when the dialog is dismissed.
 */
package com.quavibex.agripreven.ui.popup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.util.Sesion;

import java.util.Timer;
import java.util.TimerTask;

public class PopUp extends DialogFragment {

    private Button buttonEstoyBien, buttonLlmar;
    private TextView textViewPopup;
    private User user;
    private Context context;
    private Handler handler;
    private Timer timer;

    public PopUp(){
    }

    /**
     * Attaches an empty argument bundle; no values travel through it.
     */
    public static PopUp newInstance() {
        PopUp dialogFragment = new PopUp();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.pop_up, null);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 2000 milliseconds each time the dialog is created.
        vibrator.vibrate(2000);

        setViewHandlers(view);
        setViewListeners();

        handler = new Handler();
        timer = new Timer();
        // Countdown shown once per second; the dialog closes when it reaches zero
        TimerTask doAsyncTask = new TimerTask() {

            // Remaining seconds. It is decremented inside the posted runnable, so the change
            // happens on the main thread, while the checks in run read it on the timer thread.
            int i = 60;

            @Override
            public void run() {
                if (i >= 0) {
                    handler.post(() -> textViewPopup.setText("¿Estas bien? En " + i-- + " segundos llamaremos a tu contacto de emergencia."));
                }
                // Besides closing the dialog, cancelling the timer stops further runs; onDismiss
                // cancels it a second time, which Timer permits.
                if (i == 0) {
                    dismissAllowingStateLoss();
                    timer.cancel();
                }
            }
        };
        // The first run happens at once, then one run every 1000 ms.
        timer.scheduleAtFixedRate(doAsyncTask, 0, 1000);

        user = new Sesion(getContext()).getUser();

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closed before the countdown ended: the countdown stops with it.
        timer.cancel();
    }

    private void setViewHandlers(View view) {
        buttonLlmar = view.findViewById(R.id.buttonLlamarAhora);
        buttonEstoyBien = view.findViewById(R.id.buttonEstoyBien);
        textViewPopup = view.findViewById(R.id.textViewPopup);
    }

    private void setViewListeners() {
        buttonLlmar.setOnClickListener(view -> {
            llamar();
            dismiss();
        });

        buttonEstoyBien.setOnClickListener(view -> dismiss());
    }

    @Override
    public void onStart() {
        System.out.println("ContratoAutofacturacionDialogFragment onStart()");
        super.onStart();
        // Returns early when there is no dialog; otherwise the window is sized to 96% of the
        // screen width and 55% of its height, e.g. 1080x1920 gives 1036x1056 after truncation to
        // int.
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        Point screenSize = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // set dimensions
        window.setLayout((int) (screenSize.x * 0.96), (int) (screenSize.y * 0.55));
        window.setGravity(Gravity.CENTER);
    }

    public void llamar() {
        // Without the CALL_PHONE grant nothing happens here, and the button's listener still
        // dismisses the dialog.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            String call = user.getParameter().getSosPhone();
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The tel: URI carries the session user's SOS phone, and ACTION_CALL places the call
            // directly instead of opening the dialer.
            intent.setData(Uri.parse("tel:" + call));
            startActivity(intent);
        }
    }

    @Override
    public void show(final FragmentManager fm, final String tag) {
        // Uses commitAllowingStateLoss, so showing the dialog after the host's state was saved
        // does not throw IllegalStateException the way commit would.
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
