/*
 * Applies one of three ffmpeg video filters, picked by radio button, through the shared save path;
 * choice indexes FILTERS.
 */
package com.telbelix.reverse.activity;

import android.os.Bundle;

/**
 * Gives the clip one of a few named colour filters.
 */
public class FilterActivity extends VideoEditActivity {
    /**
     * Entries follow the order of the labels passed to addChoices, so each label gets the filter
     * at its own index.
     */
    private static final String[] FILTERS = {"hue=s=0",
            "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131", "negate"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChoices("Gray", "Sepia", "Negative");
    }

    @Override
    protected String[] editArgs() {
        return new String[]{"-vf", FILTERS[choice]};
    }
}
