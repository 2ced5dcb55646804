/*
 * Plays a podcast on one screen. A bundled sound is loaded at once so the play button works
 * straight away, while the podcast's audio is fetched by id over the network, written to app
 * storage and then swapped in for the bundled player. onCreate sets up the service first, then the
 * views and player, then starts the download, because the download needs both the service and the
 * podcast read from the intent. The mediaPlayer field is the one player shared by the button, the
 * seek bar, the once-a-second progress task, the download swap and the lifecycle methods.
 */
package com.quavibex.agripreven.ui.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quavibex.agripreven.R;
import com.quavibex.agripreven.interfaz.ComunActivity;
import com.quavibex.agripreven.retrofit.UpaClient;
import com.quavibex.agripreven.retrofit.UpaService;
import com.quavibex.agripreven.retrofit.model.Postcast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReproducirPodCastActivity extends AppCompatActivity implements ComunActivity {

    private Postcast podcast;
    private UpaService upaService;

    private MediaPlayer mediaPlayer;
    private SeekBar seekBarProgreso;
    private ImageButton buttonPlay;

    /**
     * Created with no looper argument, so it uses the looper of the thread building the activity;
     * it runs the progress loop and is cleared in onDestroy.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Target of the download, set by writeResponseBodyToDisk and then read by reproducirDescarga
     * to build the new player.
     */
    private File podcastFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reproducir_post_cast);

        // Home and up are turned off here, but prepararElementos runs right after and turns them
        // back on, so the bar ends up showing them.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        retrofitInit();
        prepararElementos();
        obtenerPodcast();
    }

    @Override
    public void retrofitInit() {
        UpaClient upaClient = UpaClient.getInstance();
        upaService = upaClient.getUpaService();
    }

    @Override
    public void prepararElementos() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The podcast must arrive as the "postcast" extra; obtenerPodcast later uses its id to
        // request the audio.
        podcast = (Postcast) getIntent().getExtras().get("postcast");

        TextView textViewTituloPostcast = findViewById(R.id.textViewTituloPostcastDetalles);
        textViewTituloPostcast.setText(podcast.getTitle());

        seekBarProgreso = findViewById(R.id.seekBarProgresoAudio);
        // The bundled sound comes back already prepared, so its duration in milliseconds can size
        // the seek bar at once; a 90-second clip gives a max of 90000.
        mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.batman_89);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        seekBarProgreso.setMax(mediaPlayer.getDuration());

        seekBarProgreso.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the updates made by reproducir have fromUser false,
                // so they don't make the player seek to where it already is.
                if(fromUser) mediaPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        buttonPlay = findViewById(R.id.imageButtonIniciarAudio);

        buttonPlay.setOnClickListener(
                view -> {
                    // The button toggles. While playing, it stops and re-prepares through detener.
                    // Otherwise it starts the player and then the progress loop, and that order
                    // matters because reproducir only reschedules itself while isPlaying is true.
                    if(mediaPlayer.isPlaying()){
                        buttonPlay.setImageResource(R.drawable.ic_play_button);
                        detener();
                    }else{
                        mediaPlayer.start();
                        reproducir();
                        buttonPlay.setImageResource(R.drawable.ic_stop2);
                    }
                }
        );
    }


    /**
     * Copies the player position to the seek bar and, while audio plays, posts itself again after
     * 1000 ms; the first run that finds the player stopped ends the loop. It reads the mediaPlayer
     * field on each run, so after reproducirDescarga swaps players the loop follows the new one.
     */
    public void reproducir(){
        seekBarProgreso.setProgress(mediaPlayer.getCurrentPosition());

        if(mediaPlayer.isPlaying()){
            runnable = () -> reproducir();
            handler.postDelayed(runnable,1000);
        }
    }

    /** Stops playback and prepares the player again, so that play starts it anew. */
    private void detener() {
        mediaPlayer.stop();
        try {
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e("TEST", "No se puede preparar el audio", e);
        }
    }

    /**
     * From now on plays the downloaded podcast in place of the bundled sound, and sizes the seek
     * bar to it. If the file can't be prepared, the bundled sound stays.
     */
    private void reproducirDescarga() {
        MediaPlayer descarga = new MediaPlayer();
        try {
            descarga.setAudioStreamType(AudioManager.STREAM_MUSIC);
            descarga.setDataSource(podcastFile.getPath());
            descarga.prepare();
        } catch (IOException e) {
            descarga.release();
            return;
        }
        // The old player's state is read before it is released; if it was playing, the new player
        // starts from the beginning of the downloaded audio, since it is freshly prepared.
        boolean sonando = mediaPlayer.isPlaying();
        mediaPlayer.release();
        mediaPlayer = descarga;
        seekBarProgreso.setMax(mediaPlayer.getDuration());
        if (sonando) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the sound, and detener prepares the player again so it can be
        // started on return.
        detener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop reads the player, so it ends before the player is released.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    public void obtenerPodcast(){
        Log.d("TEST", "Obteniendo PODCAST");
        // Retrofit delivers this callback on the main thread, so the file write and the player
        // swap both run there.
        upaService.descargarPodcast(podcast.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The checks short-circuit from left to right: nothing is written unless the
                // response succeeded, and once onDestroy has released the player the swap is
                // skipped.
                if(response.isSuccessful() && !isDestroyed() && writeResponseBodyToDisk(response.body())){
                    reproducirDescarga();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Copies the body into podcastFile and returns true only if every read, write and the final
     * flush succeed. A failure while copying gives false, and so does one while closing in the
     * finally block, which the outer try catches.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {

            podcastFile = new File(getExternalFilesDir(null) + File.separator + "Future Studio Icon.png");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                // contentLength is -1 when the server sends no length, so it only feeds the log
                // line. Each read fills at most 4096 bytes; a 10000-byte body might arrive as
                // 4096, 4096 and 1808, for a running total of 10000.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(podcastFile);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("TEST", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }


}
