/*
 * Shows a full-screen VideoView playing the clip passed as the VideoPath extra, restarting it
 * whenever it ends. Playback follows the activity's pause, resume and destroy. The on-screen back
 * button and the system back key both leave with the same slide animation, and subclasses add
 * their own clicks by overriding onClick and calling up to it.
 */
package com.telbelix.reverse.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.telbelix.reverse.R;

/**
 * Plays the clip of "VideoPath" in a loop, with a back button. Devices older than API 23 get
 * this in place of the speed screen; the editing screens build on it.
 */
public class VideoViewActivity extends BaseActivity implements View.OnClickListener {
    protected String videoPath;
    protected VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen hides the status bar while the clip plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        videoPath = getIntent().getStringExtra("VideoPath");

        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting the same player on completion makes the clip loop.
                mp.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("VideoViewActivity", " videoView setOnErrorListener(: " + what);
                // Returning true keeps VideoView from showing its own error dialog; the error is
                // only logged.
                return true;
            }
        });
        // VideoView holds this start until the clip is prepared.
        videoView.start();

        ImageView btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);
        showBannerAds(findViewById(R.id.adView));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnback_text) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide transition follows the finish that super.onBackPressed starts.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps the clip from playing while the screen is hidden; onResume starts it
        // again.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the player once the screen is gone.
        videoView.stopPlayback();
    }
}
