/*
 * Speeds the clip up or slows it down by one of three factors, previewing the chosen speed on the
 * playing video and writing it with matching video and audio filters.
 */
package com.telbelix.reverse.activity;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;

/**
 * Plays the clip, picture and sound, at one of a few speeds (PlaybackParams needs API 23).
 */
public class VideoSpeedActivity extends VideoEditActivity {
    private static final String[] SPEEDS = {"0.5", "1.5", "2.0"};
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChoices("0.5x", "1.5x", "2x");
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player exists only once the video is prepared, so the current choice is
                // applied then.
                player = mp;
                onChoice();
            }
        });
    }

    @Override
    protected void onChoice() {
        if (player != null) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(Float.parseFloat(SPEEDS[choice])));
        }
    }

    @Override
    protected long outputDurationInMs() {
        // The output shortens as the speed rises: 10000 ms at 2.0 gives 5000 ms.
        return (long) (durationInMs / Float.parseFloat(SPEEDS[choice]));
    }

    @Override
    protected String[] editArgs() {
        // Both filters use the same factor, so picture and sound stay in step.
        return new String[]{"-vf", "setpts=PTS/" + SPEEDS[choice], "-af", "atempo=" + SPEEDS[choice]};
    }
}
