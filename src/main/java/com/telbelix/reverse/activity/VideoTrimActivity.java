/*
 * Cuts the clip to the span between the two thumbs of a slice bar whose range is the clip's length
 * in ms, and previews from the left thumb.
 */
package com.telbelix.reverse.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.telbelix.reverse.view.VideoSliceSeekBar;

import java.util.Locale;

/**
 * Keeps the part of the clip between the slice bar's thumbs.
 */
public class VideoTrimActivity extends VideoEditActivity {
    private VideoSliceSeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seekBar = new VideoSliceSeekBar(this, null);
        options.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (40 * getResources().getDisplayMetrics().density)));
        // The maximum must be set before the right thumb, because setRightProgress clamps to the
        // current maximum, which is 100 by default.
        seekBar.setMaxValue((int) durationInMs);
        seekBar.setLeftProgress(0);
        seekBar.setRightProgress((int) durationInMs);
        seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // Fires on every thumb change, including the two setters above, and moves playback
                // to the start of the kept span.
                videoView.seekTo(leftThumb);
            }
        });
    }

    @Override
    protected String[] editArgs() {
        // Placed after -i, -ss and -t act on the output: thumbs at 1500 and 4000 give -ss 1.500 -t
        // 2.500.
        return new String[]{"-ss", seconds(seekBar.getLeftProgress()),
                "-t", seconds(seekBar.getRightProgress() - seekBar.getLeftProgress())};
    }

    @Override
    protected long outputDurationInMs() {
        // The percentage counts towards the kept span, not the whole clip.
        return seekBar.getRightProgress() - seekBar.getLeftProgress();
    }

    private static String seconds(int ms) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }
}
