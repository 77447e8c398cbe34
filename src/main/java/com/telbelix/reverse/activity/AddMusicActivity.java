/*
 * Lets the user pick an audio track from the device library, preview it on a loop with a two-thumb
 * seek bar marking a range, and add that range as the soundtrack of the incoming video. Tapping a
 * row in the adapter replaces the shared MediaPlayer and starts playback, while StateObserver
 * polls the player every 50 ms to move the seek bar and jump back once playback passes the right
 * thumb. Saving copies the audio to a fixed file on a background task and then runs two ffmpeg
 * commands in turn. The first trims the copy; its success handler, steered by audioFlag, builds
 * and runs the second, which joins the video's picture with the trimmed audio in a new file. On
 * that second success the earlier editor screen is finished and a new one opens on the output
 * path.
 */
package com.telbelix.reverse.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdView;
import com.telbelix.reverse.R;
import com.telbelix.reverse.adapter.MyLibraryAdapter;
import com.telbelix.reverse.listener.SingleCallback;
import com.telbelix.reverse.model.AudioInfo;
import com.telbelix.reverse.utils.Preferen;
import com.telbelix.reverse.utils.VideoControl;
import com.telbelix.reverse.view.VideoSliceSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener itself, so the back, save and play/pause buttons all route
 * through the one onClick switch.
 */
