package com.telbelix.reverse.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.telbelix.reverse.R;
import com.telbelix.reverse.adapter.EffectListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays the clip of "VideoPath" over the list of effects. Each effect screen finishes this
 * instance through editorActivity and opens a new editor on its output.
 */
public class EditorActivity extends BaseActivity {
    public static EditorActivity editorActivity;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editorActivity = this;
        setContentView(R.layout.activity_editor);
        String videoPath = getIntent().getStringExtra("VideoPath");

        videoView = (VideoView) findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
        videoView.start();

        // The order is the one in which EffectListAdapter opens the screens.
        ArrayList<String> labels = new ArrayList<>(Arrays.asList("Trim", "Speed", "Music", "Filter",
                "Brightness", "Rotate", "Crop", "Emoji", "Text", "Reverse", "Sticker"));
        ArrayList<Integer> icons = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            icons.add(R.mipmap.ic_launcher);
        }
        RecyclerView effectList = (RecyclerView) findViewById(R.id.effect_recyclerview);
        effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectList.setAdapter(new EffectListAdapter(this, icons, labels, videoPath));
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        videoView.stopPlayback();
    }
}
