package com.telbelix.reverse.activity;

/**
 * Makes the clip play backwards, picture and sound.
 */
public class VideoReverseActivity extends VideoEditActivity {

    @Override
    protected String[] editArgs() {
        return new String[]{"-vf", "reverse", "-af", "areverse"};
    }
}
