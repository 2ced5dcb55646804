/*
 * Lets the user pick a category in two levels and save it to their profile. After the view is
 * built it loads the top-level categories; each parent the spinner reports as selected loads that
 * parent's children, and each child reported as selected becomes the category to save. Both loads
 * share one callback that fills a spinner and preselects the entry matching the session user's
 * current category. Saving copies the chosen category onto the session user, sends that user's
 * data with it, and on success stores the user back in the session.
 */
package com.quavibex.agripreven.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.Category;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.request.RequestUser;
import com.quavibex.agripreven.retrofit.response.ResponseCategory;
import com.quavibex.agripreven.retrofit.response.ResponseUser;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.Sesion;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerfilCategoriasFragment extends Fragment implements ComunActivity {
    private Spinner spinnerCategoriasPadre, spinnerCategoriasHijo;
    private User user;
    /**
     * Set by cargarCategorias when a request is made and read by its callback when the answer
     * arrives, so it decides which spinner an answer fills according to the latest call made.
     */
    private boolean flagCategoryParent = true;
    private UpaService upaService;
    /**
     * listCategories backs the parent spinner and listSubcategories the child one; the listeners
     * index them by spinner position, so each is replaced together with its spinner's adapter.
     */
    private List<Category> listCategories, listSubcategories;
    private CustomToast toast;
    private View view;
    ProgressDialog dialog;
    /**
     * The last child the spinner reported as selected; it is null until then, and guardar sends
     * whatever it holds.
     */
    private Category categoriaSeleccionada;
    private Context context;


    /**
     * The Context is kept from onAttach because rellenarSpinner builds its ArrayAdapter from it, and
     * the save's answer uses it, also when it comes after the user has left the screen.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_perfil_categorias, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        retrofitInit();
        prepararElementos();
        getDatosSesion();
        // getDatosSesion must run before the first load because the answer's preselection reads
        // the user's category; the argument 0 asks for the top-level list.
        cargarCategorias(0);
    }

    private void getDatosSesion() {
        user = new Sesion(getContext()).getUser();
    }

    @Override
    public void retrofitInit() {
        upaService = UpaClient.getInstance().getUpaService();
    }

    @Override
    public void prepararElementos() {
        //Preparamos nuestro dialog para que se muestre un mensaje personalizado.
        dialog = new ProgressDialog(getContext());

        // Toast
        toast = new CustomToast(getContext(), getLayoutInflater(),
                getActivity().findViewById(R.id.custom_toast));

        // The save reads categoriaSeleccionada at the moment of the click.
        view.findViewById(R.id.buttonGuardarCategoriaForm).setOnClickListener(view -> guardar());

        spinnerCategoriasPadre = view.findViewById(R.id.spinnerCategoriasForm);

        spinnerCategoriasPadre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listCategories, the same list the parent adapter was built
                // from.
                Category category = listCategories.get(position);
                // Each parent selection, including the one set after the parents load, starts a
                // children request for that parent's id.
                cargarCategorias(category.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerCategoriasHijo = view.findViewById(R.id.spinnerActividadForm);
        spinnerCategoriasHijo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoriaSeleccionada = listSubcategories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private void cargarCategorias(int id) {
        Call<ResponseCategory> responseCategoryCall;
        // 0 means the top-level categories; any other id is a parent whose children are requested.
        // For example cargarCategorias(7) calls getCategorysChildren(7) and marks the answer for
        // the child spinner.
        if (id == 0) {
            responseCategoryCall = upaService.getCategorysParent();
            flagCategoryParent = true;
        } else {
            responseCategoryCall = upaService.getCategorysChildren(id);
            flagCategoryParent = false;
        }

        responseCategoryCall.enqueue(new Callback<ResponseCategory>() {
            @Override
            public void onResponse(Call<ResponseCategory> call, Response<ResponseCategory> response) {
                if (response.isSuccessful()) {
                    if (flagCategoryParent) {
                        listCategories = response.body().getData().getCategories();
                        rellenarSpinner(spinnerCategoriasPadre, listCategories);
                        // The index stays 0 when no entry matches, and the last match wins if ids
                        // repeat. Example: parent ids 3, 5, 8 with the user's parent id 5 give
                        // index 1.
                        int index = 0;
                        for (Category category : listCategories) {
                            if (category.getId().equals(user.getCategory().getIdParent())) {
                                index = listCategories.indexOf(category);
                            }
                        }
                        // Selecting a parent here makes the parent listener load its children,
                        // which is how the child spinner is first filled.
                        spinnerCategoriasPadre.setSelection(index);
                    } else {
                        listSubcategories = response.body().getData().getCategories();
                        rellenarSpinner(spinnerCategoriasHijo, listSubcategories);
                        int index = 0;
                        for (Category c : listSubcategories) {
                            // Matched against the user's own category id, not its parent id.
                            if (c.getId().equals(user.getCategory().getId())) {
                                index = listSubcategories.indexOf(c);
                            }
                        }
                        spinnerCategoriasHijo.setSelection(index);
                    }

                } else {
                    // Error messages use the Context kept from onAttach rather than getContext.
                    if (response.errorBody() != null) {
                        Gson gson = new Gson();
                        try {
                            ResponseCategory responseCategory = gson.fromJson(response.errorBody().charStream(), ResponseCategory.class);
                            toast.setMensaje(responseCategory != null ? responseCategory.getMsg() : context.getString(R.string.not_load_operation));
                        } catch (IllegalStateException | JsonParseException ex) {
                            toast.setMensaje(ex.getMessage());
                        }
                    } else {
                        toast.setMensaje(context.getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseCategory> call, Throwable t) {
                toast.setMensaje(context.getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });


    }

    private void rellenarSpinner(Spinner spinner, List<Category> list) {
        // ArrayAdapter shows each Category through its toString.
        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(context, android.R.layout.simple_spinner_dropdown_item, list);
        spinner.setAdapter(adapter);
    }

    private void guardar() {
        dialog.setTitle("Guardando.");
        dialog.setMessage("Estamos guardando los datos, ten paciencia.");
        dialog.show();

        // The new category is set on the session user as it is now, so the request and the session
        // saved on success carry it, and other tabs' saves stay.
        user = new Sesion(getContext()).getUser();
        user.setCategory(categoriaSeleccionada);
        RequestUser requestUser = new RequestUser();
        // Name, surnames, mobile, age and parameter are resent as stored in the session; age goes
        // in its text form.
        requestUser.setNombre(user.getNombre());
        requestUser.setApellidos(user.getApellidos());
        requestUser.setMobile(user.getMobile());
        requestUser.setAge(String.valueOf(user.getAge()));
        requestUser.setParameter(user.getParameter());
        requestUser.setCategory(user.getCategory());


        // The session user's id is passed along with the request body.
        upaService.saveDataUser(requestUser, user.getIdUser()).enqueue(new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    toast.setMensaje(context.getString(R.string.ok_save));

                    // The session keeps the new category only after the server accepts it; an
                    // error or failure leaves the stored user as it was.
                    new Sesion(context).saveUser(user);

                } else if (response.errorBody() != null) {

                    Gson gson = new Gson();
                    try {
                        ResponseUser responseUser = gson.fromJson(response.errorBody().charStream(), ResponseUser.class);
                        toast.setMensaje(responseUser != null ? responseUser.getMsg() : context.getString(R.string.not_load_operation));
                    } catch (IllegalStateException | JsonParseException ex) {
                        toast.setMensaje(ex.getMessage());
                    }
                } else {
                    toast.setMensaje(context.getString(R.string.not_load_operation));
                }
                // Every response path, success included, ends by showing the toast message.
                toast.mostrar();
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                // On a transport failure the dialog closes and the generic message is shown; the
                // session is not touched.
                dialog.dismiss();
                toast.setMensaje(context.getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }


}
