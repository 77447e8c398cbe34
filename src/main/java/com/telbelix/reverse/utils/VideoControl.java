package com.telbelix.reverse.utils;

import android.content.Context;
import android.net.Uri;

import com.telbelix.reverse.activity.BaseActivity;

public class VideoControl {

    /**
     * The clip's length in ms from its metadata, 0 when it can't be read.
     */
    public static long getDuration(Context context, Uri uri) {
        return BaseActivity.getTotalVideoDuration(context, uri);
    }

    /**
     * Turns ffmpeg's time= field into ms: "00:01:02.50" gives 62500.
     */
    public static long progressDurationInMs(String time) {
        String[] parts = time.trim().split(":");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        double seconds = Double.parseDouble(parts[2]);
        return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
    }
}
