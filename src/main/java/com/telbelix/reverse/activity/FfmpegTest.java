/*
 * Test screen that re-encodes the video passed in the "VideoPath" extra to a 480-pixel-wide, 20
 * fps H.264 MP4 under <external storage>/Video when the start button is tapped. onCreate loads the
 * FFmpeg binary, reads track 0's format through MediaExtractor and builds the command once. The
 * click handler then runs it, with a progress dialog opened in onStart, updated from ffmpeg's
 * time= output and closed in onFinish. The binary load is asynchronous and its outcome is only
 * logged.
 */
package com.telbelix.reverse.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.telbelix.reverse.R;

import java.io.File;
import java.io.IOException;

public class FfmpegTest extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private Button btnStart;
    private ProgressDialog progressDialog;
    private String videoPath, videoOutputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ffmpegtest);

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
        }
        // The name uses the current time in milliseconds so each launch writes a new file; mkdirs
        // on the parent creates the Video folder if needed.
        videoOutputPath = Environment.getExternalStorageDirectory() + "/" + "Video" + "/" + "OUT_" + System.currentTimeMillis() + ".mp4";
        new File(videoOutputPath).getParentFile().mkdirs();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        // Not cancelable, so the back button cannot dismiss it while ffmpeg runs; only onFinish
        // closes it.
        progressDialog.setCancelable(false);
        // Declared final so the click listener below can capture it.
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.e(TAG, "onStart: ");
                }

                @Override
                public void onFailure() {
                    Log.e(TAG, "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "onSuccess: ");
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "onFinish: ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg not supported by the device; ignored
        }

        // Track 0 is read whatever its type; for a video track the audio keys are usually absent.
        MediaExtractor mex = new MediaExtractor();
        try {
            mex.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getInteger throws when a key is absent, so a key that track 0 lacks (a video track has
        // no sample rate) reads as 0.
        MediaFormat mf = mex.getTrackFormat(0);
        int bitRate = mf.containsKey(MediaFormat.KEY_BIT_RATE) ? mf.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
        int sampleRate = mf.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? mf.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
        int channel = mf.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? mf.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;
        mex.release();

        // -y overwrites the output without prompting. In scale=480:-2, the -2 keeps the aspect
        // ratio and rounds the height to an even number, which yuv420p requires. -c:a copy passes
        // audio through without re-encoding.
        final String[] command = new String[]{"-y","-i", videoPath,
                "-filter:v","scale=480:-2",
                "-r", "20","-c:v", "libx264","-preset", "ultrafast",
                "-c:a","copy","-me_method","zero","-tune","fastdecode,zerolatency","-strict","-2","-b:v","1000k","-pix_fmt","yuv420p",  videoOutputPath};

        btnStart = findViewById(R.id.start);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Each tap runs the same prebuilt command; because -y is set, a second run in
                    // the same session overwrites the output of the first.
                    ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                        @Override
                        public void onStart() {
                            Log.e(TAG, "onStart: ");
                            progressDialog.show();
                        }

                        @Override
                        public void onProgress(String message) {
                            Log.e(TAG, "onProgress: " + message);
                            if (message.contains("time=")) {
                                // A progress line holds text such as "time=00:00:05.12"; "time="
                                // is five characters and offsets 5 to 7 are the hours and their
                                // colon, so offsets 8 to 16 keep "00:05.12" (minutes, seconds,
                                // hundredths).
                                progressDialog.setMessage(getResources().getString(R.string.apply_loader)+message.substring(message.lastIndexOf("time=") + 8, message.lastIndexOf("time=") + 16));
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            Log.e(TAG, "onFailure: " + message);
                        }

                        @Override
                        public void onSuccess(String message) {
                            Log.e(TAG, "onSuccess: " + message);
                        }

                        @Override
                        public void onFinish() {
                            Log.e(TAG, "onFinish: ");
                            // Dismissing here rather than in onSuccess closes the dialog after a
                            // failed run as well.
                            progressDialog.dismiss();
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // FFmpeg already running; ignored
                }
            }
        });
    }
}
