package com.telbelix.reverse.activity;

import android.os.Bundle;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * Makes the clip brighter or darker: the bar's middle leaves it as it is.
 */
public class VideoBrightnessActivity extends VideoEditActivity {
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seekBar = new SeekBar(this);
        seekBar.setMax(100);
        seekBar.setProgress(50);
        options.addView(seekBar);
    }

    @Override
    protected String[] editArgs() {
        return new String[]{"-vf", String.format(Locale.US, "eq=brightness=%.2f", (seekBar.getProgress() - 50) / 100f)};
    }
}