public class AddMusicActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddMusicActivity";
    /**
     * Static, so it keeps the last adapter built by any instance of this screen; onCreate assigns
     * it when the list is set up.
     */
    public static MyLibraryAdapter myLibraryAdapter;
    public ArrayList<AudioInfo> allAudio = new ArrayList<>();
    RecyclerView audioLibraryRecyclerView;
    /**
     * Position in ms that play/pause resumes from and the observer loops back to; it is updated on
     * pause and whenever the left thumb moves during playback.
     */
    int startPos;
    Typeface tf;
    private VideoSliceSeekBar seekbar = null;
    private ImageView btn_play, btn_save;
    public static ImageView btn_back;
    /**
     * One player for the current track; each selection releases it and builds a new one, and
     * onDestroy stops and releases the last.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Stays 0 until the seek bar listener first fires; while 0 the observer keeps polling and
     * ignores the right thumb.
     */
    private int oneTimeFlag;
    private String audioPath;
    private String videoPath;
    private String output_audio_path;
    /**
     * Holds the second ffmpeg command as one space-separated string before it is split.
     */
    private String command = "null";
    FFmpeg ffmpeg;
    /**
     * Replaced by the trim arguments in copyAudioFile's onPostExecute.
     */
    String[] complexCommand = {"null"};
    private ProgressDialog progressDialog;
    private StateObserver videoStateObserver = new StateObserver();
    private LinearLayout music_control_layout;
    private TextView titleBar;
    private int mEndPos;
    private TextView play_stop;
    /**
     * 0 before saving, 1 once save is tapped (next ffmpeg success is the trim), 2 once the mux
     * command has been started.
     */
    private int audioFlag = 0;
    /**
     * Written by the background copy and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns.
     */
    private String tempAudioPath;
    private Preferen pref;
    private TextView song_name;
    private String video_output_path;
    private TextView start_time;
    private TextView end_time;
    private long durationInMs;
    /**
     * With mEndPos, holds a thumb in whole seconds by integer division, e.g. 12750 ms gives 12.
     */
    private int mStartPos;
    private AdView mAdView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flags are set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_music_activity);
        setMyFont(findViewById(android.R.id.content));
        pref = new Preferen(getApplicationContext());

        // The list is loaded before the adapter is built so the library shows on first layout.
        allAudio = getAllAudioFiles();


        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        Intent extraIntent = getIntent();
        if (extraIntent != null) {
            videoPath = extraIntent.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        titleBar = findViewById(R.id.txt_TitleBar);

        audioLibraryRecyclerView = findViewById(R.id.audio_recyclerview);
        audioLibraryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Creates the adapter, stores it in the static field and attaches it in one expression.
        audioLibraryRecyclerView.setAdapter(myLibraryAdapter = new MyLibraryAdapter(getApplicationContext(), allAudio));
        music_control_layout = findViewById(R.id.playerr_layout);

        // song_name, seekbar, play_stop and the other views used here are looked up further down
        // in onCreate; this works because the callback only fires on a later tap.
        myLibraryAdapter.setItemClickCallback(new SingleCallback<Boolean, AudioInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean isSelected, AudioInfo audio, Integer position) {
                if (audio != null) {
                    music_control_layout.setVisibility(View.VISIBLE);
                    audioPath = audio.getAudioPath().toString();
                    durationInMs = VideoControl.getDuration(AddMusicActivity.this, Uri.parse(audioPath));
                    song_name.setText(getFileName(audioPath));

                    try {
                        // The old player is paused if needed and released so its native resources
                        // go before the field is replaced.
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                mp.pause();
                            }
                            mp.release();
                        }
                        // The previous player is paused and released before this field is replaced
                        // by a fresh one for the new track.
                        mp = new MediaPlayer();
                        try {
                            mp.setDataSource(audioPath);
                            mp.prepare();
                            // Both thumbs start at the ends of the track, e.g. a 180000 ms track
                            // gives left 0 and right 180000, so the whole song plays until the
                            // user narrows it.
                            seekbar.setMaxValue(mp.getDuration());
                            mp.seekTo(0);
                            seekbar.setLeftProgress(0);
                            seekbar.setRightProgress(mp.getDuration());
                            seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                            mp.start();
                            videoStateObserver.startVideoProgressObserving();
                            play_stop.setText("isPlaying");
                            btn_play.setImageResource(R.drawable.ic_btn_pause);
                            start_time.setText(getTotalTime(mp.getCurrentPosition()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        seekbar.setMaxValue(mp.getDuration());
                        // Loop the selected track
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });
                    } catch (IllegalArgumentException ie) {
                        ie.printStackTrace();
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Video error", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });



        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_play = findViewById(R.id.btn_paly_pause);
        btn_play.setOnClickListener(this);

        start_time = findViewById(R.id.total_time);
        song_name = findViewById(R.id.song_name);
        song_name.setSelected(true);

        end_time = findViewById(R.id.current_time);
        seekbar = findViewById(R.id.seek_bar);
        play_stop = findViewById(R.id.play_stop);
        seekbar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {

            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                Log.e("leftThumb:", leftThumb + " rightThumb:" + rightThumb);
                // Labels follow each thumb as it is dragged.
                start_time.setText(getTimeForTrackFormat(leftThumb, true));
                // The left thumb is saved under startingTime with a leading "00:"; the trim step
                // reads it back as the -ss value.
                pref.putString("startingTime", "00:" + getTimeForTrackFormat(leftThumb + 1, true));
                end_time.setText(getTimeForTrackFormat(rightThumb, true));
                // From here on the observer stops or loops playback at the right thumb.
                oneTimeFlag = 1;
                mStartPos = leftThumb / 1000;
                mEndPos = rightThumb / 1000;

                // Nothing happens unless the left thumb moved; a move during playback restarts
                // from the new left edge, e.g. 0 to 5000 pauses, seeks to 5000, sets startPos to
                // 5000 and plays again, while a move while paused leaves startPos as it was.
                if (startPos == leftThumb) {
                    startPos = leftThumb;
                } else if (startPos != leftThumb) {
                    if (mp.isPlaying()) {
                        mp.pause();
                        mp.seekTo(seekbar.getLeftProgress());
                        startPos = leftThumb;
                        seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                        mp.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                }

            }


        });

        initUI();

        // The binary is loaded once here; an unsupported device or a load failure shows a dialog
        // whose only button closes this screen.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();

        mAdView = findViewById(R.id.adView);
        showBannerAds(mAdView);

    }

    /**
     * Builds the non-cancellable dialog; copyAudioFile replaces it with a spinner-style one when
     * saving starts.
     */
    private void initUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnback_text:
                onBackPressed();
                break;
            case R.id.btn_save:
                // Set before anything runs so the first ffmpeg success is handled as the trim
                // step.
                audioFlag = 1;
                if (complexCommand.equals("null")) {
                    EditorActivity.editorActivity.finish();
                    Intent intent = new Intent(AddMusicActivity.this, EditorActivity.class);
                    intent.putExtra("VideoPath", videoPath);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                } else {
                    // Only a player that is currently playing leads to the copy and trim; a paused
                    // player gets the toast instead.
                    if (mp != null) {
                        if (mp.isPlaying()) {
                            mp.pause();
                            copyAudioFile(audioPath);

                        } else {
                            Toast.makeText(AddMusicActivity.this, "Select Audio File.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.btn_paly_pause:
                // The hidden play_stop text is the play state: "isPlaying" pauses and records the
                // position, anything else seeks to startPos and resumes with the observer running.
                if (play_stop.getText().equals("isPlaying")) {
                    startPos = mp.getCurrentPosition();
                    mp.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                } else {
                    mp.seekTo(startPos);
                    seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                    mp.start();
                    videoStateObserver.startVideoProgressObserving();
                    play_stop.setText("isPlaying");
                    btn_play.setImageResource(R.drawable.ic_btn_pause);
                }
                break;
        }
    }

    /**
     * The spinner stays up through the copy and both ffmpeg runs; only the ffmpeg failure or the
     * final success dismisses it.
     */
    private void copyAudioFile(String path) {
        progressDialog = new ProgressDialog(AddMusicActivity.this);
        progressDialog.setMessage("Please wait..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new copyAudioFile(path).execute("");
    }

    /**
     * Does the file copy off the main thread, then builds and starts the trim command back on the
     * main thread in onPostExecute.
     */
    private class copyAudioFile extends AsyncTask<String, Void, Boolean> {
        String audioPath;

        public copyAudioFile(String path) {
            audioPath = path;
        }

        /**
         * Copies the chosen track in 1 KB chunks to a fixed audio.mp3 in the app's audio folder,
         * deleting any earlier copy first; it returns true whether or not the copy succeeded, and
         * onPostExecute does not look at the flag.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                FileInputStream fis = new FileInputStream(audioPath);
                File temp_path = new File(makeSubAppFolder(makeAppFolder("ReverseVideo"), "audio") + "/audio.mp3");
                deleteFile(temp_path.getPath());
                tempAudioPath = makeSubAppFolder(makeAppFolder("ReverseVideo"), "audio") + "/audio.mp3";
                FileOutputStream fos = new FileOutputStream(tempAudioPath);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {

                // The trim output also has a fixed name, so an earlier temp.mp4 is removed before
                // ffmpeg runs.
                output_audio_path = makeSubAppFolder(makeAppFolder("ReverseVideo"), "audio") + "/temp.mp4";
                File temp_path = new File(output_audio_path);
                if (temp_path.exists()) {
                    temp_path.delete();
                }

                // A start of exactly "00:00:00" is moved to "00:00:01" before being used as -ss.
                if (pref.getString("startingTime").equals("00:00:00")) {
                    pref.putString("startingTime", "00:00:01");
                }
                // -ss comes after -i, so it applies to the output and drops the audio before the
                // chosen start; -to ends it at the right thumb. The -y flag overwrites temp.mp4 if
                // the delete above did not remove it.
                complexCommand = new String[]{"-y", "-i", tempAudioPath, "-strict", "experimental",
                        "-acodec", "copy",
                        "-ss", pref.getString("startingTime"),
                        "-to", String.valueOf(seekbar.getRightProgress() / 1000.0),
                        "-vcodec", "mpeg4",
                        "-b:v", "2097152",
                        "-b:a", "48000",
                        "-ac", "2",
                        "-ar", "22050",
                        output_audio_path};
                // The -to value is the right thumb in seconds as a decimal, e.g. 95500 ms gives
                // "95.5"; the filled array is then passed to execFFmpegBinary.
                if (complexCommand.length != 0) {
                    execFFmpegBinary(complexCommand);
                } else {
                    Toast.makeText(AddMusicActivity.this, complexCommand.toString(), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both this exception and the handler's onFailure lead to the same dialog.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new loadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(AddMusicActivity.this)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface())
                .create()
                .show();
    }

    /**
     * If another ffmpeg command is still running, the exception is caught and this one is not
     * started.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    class progressDialogInterface implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AddMusicActivity.this.finish();
        }
    }

    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }


    }

    // First run trims the audio (audioFlag 1), second run muxes it into the video (audioFlag 2)
    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {
        /**
         * Kept only so onStart and onFinish can log it.
         */
        final String[] commandArgs;
        executeBinaryResponseHandler(String[] command) {
            commandArgs = command;
        }
        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(AddMusicActivity.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            // The trim has just finished, so the flag moves to 2 before the mux command starts,
            // making its success take the other branch.
            if (audioFlag == 1) {
                audioFlag = 2;
                // A millisecond timestamp gives each save a new name, e.g. VID_<millis>.mp4 in the
                // Video folder.
                video_output_path = makeSubAppFolder(makeAppFolder("ReverseVideo"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                // -map 0:v:0 takes the first video stream of the input video and -map 1:a:0 the
                // first audio stream of the trimmed file; -shortest ends the output when the
                // shorter of the two ends.
                command = "-i " + videoPath + " -i " + output_audio_path + " -strict experimental -vcodec mpeg4 -b 2097152 -c copy -map 0:v:0 -map 1:a:0 -shortest " + video_output_path;

                // Split on single spaces into the argument array that ffmpeg.execute takes.
                String[] cmd = command.split(" ");
                if (cmd.length != 0) {
                    execFFmpegBinary(cmd);
                } else {
                    Toast.makeText(AddMusicActivity.this, "null command", Toast.LENGTH_LONG).show();
                }
            } else if (audioFlag == 2) {


                // The mux is done: the spinner closes, the old editor screen is finished, the
                // trimmed audio and the input video are deleted, and a new editor opens on the
                // output.
                progressDialog.dismiss();
                EditorActivity.editorActivity.finish();

                deleteFile(output_audio_path);
                deleteFile(videoPath);

                Intent intent = new Intent(AddMusicActivity.this, EditorActivity.class);
                intent.putExtra("VideoPath", video_output_path);
                startActivity(intent);

                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }

        @Override
        public void onProgress(String progress) {
            Log.e(TAG, "Progress command : ffmpeg " + progress);
            // Only lines that report a time refresh the dialog text.
            if (progress.contains("time=")) {
                progressDialog.setMessage("Please wait... ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + commandArgs);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + commandArgs);
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is paused before the screen closes, and the reverse slide animation is applied
        // afterwards.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // play_stop keeps its text here, so onResume restarts only a track that was playing when
        // the screen was left.
        if (mp != null) {
            mp.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mp != null && play_stop.getText().equals("isPlaying")) {
            mp.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are removed before the player is released, so no queued message reads a
        // released player.
        videoStateObserver.removeCallbacksAndMessages(null);
        if (mp != null) {
            mp.stop();
            mp.release();
        }
    }

    /**
     * A Handler built on the main thread, so polling and seek bar updates run there.
     */
    private class StateObserver extends Handler {
        /**
         * Blocks a second message only while one is queued; handleMessage clears it, so it is
         * false during each 50 ms delay.
         */
        private boolean alreadyStarted = false;

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            alreadyStarted = false;
            seekbar.videoPlayingProgress(mp.getCurrentPosition());
            if (oneTimeFlag == 0) {
                postDelayed(observerWork, 50);
            } else if (mp.isPlaying() && mp.getCurrentPosition() < seekbar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (mp.isPlaying()) {
                    mp.pause();
                    mp.seekTo(startPos);
                    seekbar.videoPlayingProgress(seekbar.getLeftProgress());
                    mp.start();
                    videoStateObserver.startVideoProgressObserving();
                }

                // Reached when polling stops, including after a loop-back, which itself starts a
                // new polling chain.
                seekbar.setSliceBlocked(false);
                seekbar.removeVideoStatusThumb();
            }
        }
    }
}
