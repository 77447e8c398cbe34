package com.telbelix.reverse.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.telbelix.reverse.R;
import com.telbelix.reverse.adapter.EffectListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays the clip of "VideoPath" over the list of effects. Each effect screen finishes this
 * instance through editorActivity and opens a new editor on its output.
 */
public class EditorActivity extends VideoViewActivity {
    public static EditorActivity editorActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editorActivity = this;

        // The order is the one in which EffectListAdapter opens the screens.
        ArrayList<String> labels = new ArrayList<>(Arrays.asList("Trim", "Speed", "Music", "Filter",
                "Brightness", "Rotate", "Crop", "Emoji", "Text", "Reverse", "Sticker"));
        ArrayList<Integer> icons = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            icons.add(R.mipmap.ic_launcher);
        }
        RecyclerView effectList = new RecyclerView(this);
        effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectList.setAdapter(new EffectListAdapter(this, icons, labels, videoPath));
        ((LinearLayout) findViewById(R.id.options)).addView(effectList);
    }
}
