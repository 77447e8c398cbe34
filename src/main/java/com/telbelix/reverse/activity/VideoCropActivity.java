package com.telbelix.reverse.activity;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;

/**
 * Crops the clip to one of a few frame shapes, centred.
 */
public class VideoCropActivity extends VideoEditActivity {
    private static final float[] RATIOS = {1f, 4f / 5f, 16f / 9f};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChoices("Square", "4:5", "16:9");
    }

    @Override
    protected String[] editArgs() {
        long width = getVideoWidth(videoPath);
        long height = getVideoHeight(videoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // ffmpeg turns a clip stored with a quarter-turn rotation upright first, so its sides swap.
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if ("90".equals(rotation) || "270".equals(rotation)) {
            long side = width;
            width = height;
            height = side;
        }
        // The largest frame of the chosen shape that fits; ffmpeg centres it. Even sizes suit H.264.
        long cropWidth = Math.min(width, (long) (height * RATIOS[choice])) / 2 * 2;
        long cropHeight = Math.min(height, (long) (width / RATIOS[choice])) / 2 * 2;
        return new String[]{"-vf", "crop=" + cropWidth + ":" + cropHeight};
    }
}
