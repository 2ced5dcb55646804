/*
 * Shows an hourly weather forecast for the user's saved location, or first lets the user pick that
 * location through three chained spinners (autonomous community, province, locality). onCreate
 * seeds the selected ids from the user's stored ubigeo, and onViewCreated either starts the chain
 * by loading communities or goes straight to the forecast. Each spinner choice resets the lower
 * levels and loads the next list asynchronously through UpaService. Saving sends the three ids,
 * stores the returned ubigeo in the session and loads the forecast into `weathers`. The previous
 * and next buttons then move `currentDate` one day at a time and filter that list for the chosen
 * day.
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
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.ComunidadAutonoma;
import com.quavibex.agripreven.retrofit.model.Localidad;
import com.quavibex.agripreven.retrofit.model.Provincia;
import com.quavibex.agripreven.retrofit.model.User;
import com.quavibex.agripreven.retrofit.model.Weather;
import com.quavibex.agripreven.retrofit.request.RequestUbigeo;
import com.quavibex.agripreven.retrofit.response.ResponseComunidadAutonoma;
import com.quavibex.agripreven.retrofit.response.ResponseLocalidad;
import com.quavibex.agripreven.retrofit.response.ResponseProvincia;
import com.quavibex.agripreven.retrofit.response.ResponseUbigeo;
import com.quavibex.agripreven.ui.adapter.WeatherAdapter;
import com.quavibex.agripreven.util.CustomToast;
import com.quavibex.agripreven.util.DateUtils;
import com.quavibex.agripreven.util.Sesion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ClimaFragment extends Fragment {

    /**
     * Captured in onAttach and used later by the asynchronous callbacks to build adapters, read
     * strings and show dialogs.
     */
    private Context context;
    private Sesion sesion;
    private UpaService upaService;
    private User user;

    /**
     * Built in onAttach so it already exists when onCreateView attaches it to the recycler view.
     */
    private WeatherAdapter weatherAdapter;

    /**
     * Backs the community spinner. The selection listener indexes into it by position, so it is
     * replaced together with its adapter in each successful response.
     */
    private List<ComunidadAutonoma> comunidadAutonomas;
    private ArrayAdapter<ComunidadAutonoma> comunidadAutonomaAdapter;

    private List<Provincia> provincias;
    private ArrayAdapter<Provincia> provinciaAdapter;

    private List<Localidad> localidades;
    private ArrayAdapter<Localidad> localidadAdapter;

    private CustomToast toast;

    private Spinner spn_automata_community;
    private Spinner spn_province;
    private Spinner spn_locality;

    private Button btn_save;
    private Button btn_prev;
    private Button btn_next;

    private Group group_ubigeo;
    private Group group_weather;

    private RecyclerView rcv_weather;
    private TextView txt_day;

    /**
     * Selected ids, where 0 means nothing chosen at that level. The save button acts only when all
     * three are positive.
     */
    private int selectedComunidadAutonoma;
    private int selectedProvincia;
    private int selectedLocalidad;
    /**
     * Scratch calendar shared by the previous and next buttons. It is reset from currentDate
     * before each use.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Day whose forecast is on screen. getMeteoData sets it to now, and setWeatherByDate changes
     * it only when it finds entries for the requested day.
     */
    private Date currentDate;
    /**
     * Full forecast from the last successful fetch. It stays empty until then, which makes
     * setWeatherByDate do nothing.
     */
    private List<Weather> weathers = new ArrayList<>();

    /**
     * The context and weather adapter are set up here because onCreate and onCreateView both rely
     * on them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        weatherAdapter = new WeatherAdapter(this.context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session supplies the logged-in user, whose ubigeo decides later whether the location
        // picker or the forecast is shown.
        this.sesion = new Sesion(this.context);
        this.user = this.sesion.getUser();
        this.upaService = UpaClient.getInstance().getUpaService();

        // The toast is bound to a view from the host activity's layout, not from this fragment's
        // layout.
        this.toast = new CustomToast(this.context, getLayoutInflater(),
                getActivity().findViewById(R.id.custom_toast));

        // With no stored ubigeo all three ids start at 0, so saving stays blocked until the
        // spinners supply real ids.
        this.selectedComunidadAutonoma = (this.user.getUbigeo() != null) ? this.user.getUbigeo().getComunidad_autonoma_id() : 0;
        this.selectedProvincia = (this.user.getUbigeo() != null) ? this.user.getUbigeo().getProvincia_id() : 0;
        this.selectedLocalidad = (this.user.getUbigeo() != null) ? this.user.getUbigeo().getLocalidad_id() : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_clima, container, false);

        this.spn_automata_community = view.findViewById(R.id.spn_automata_community);
        this.spn_province = view.findViewById(R.id.spn_province);
        this.spn_locality = view.findViewById(R.id.spn_locality);

        this.btn_save = view.findViewById(R.id.btn_save);
        this.btn_prev = view.findViewById(R.id.btn_prev);
        this.btn_next = view.findViewById(R.id.btn_next);

        this.group_ubigeo = view.findViewById(R.id.group_ubigeo);
        this.group_weather = view.findViewById(R.id.group_weather);

        this.txt_day = view.findViewById(R.id.txt_day);

        this.rcv_weather = view.findViewById(R.id.rcv_weather);
        this.rcv_weather.setLayoutManager(new LinearLayoutManager(this.context));
        this.rcv_weather.setAdapter(this.weatherAdapter);

        // Each level's listener clears the levels below it and loads the next list. Setting that
        // list's adapter normally makes its spinner report a first selection, which continues the
        // chain down to the locality.
        this.spn_automata_community.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is mapped back to an id through the list that currently backs the
                // spinner.
                selectedComunidadAutonoma = comunidadAutonomas.get(i).getId_comunidad_autonoma();
                // The province and locality of the previous community no longer count; the
                // reloaded lists set them again.
                selectedProvincia = 0;
                selectedLocalidad = 0;
                getProvincias(selectedComunidadAutonoma);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.spn_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new province invalidates the chosen locality until the locality list arrives
                // and reports a selection.
                selectedProvincia = provincias.get(i).getId_provincia();
                selectedLocalidad = 0;
                getLocalidades(selectedProvincia);

                Timber.w("Provincia seleccionada: %d", selectedProvincia);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.spn_locality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only this id is taken from the user's choice; no further request follows at the
                // last level.
                selectedLocalidad = localidades.get(i).getId_localidad();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The move starts from currentDate rather than the calendar's last value. If the target
        // day has no entries, currentDate does not move, so the next press tries the same day
        // again. Example: showing the 14th, pressing previous asks for the 13th, and with no data
        // the display stays on the 14th.
        this.btn_prev.setOnClickListener(view1 -> {
            this.calendar.setTime(this.currentDate);
            this.calendar.add(Calendar.DAY_OF_MONTH, -1);
            setWeatherByDate(this.calendar.getTime());
        });

        this.btn_next.setOnClickListener(view1 -> {
            this.calendar.setTime(this.currentDate);
            this.calendar.add(Calendar.DAY_OF_MONTH, 1);
            setWeatherByDate(this.calendar.getTime());
        });

        // If any level is still 0, the click does nothing and shows no message.
        this.btn_save.setOnClickListener(view1 -> {
            if (this.selectedComunidadAutonoma > 0 &&
                    this.selectedProvincia > 0 &&
                    this.selectedLocalidad > 0) {
                updateUserUbigeo();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A user without a stored ubigeo must pick one first; otherwise the forecast loads at once
        // with the stored municipality code.
        if (this.user.getUbigeo() == null) {
            getComunidadesAutonomas();
        } else {
            getMeteoData(this.user.getUbigeo().getCprocmun());
        }
    }

    /**
     * Loads all communities. On success the list and adapter are replaced together. On an HTTP
     * error the toast shows the error body text, or a generic message when there is no body. A
     * network failure always shows the generic message.
     */
    private void getComunidadesAutonomas() {
        Call<ResponseComunidadAutonoma> comunidadAutonomaCalls = this.upaService.getComunidadesAutonomas();
        comunidadAutonomaCalls.enqueue(new Callback<ResponseComunidadAutonoma>() {
            @Override
            public void onResponse(Call<ResponseComunidadAutonoma> call, Response<ResponseComunidadAutonoma> response) {
                if (response.isSuccessful()) {
                    // The body is read without a null check on the successful path; the payload is
                    // expected to be wrapped in a data object.
                    comunidadAutonomas = response.body().getData().getComunidades_autonomas();
                    comunidadAutonomaAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, comunidadAutonomas);
                    spn_automata_community.setAdapter(comunidadAutonomaAdapter);
                } else {
                    if (response.errorBody() != null) {
                        try {
                            // Reading the error body as a string consumes it, so it is read once
                            // per response.
                            toast.setMensaje(response.errorBody().string());
                        } catch (IllegalStateException e) {
                            toast.setMensaje(e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast.setMensaje(context.getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseComunidadAutonoma> call, Throwable t) {
                toast.setMensaje(context.getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }

    /**
     * Loads the provinces of one community, with the same success and error handling as
     * getComunidadesAutonomas. The new adapter feeds the province listener, which goes on to load
     * localities.
     */
    private void getProvincias(int comunidadAutonomaID) {
        Call<ResponseProvincia> provinciaCall = this.upaService.getProvincias(comunidadAutonomaID);
        provinciaCall.enqueue(new Callback<ResponseProvincia>() {
            @Override
            public void onResponse(Call<ResponseProvincia> call, Response<ResponseProvincia> response) {
                if (response.isSuccessful()) {
                    provincias = response.body().getData().getProvincias();
                    provinciaAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, provincias);
                    spn_province.setAdapter(provinciaAdapter);
                } else {
                    if (response.errorBody() != null) {
                        try {
                            toast.setMensaje(response.errorBody().string());
                        } catch (IllegalStateException e) {
                            toast.setMensaje(e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast.setMensaje(context.getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseProvincia> call, Throwable t) {
                toast.setMensaje(context.getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }

    /**
     * Loads the localities of one province, with the same handling as the other list loaders. This
     * is the last request in the chain before saving.
     */
    private void getLocalidades(int provinciaID) {
        Call<ResponseLocalidad> localidadCall = this.upaService.getLocalidades(provinciaID);
        localidadCall.enqueue(new Callback<ResponseLocalidad>() {
            @Override
            public void onResponse(Call<ResponseLocalidad> call, Response<ResponseLocalidad> response) {
                if (response.isSuccessful()) {
                    localidades = response.body().getData().getLocalidades();
                    localidadAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, localidades);
                    spn_locality.setAdapter(localidadAdapter);
                } else {
                    if (response.errorBody() != null) {
                        try {
                            toast.setMensaje(response.errorBody().string());
                        } catch (IllegalStateException e) {
                            toast.setMensaje(e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast.setMensaje(context.getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
            }

            @Override
            public void onFailure(Call<ResponseLocalidad> call, Throwable t) {
                toast.setMensaje(context.getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }

    /**
     * Sends the user id and the three selected ids. A modal progress dialog stays open until a
     * response or failure arrives, and both callbacks close it.
     */
    private void updateUserUbigeo() {
        final ProgressDialog progressDialog = ProgressDialog.show(this.context, "", "Estamos guardando los datos seleccionados. Ten paciencia...");
        RequestUbigeo requestUbigeo = new RequestUbigeo(this.user.getIdUser(), this.selectedComunidadAutonoma, this.selectedProvincia, this.selectedLocalidad);
        Call<ResponseUbigeo> ubigeoCall = this.upaService.updateUserUbigeo(requestUbigeo);
        ubigeoCall.enqueue(new Callback<ResponseUbigeo>() {
            @Override
            public void onResponse(Call<ResponseUbigeo> call, Response<ResponseUbigeo> response) {
                if (response.isSuccessful()) {
                    // The ubigeo returned by the server, not the local selection, is stored in the
                    // user and session, and its municipality code drives the forecast request.
                    user.setUbigeo(response.body().getData().getUbigeo());
                    sesion.saveUser(user);
                    getMeteoData(user.getUbigeo().getCprocmun());
                } else {
                    if (response.errorBody() != null) {
                        try {
                            toast.setMensaje(response.errorBody().string());
                        } catch (IllegalStateException e) {
                            toast.setMensaje(e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        toast.setMensaje(context.getString(R.string.not_load_operation));
                    }
                    toast.mostrar();
                }
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Call<ResponseUbigeo> call, Throwable t) {
                progressDialog.cancel();
                toast.setMensaje(context.getString(R.string.not_load_operation));
                toast.mostrar();
            }
        });
    }

    /**
     * Resets the view to today and switches from the picker group to the weather group before the
     * request completes. The dialog blocks the screen until the callback runs.
     */
    private void getMeteoData(String cprocmun) {
        this.currentDate = new Date();
        Timber.w("MeteoData: %S", "https://www.meteoapps.com/api/horas.php?id=" + cprocmun);
        Call<List<Weather>> weatherCall = this.upaService.getWeather(cprocmun);
        final ProgressDialog progressDialog = ProgressDialog.show(this.context, "", "Estamos cargando los datos para hoy. Ten paciencia...");
        this.group_ubigeo.setVisibility(View.GONE);
        this.group_weather.setVisibility(View.VISIBLE);

        // The label shows the weekday name and the two-digit day of month, with the first letter
        // capitalized.
        this.txt_day.setText(StringUtils.capitalize(DateUtils.dateToString(this.currentDate, "EEEE dd")));

        weatherCall.enqueue(new Callback<List<Weather>>() {
            @Override
            public void onResponse(Call<List<Weather>> call, Response<List<Weather>> response) {
                // Only a null body counts as an error here. An empty list is stored as is and
                // leads setWeatherByDate to return without changing the screen.
                if (response.body() != null) {
                    weathers = response.body();
                    setWeatherByDate(currentDate);
                    progressDialog.cancel();
                } else {
                    // A suffix on the generic message tells a missing body apart from a network
                    // failure.
                    toast.setMensaje(context.getString(R.string.not_load_operation) + ". CODA0001");
                    toast.mostrar();
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(Call<List<Weather>> call, Throwable t) {
                Timber.e(t);
                toast.setMensaje(context.getString(R.string.not_load_operation) + ". CODA0002");
                toast.mostrar();
                progressDialog.cancel();
            }
        });
    }

    /**
     * Keeps the entries whose month and day of month match the requested date; the year is not
     * compared. For entries on today's day of month, only hours later than the current hour are
     * kept. Example: at 10:30 on the 14th, the 14th's 10:00 entry is dropped and its 11:00 entry
     * kept, while every entry for the 15th is kept.
     */
    private void setWeatherByDate(Date date) {
        if (this.weathers.size() > 0) {
            List<Weather> weatherList = new ArrayList<>();
            Calendar today = Calendar.getInstance();

            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTime(date);

            for (Weather weather : this.weathers) {
                // Entries without a forecast timestamp cannot be placed on a day and are skipped.
                if (weather.getFecha_Prev() != null) {
                    Calendar weatherCalendar = Calendar.getInstance();
                    weatherCalendar.setTime(weather.getFecha_Prev());

                    if (selectedCalendar.get(Calendar.MONTH) == weatherCalendar.get(Calendar.MONTH) &&
                            selectedCalendar.get(Calendar.DAY_OF_MONTH) == weatherCalendar.get(Calendar.DAY_OF_MONTH)) {

                        if (today.get(Calendar.DAY_OF_MONTH) != weatherCalendar.get(Calendar.DAY_OF_MONTH) ||
                                today.get(Calendar.HOUR_OF_DAY) < weatherCalendar.get(Calendar.HOUR_OF_DAY)) {
                            weatherList.add(weather);
                        }
                    }
                }
            }

            // Only a non-empty result moves currentDate and updates the label and list. Otherwise
            // the previous day stays on screen and a toast names the empty date.
            if (weatherList.size() > 0) {
                this.currentDate = date;
                this.txt_day.setText(StringUtils.capitalize(DateUtils.dateToString(date, "EEEE dd")));
                this.weatherAdapter.setWeathers(weatherList);
            } else {
                this.toast.setMensaje("No hay datos para el " + DateUtils.dateToString(date, "EEEE dd"));
                this.toast.mostrar();
            }
        }
    }
}
