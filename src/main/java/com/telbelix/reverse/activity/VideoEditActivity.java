/*
 * Base class for the single-edit screens. onCreate reads the clip's length, shows the save frame
 * and loads the ffmpeg binary; subclasses then add their controls to options and set choice. On
 * save, onClick builds one command from the input, the subclass's editArgs and fixed H.264 and AAC
 * encoder settings, and runs it with an inner handler. That handler turns ffmpeg's time= progress
 * lines into a percentage of outputDurationInMs and, on success, replaces the current editor with
 * a new one on the output file.
 */
package com.telbelix.reverse.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.telbelix.reverse.R;
import com.telbelix.reverse.utils.VideoControl;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ffmpeg plumbing that the editing screens share: save runs the screen's edit on the clip into
 * ReverseVideo/Video/VID_<ms>.mp4, and the editor reopens on it.
 */
public abstract class VideoEditActivity extends VideoViewActivity {
    private static final String TAG = "VideoEditActivity";
    /**
     * Read once in onCreate; it is the default output length and the trim screen's bar maximum.
     */
    protected long durationInMs;
    protected LinearLayout options;
    /**
     * Index of the selected radio button from addChoices; it stays 0, the first button, until the
     * user picks another.
     */
    protected int choice;
    private FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * Set on each save and read by the success handler to open the new editor on that file.
     */
    private String output_path;

    /**
     * The ffmpeg arguments of this screen's edit, given between the input and the encoder.
     */
    protected abstract String[] editArgs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which reads videoPath from the intent.
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));
        options = findViewById(R.id.options);
        // Edit screens show the save frame and send btn_save clicks to this class's onClick.
        findViewById(R.id.save_frame).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_save).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);

        ffmpeg = FFmpeg.getInstance(this);
        try {
            // Loading can fail through onFailure or by throwing; both paths show the dialog whose
            // button closes the screen.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Adds one radio button a label; the first is chosen, and choice holds the chosen index.
     */
    protected void addChoices(String... labels) {
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 and map back to the index as id minus 1.
            button.setId(i + 1);
            button.setText(labels[i]);
            button.setTextColor(0xFFFFFFFF);
            group.addView(button);
        }
        // Checking the first button before the listener is set fires no callback, so choice keeps
        // its default 0, which already names that button.
        group.check(1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                choice = checkedId - 1;
                // Lets a screen react at once, as the speed screen does with its preview.
                onChoice();
            }
        });
        options.addView(group);
    }

    /**
     * Called when another choice is made.
     */
    protected void onChoice() {
    }

    /**
     * The length of the output in ms, which the progress percentage counts towards.
     */
    protected long outputDurationInMs() {
        // Screens that change the output length, such as trim and speed, override this so the
        // percentage reaches 100 at the end.
        return durationInMs;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            progressDialog.show();
            // A millisecond timestamp names each output, so two saves give two files.
            output_path = makeSubAppFolder(makeAppFolder("ReverseVideo"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
            // -y overwrites an existing output without asking. editArgs sit after -i, so they act
            // as output options; the encoder options and the output path close the command.
            ArrayList<String> command = new ArrayList<>(Arrays.asList("-y", "-i", videoPath));
            command.addAll(Arrays.asList(editArgs()));
            command.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast",
                    "-c:a", "aac", "-strict", "experimental", output_path));
            try {
                // execute returns at once; the handler's callbacks report progress and the result.
                ffmpeg.execute(command.toArray(new String[0]), new executeBinaryResponseHandler());
            } catch (FFmpegCommandAlreadyRunningException e) {
                // ignored: a command is already running
            }
        } else {
            super.onClick(view);
        }
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(VideoEditActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            progressDialog.dismiss();
            // Needs an EditorActivity created earlier in this process, since editorActivity is set
            // only in its onCreate. The old editor and this screen both close, leaving one editor
            // on the new file.
            EditorActivity.editorActivity.finish();
            Intent intent = new Intent(VideoEditActivity.this, EditorActivity.class);
            intent.putExtra("VideoPath", output_path);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            if (s.contains("time=")) {
                // Reads the 11 characters after the last time=, such as 00:00:05.00, and divides
                // by the expected length: 5000 ms over 10000 ms gives 50%.
                int progress = (int) ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / outputDurationInMs() * 100);
                progressDialog.setMessage("Please wait. " + progress + "%             ");
            }
        }
    }
}
