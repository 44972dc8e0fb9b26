/*
 * Plays one audio file whose URL arrives in the EXTRA_MULTI_URL intent extra, with a single button
 * that toggles play and pause. The MediaPlayer gets its source and is prepared asynchronously only
 * on the first tap, while a loading view is shown. The click handler and the player callbacks
 * share the prepared and preparing flags and currentPos. Together these decide whether a tap
 * starts preparation, resumes, pauses or is ignored.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.R;

import java.io.IOException;

public class AudioActivity extends AppCompatActivity {

    private final static String TAG = AudioActivity.class.getSimpleName();

    MediaPlayer mediaPlayer;

    ImageButton btnPlayPause;

    RelativeLayout layProgress;

    String audioUrl;

    /**
     * Playback position in milliseconds, applied by seekTo on prepare and on resume. Pausing
     * stores it, and completion sets it back to 0 so the next play restarts from the beginning.
     */
    int currentPos = 0;

    boolean isMediaPlayerPrepared = false;

    boolean isMediaPlayerPreparing = false;

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_activity);
        Log.d(TAG, "onCreate");

        audioUrl = getIntent().getStringExtra("EXTRA_MULTI_URL");

        setUpMediaPlayer();

        btnPlayPause = findViewById(R.id.btn_play_pause);
        layProgress = findViewById(R.id.view_loading);
        layProgress.setVisibility(View.GONE);

        setUpUIEvents();

    }

    private void setUpMediaPlayer(){
        mediaPlayer = new MediaPlayer();
        // These callbacks fire only after a tap has prepared the player. By then btnPlayPause and
        // layProgress are assigned, even though this method runs before findViewById.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                btnPlayPause.setImageResource(R.drawable.ic_audio_play);
                currentPos = 0;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                layProgress.setVisibility(View.GONE);
                mp.seekTo(currentPos);
                mp.start();
                btnPlayPause.setImageResource(R.drawable.ic_audio_pause);
                isMediaPlayerPrepared = true;
                isMediaPlayerPreparing = false;
            }
        });
    }

    private void setUpUIEvents(){

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mediaPlayer.isPlaying()){
                    if(isMediaPlayerPrepared){
                        btnPlayPause.setImageResource(R.drawable.ic_audio_pause);
                        mediaPlayer.seekTo(currentPos);
                        mediaPlayer.start();
                    } else {
                        // A tap during preparation is dropped, so setDataSource and prepareAsync
                        // are not called twice on the same player.
                        if(isMediaPlayerPreparing){
                            return;
                        }

                        layProgress.setVisibility(View.VISIBLE);

                        try {
                            mediaPlayer.setDataSource(audioUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // reset returns the player to its idle state so a later tap can call
                            // setDataSource again.
                            mediaPlayer.reset();
                            layProgress.setVisibility(View.GONE);
                            return;
                        }
                        isMediaPlayerPreparing = true;
                        mediaPlayer.prepareAsync();
                    }
                } else {
                    mediaPlayer.pause();
                    currentPos = mediaPlayer.getCurrentPosition();
                    btnPlayPause.setImageResource(R.drawable.ic_audio_play);
                }

            }
        });

    }

}
