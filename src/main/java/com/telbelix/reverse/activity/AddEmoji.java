/*
 * A screen that plays the given video on a loop and shows an emoji from the assets grid as a
 * sticker on top of it. On done, it renders the sticker layer to a PNG as wide as the upright
 * video and runs ffmpeg to overlay that PNG at the top-left corner. On success it clears the
 * temporary sticker images, closes the editor screen and reopens it on the new file. onCreate must
 * fill the size, rotation and duration fields and load the ffmpeg binary before the done click or
 * the progress callbacks can use them. The sticker view is only found once the player reports that
 * it is prepared.
 */
package com.telbelix.reverse.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdView;
import com.telbelix.reverse.R;
import com.telbelix.reverse.adapter.EmojiAdapter;
import com.telbelix.reverse.listener.HelloIconEvent;
import com.telbelix.reverse.utils.FileUtil;
import com.telbelix.reverse.utils.VideoControl;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class AddEmoji extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddEmoji";
    Typeface tf;
    VideoView videoView;
    public static ImageView btn_back, btn_done;
    /**
     * Static and assigned only inside onPrepared, so it stays null until the video has been
     * prepared once.
     */
    public static StickerView stickerView;
    /**
     * videowidth and videoheight hold the frame size as stored in the file, before rotation.
     * layoutwidth and layoutheight hold the on-screen size that the video was fitted to.
     */
    public static float videoheight, videowidth, layoutwidth, layoutheight;
    public static int emojiPos;
    RelativeLayout relativeLayout;
    LinearLayout demoLinearLayout;
    /**
     * Metadata rotation text, set to "0" when absent; onClick compares it with "0", "90", "180"
     * and "270".
     */
    String rotation;
    ArrayList<String> emojiName;
    private String videoPath;
    public static GridView sticker_grid;
    String output_path;
    /**
     * Denominator for the percentage shown while ffmpeg runs.
     */
    private long durationInMs;
    private String command = "null";
    FFmpeg ffmpeg;
    private ProgressDialog progressDialog;
    /**
     * Set on the first prepare only; being non-null is what makes later prepares skip sticker
     * setup.
     */
    private TextSticker sticker;

    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView, so the layout is inflated into a window that has no status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_sticker_to_video);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        // Makes sure the ReverseVideo folder and its "video" subfolder exist; the returned path is
        // used as the parent.
        String outputPath = makeAppFolder("ReverseVideo");
        makeSubAppFolder(outputPath, "video");
        // The position of each name in this list is both its grid position and the asset file
        // opened in addTextSticker.
        emojiName = new ArrayList<>(getAssetFiles("emoji"));

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        // Read once here and used only to turn ffmpeg's time stamps into a percentage.
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));
        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        String width, height;

        // If a key is missing, Float.parseFloat(null) throws. The exception is only logged, and
        // the static sizes keep their previous values (0 on a fresh process).
        try {
            metaRetriever.setDataSource(videoPath);
            height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Video", "Resolution: " + " Width: " + width + " Height: " + height + " :Rotation: " + rotation);
            // For a 90 or 270 rotation the upright width is the stored height, which is why
            // onClick picks videoheight in that case.
            videoheight = Float.parseFloat(height);
            videowidth = Float.parseFloat(width);
            metaRetriever.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A clip whose metadata gives no rotation is taken as upright.
        if (rotation == null) {
            rotation = "0";
        }

        sticker_grid = findViewById(R.id.gridEmoji);
        sticker_grid.setAdapter(new EmojiAdapter(AddEmoji.this, emojiName, emojiName));
        // Runs once the player knows the video size; the container's measured size is read here
        // rather than in onCreate.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Fits the video inside the container while keeping its ratio. Example: a
                // 1920x1080 video (1.778) in a 1080x1500 container (0.72) is wider, so it becomes
                // 1080 wide by 1080/1.778 = 607 high. A 720x1280 video (0.5625) instead becomes
                // 0.5625*1500 = 843 wide by 1500 high.
                float videoProportion = (float) mp.getVideoWidth() / mp.getVideoHeight();
                float screenWidth = demoLinearLayout.getWidth();
                float screenHeight = demoLinearLayout.getHeight();
                float screenProportion = screenWidth / screenHeight;
                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();


                if (videoProportion > screenProportion) {
                    lp.width = (int) screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = (int) screenHeight;
                }

                Log.e("Aspect Video", "Resolution: W: " + lp.width + " H: " + lp.height);

                layoutheight = lp.height;
                layoutwidth = lp.width;

                videoView.setLayoutParams(lp);

                // The first point at which stickerView is non-null; addTextSticker below depends
                // on it.
                stickerView = findViewById(R.id.sticker_view);
                // A later prepare, as when the screen comes back from the background, only fits
                // the video again: its sticker is already on it.
                if (sticker != null) {
                    return;
                }

                // sticker control icons and their events
                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(AddEmoji.this, R.drawable.sticker_ic_close_white_18dp),
                                        1);
                deleteIcon.setIconEvent(new DeleteIconEvent());

                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(AddEmoji.this, R.drawable.sticker_ic_scale_white_18dp),
                                        3);
                zoomIcon.setIconEvent(new ZoomIconEvent());

                BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(AddEmoji.this, R.drawable.sticker_ic_flip_white_18dp),
                                        0);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());

                BitmapStickerIcon heartIcon =
                        new BitmapStickerIcon(ContextCompat.getDrawable(AddEmoji.this, R.drawable.sticker_ic_close_white_18dp),
                                2);
                heartIcon.setIconEvent(new HelloIconEvent());

                // Of the four icons built above, only the zoom and flip handles are installed on
                // the view.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon));

                // transparent background so only the stickers end up in the saved overlay
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                // Unlocked so the sticker can be dragged and scaled; constrained so it stays
                // within the view's bounds.
                stickerView.setLocked(false);
                stickerView.setConstrained(true);

                // Never added to the view itself; assigning it here only marks setup as done for
                // the check above.
                sticker = new TextSticker(AddEmoji.this);
                sticker.setText(" ");
                sticker.setTextColor(Color.TRANSPARENT);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();

                // Each callback only logs; none changes state.
                stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerAdded");
                    }

                    @Override
                    public void onStickerClicked(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerClicked");
                    }

                    @Override
                    public void onStickerDeleted(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDeleted");
                    }

                    @Override
                    public void onStickerDragFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDragFinished");
                    }

                    @Override
                    public void onStickerZoomFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerZoomFinished");
                    }

                    @Override
                    public void onStickerFlipped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerFlipped");
                    }

                    @Override
                    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onDoubleTapped: double tap will be with two click");
                    }
                });

                // Adds the emoji at the static grid position emojiPos, once stickerView has been
                // assigned just above.
                addTextSticker(emojiPos);

            }
        });

        // Called before preparation finishes; VideoView holds the start request until the player
        // is ready.
        videoView.start();

        // Restarting on completion makes the preview loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                return true;
            }
        });

        // Must run before any click, because the done branch calls progressDialog.show().
        initUI();
        ffmpeg = FFmpeg.getInstance(this);
        // Loads the binary up front; if it fails, a dialog closes the screen before any command
        // can be run.
        loadFFMpegBinary();

        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);
        btn_done = findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);

        mAdView = findViewById(R.id.adView);
        showBannerAds(mAdView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnback_text:
                onBackPressed();
                break;
            case R.id.btn_done:

                // Shown first; it is dismissed by the ffmpeg failure or success callback, or by
                // the null-file branch below.
                progressDialog.show();
                Bitmap bmp = null;
                String imgPath = null;
                String stickerDirPath = makeAppFolder("ReverseVideo");
                // Final overlay PNG, timestamped in ReverseVideo/Sticker. The file from FileUtil
                // receives the raw capture from stickerView, and this path receives the rescaled
                // copy.
                imgPath = makeSubAppFolder(stickerDirPath, "Sticker") + "/EM" + System.currentTimeMillis() + ".png";

                File file = FileUtil.getNewFile(AddEmoji.this, "Sticker");

                if (file != null) {



                    // Both save and decodeFile get the upright width. Example: a stored 1920x1080
                    // clip rotated 90 shows as 1080 wide, so the PNG is scaled to 1080 wide. Any
                    // other rotation text leaves bmp null, and the exception from compress is then
                    // caught and logged.
                    if (rotation.equals("90") || rotation.equals("270")) {
                        stickerView.save(file, stickerView,videoheight );
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight );
                        bmp = decodeFile(file.getPath(),videoheight);


                    } else if (rotation.equals("0") || rotation.equals("180")) {
                        stickerView.save(file, stickerView, videowidth);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight );
                        bmp = decodeFile(file.getPath(),videowidth);


                    }


                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(imgPath);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.e(TAG, "onClick:Apply saved in " + file.getAbsolutePath());
                } else {
                    // Without a capture file, the dialog is dismissed and the break skips building
                    // and running the command.
                    progressDialog.dismiss();
                    Toast.makeText(AddEmoji.this, "the file is null", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onClick: the file is null");
                    break;
                }

                // overlay the sticker image onto the video
                output_path = makeSubAppFolder(makeAppFolder("ReverseVideo"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                command = "-i " + videoPath + " -i " + imgPath + " -filter_complex overlay=0:0 -r 25 -b:v 5000k -minrate 5000k -maxrate 5000k -vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 -c:v libx264 -preset superfast " + output_path;
                // Each argument is a separate element, so paths are never split on spaces.
                // overlay=0:0 pins the PNG to the top-left, which lines up only because it was
                // scaled to the video width. Bitrate is held at 5000k by equal minimum and
                // maximum; audio is 2 channels at 22050 Hz and 48 kbit/s.
                String[] cmd = new String[]{"-i", videoPath, "-i", imgPath,
                        "-filter_complex", "overlay=0:0", "-r", "25",
                        "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                        "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050",
                        "-c:v", "libx264", "-preset", "superfast", output_path};
                if (cmd.length != 0) {
                    execFFmpegBinary(cmd);
                } else {
                    Toast.makeText(AddEmoji.this, "null command", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Scales the decoded image to the given width, keeping its ratio. Example: a 540x960 capture
     * with width 1080 gives h = 960*1080/540 = 1920, so the result is 1080x1920. It returns null
     * when the file cannot be decoded. Rotated clips pass the video height here.
     */
    private Bitmap decodeFile(String path,float inVideoWidth) {
        Bitmap decodeFile = null;
        decodeFile = BitmapFactory.decodeFile(path);

        if (decodeFile != null) {
            float h = decodeFile.getHeight();
            float w = decodeFile.getWidth();
            h = (h * inVideoWidth) / w;
            w = inVideoWidth;
            decodeFile = Bitmap.createScaledBitmap(decodeFile, (int) w, (int) h, true);
        }

        return decodeFile;
    }

    //adds image sticker to the video
    public void addTextSticker(int pos) {
        try {


            // Each call builds a fresh sticker with blank, transparent text, so only the drawable
            // set below is visible.
            TextSticker sticker = new TextSticker(this);
            sticker.setText(" ");
            sticker.setTextColor(Color.TRANSPARENT);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.resizeText();


            try {
                // A pos outside emojiName throws IndexOutOfBoundsException, which the outer catch
                // logs; an IOException from opening the asset is logged here, and no sticker is
                // added in either case.
                InputStream ims = getAssets().open("emoji/"+emojiName.get(pos));
                Drawable d = Drawable.createFromStream(ims, null);
                sticker.setDrawable(d);
                stickerView.addSticker(sticker);
                ims.close();

            } catch (IOException e) {
                e.printStackTrace();
            }


        } catch (Exception ex) {
            Log.e(TAG, "addTextSticker: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * initiate progress dialog
     */
    private void initUI() {
        // Not cancelable, so it stays up for the whole ffmpeg run; onProgress rewrites its message
        // with the percentage.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    /**
     * Load FFMpeg binary
     */
    private void loadFFMpegBinary() {
        // An unsupported device fails either at once through the exception or later through the
        // handler's onFailure; both lead to the same closing dialog.
        try {
            ffmpeg.loadBinary(new loadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }


    /**
     * Cannot be dismissed; its only button finishes the activity, so the screen cannot be used
     * without ffmpeg.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface())
                .create()
                .show();

    }

    /**
     * The click listener for the unsupported-device dialog's button; it ends this activity.
     */
    class progressDialogInterface implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AddEmoji.this.finish();
        }
    }

    /**
     * Executing ffmpeg binary
     */
    private void execFFmpegBinary(final String[] command) {
        // Runs asynchronously and reports to the handler. If another command is already running,
        // the exception is ignored and no callback arrives.
        try {
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }
    }

    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {

        /**
         * Kept only so the start and finish log lines can include it.
         */
        final String[] command;

        executeBinaryResponseHandler(String[] command) {
            this.command = command;
        }

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure" + " command : ffmpeg " + s);
            // The sticker PNG stays in the Sticker folder, because it is only cleared on success.
            progressDialog.dismiss();
            Toast.makeText(AddEmoji.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {

            Log.e(TAG, "Succes " + s);
            // Cleared only after success, since ffmpeg reads imgPath until it is done.
            deleteTemp(makeSubAppFolder(makeAppFolder("ReverseVideo"), "Sticker"));
            progressDialog.dismiss();

            // Closes the editor held in EditorActivity's static field and opens a new one on
            // output_path, so the older editor is not left underneath.
            EditorActivity.editorActivity.finish();
            Intent intent = new Intent(AddEmoji.this, EditorActivity.class);
            intent.putExtra("VideoPath", output_path);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress" + " command : ffmpeg " + s);
            if (s.contains("time=")) {
                // Takes the 11 characters after the last "time="; fewer than 11 makes substring
                // throw. The cast to double avoids integer division. Example: if the text converts
                // to 5000 ms and durationInMs is 20000, the progress is 25. A duration of 0
                // divides to infinity, which the int cast turns into Integer.MAX_VALUE.
                int progress = (int) ((double) VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16)) / durationInMs * 100);
                progressDialog.setMessage("Please wait. " + progress + "%             ");
            }
        }

        @Override
        public void onStart() {
            Log.d(TAG, "Started" + " command : ffmpeg " + command);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished" + " command : ffmpeg " + command);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and restarting in onResume keeps playback in step with visibility; the
        // restart can fire onPrepared again, where the sticker check stops a second setup.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Stops playback and releases the player when the screen is destroyed.
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the reverse way from the forward transition used after a successful save.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
