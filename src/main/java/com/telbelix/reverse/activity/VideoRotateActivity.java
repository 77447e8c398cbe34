package com.telbelix.reverse.activity;

import android.os.Bundle;

/**
 * Turns the clip clockwise by one, two or three quarter turns.
 */
public class VideoRotateActivity extends VideoEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChoices("90°", "180°", "270°");
    }

    @Override
    protected String[] editArgs() {
        String filter = "transpose=1";
        for (int turn = 0; turn < choice; turn++) {
            filter += ",transpose=1";
        }
        return new String[]{"-vf", filter};
    }
}
