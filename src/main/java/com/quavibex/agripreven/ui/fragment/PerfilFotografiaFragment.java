/*
 * Lets the user replace their profile photo with a camera picture and send it to the server
 * together with the other profile fields held in the session. onViewCreated calls retrofitInit
 * before prepararElementos, because the second one reads the session user's image to draw the
 * current photo. A captured picture is encoded by Imagen.convertir into the user's img string.
 * guardar merges that string into a fresh copy of the session user and posts it through
 * saveDataUser. On success it stores that user in the session and redraws the drawer header; every
 * outcome ends in a CustomToast message.
 */
package com.quavibex.agripreven.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestUser;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Imagen;
import com.quavibex.agripreven.util.Sesion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerfilFotografiaFragment extends Fragment implements ComunActivity {

    private UpaService upaService;
    /**
     * Loaded from the session in retrofitInit. onActivityResult writes the new image into it, and
     * guardar replaces it with a fresh session copy that carries that image.
     */
    private User user;

    private View view;
    private Context context;
    /**
     * onActivityResult compares the request code with this value to tell the camera result apart
     * from other results sent to this fragment.
     */
    private final static int REQUEST_CAPTURE_IMAGE=100;
    private CircularImageView imageViewPhoto;
    /**
     * Created in prepararElementos, shown by guardar and dismissed by either callback of the save
     * call.
     */
    private ProgressDialog dialog;
    private CustomToast toast;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attach for the colour lookup of the photo border, and for the session save
        // when the answer comes after the user has left the screen.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's own layout_ attributes are not
        // applied; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.fragment_perfil_fotografia,null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        retrofitInit();
        prepararElementos();
    }

    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
        user  = new Sesion(getContext()).getUser();
    }

    @Override
    public void prepararElementos() {
        dialog = new ProgressDialog(getContext());
        imageViewPhoto = (CircularImageView) view.findViewById(R.id.imageViewPhotoPerfil);
        ImageButton imageButtonTakePhoto = (ImageButton) view.findViewById(R.id.imageButtonCamera);
        // No output file is passed to the camera app, so it hands back a small bitmap in the
        // result's "data" extra, which onActivityResult reads.
        imageButtonTakePhoto.setOnClickListener(v-> {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
        });
        Button buttonSave = (Button) view.findViewById(R.id.buttonGuardarImagen);
        buttonSave.setOnClickListener(v-> guardar());

        // A blank or whitespace-only stored image shows the ic_farmer drawable with no border.
        // Otherwise the string is decoded by Imagen.convertir and drawn with a 2 dp border in
        // colorAccent.
        String base64 = user.getImg().trim();
        if(!base64.equals("")) {
            Bitmap bitmap = Imagen.convertir(base64);
            imageViewPhoto.setBorderWidth(dpToPx(2));
            imageViewPhoto.setImageBitmap(bitmap);
            imageViewPhoto.setBorderColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            imageViewPhoto.setImageResource(R.drawable.ic_farmer);
        }

        // Every message of guardar goes through this toast, which is drawn with the activity's
        // custom_toast view.
        toast = new CustomToast(getContext(),
                getLayoutInflater(),
                getActivity().findViewById(R.id.custom_toast));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // A result with no data intent or no extras leaves both the user and the shown photo
            // unchanged.
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                Bitmap bitmap = (Bitmap) extras.get("data");
                // Only the local user and the image view change here; nothing reaches the server
                // or the session until guardar runs.
                String img = Imagen.convertir(bitmap);
                user.setImg(img);
                imageViewPhoto.setImageBitmap(bitmap);
            }
        }
    }

    private void guardar() {
        dialog.setTitle("Guardando.");
        dialog.setMessage("Estamos guardando los datos, ten paciencia.");
        dialog.show();
        // The picture taken here goes on the session user as it is now, so other tabs' saves stay.
        String img = user.getImg();
        user = new Sesion(getContext()).getUser();
        user.setImg(img);
        RequestUser requestUser = new RequestUser();
        requestUser.setNombre(user.getNombre());
        requestUser.setApellidos(user.getApellidos());
        requestUser.setMobile(user.getMobile());
        requestUser.setAge(String.valueOf(user.getAge()));
        requestUser.setParameter(user.getParameter());
        requestUser.setImg(user.getImg());
        // The call runs asynchronously. Retrofit on Android delivers the callbacks on the main
        // thread, so they touch the dialog and the views directly.
        upaService.saveDataUser(requestUser,user.getIdUser()).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    toast.setMensaje("Guardado con \u00e9xito");
                    // The merged user, new image included, becomes the session user, so screens
                    // that read the session later see the new photo.
                    new Sesion(context).saveUser(user);
                    // The header belongs to the activity, so it is only redrawn while the fragment
                    // is still attached.
                    if (getActivity() != null) {
                        actualizarHeader(user);
                    }
                } else {
                    if (response.errorBody() != null) {
                        Gson gson = new Gson();
                        try {
                            // The error body is read as a ResponseUser to show its msg; an empty
                            // body reads as null, and if Gson throws, its message is shown instead.
                            ResponseUser data = gson.fromJson(response.errorBody().charStream(), ResponseUser.class);
                            toast.setMensaje(data != null ? data.getMsg() : context.getString(R.string.not_load_operation));
                        } catch (IllegalStateException | JsonParseException e) {
                            toast.setMensaje(e.getMessage());
                        }
                    } else {
                        toast.setMensaje(context.getString(R.string.not_load_operation));
                    }
                }
                toast.mostrar();
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                // A network or conversion failure ends like an error with no body: the dialog
                // closes and the generic not_load_operation text is shown.
                dialog.dismiss();
                toast.setMensaje(context.getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }

    /**
     * Decodes the saved image string again and puts it in the imageViewUserLateral view of header
     * 0 of the activity's nav_view.
     */
    private void actualizarHeader(User user) {
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        Bitmap bitmap = Imagen.convertir(user.getImg());
        ((ImageView) header.findViewById(R.id.imageViewUserLateral)).setImageBitmap(bitmap);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds the result. At 480 dpi, 2 dp gives
     * 2 × 3 = 6 px; at 240 dpi it gives 2 × 1.5 = 3 px.
     */
    public int dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }
}
