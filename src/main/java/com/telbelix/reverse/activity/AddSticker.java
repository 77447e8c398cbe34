/*
 * Lets the user place an image sticker from the app's assets over a looping video preview, then
 * burns it into the video with FFmpeg. onCreate reads the incoming video path and its metadata
 * size and rotation. Once the player is prepared, it fits the VideoView to its container and adds
 * the sticker at index stickerPos. Tapping done saves the sticker layer as a PNG scaled to the
 * video's display width, then runs an ffmpeg overlay command. The command's progress output drives
 * the dialog, and on success the editor screen is reopened with the new file. Many fields are
 * static and shared across screens, so they keep their values between runs of this activity.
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
import android.view.ViewGroup;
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
import com.telbelix.reverse.adapter.StickerAdapter;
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

public class AddSticker extends BaseActivity implements View.OnClickListener{


    /**
     * Rotation string from the clip's metadata. Set to "0" when missing, and compared against "0",
     * "90", "180" and "270" when the sticker is saved.
     */
    String rotation;
    private AdView mAdView;
    FFmpeg ffmpeg;
    RelativeLayout relativeLayout;
    LinearLayout demoLinearLayout;
    public static StickerView stickerView;
    private TextSticker sticker;
    ArrayList<String> stickerName;
    Typeface tf;
    public static ImageView btn_back, btn_done;
    public static GridView sticker_grid;
    String output_path;
    /**
     * Pixel size from the video's metadata, before rotation is applied. These are static, so if a
     * later clip's metadata fails to parse, they keep the previous clip's values.
     */
    public static float videoheight, videowidth;
    /**
     * Size the VideoView was fitted to in onPrepared, stored statically for other screens to read.
     */
    public static float layoutwidth, layoutheight;
    /**
     * Index into stickerName of the sticker to show. It is assigned outside this class before this
     * screen opens.
     */
    public static int stickerPos;
    private ProgressDialog progressDialog;
    private String videoPath;
    /**
     * Full ffmpeg command line. It holds the placeholder "null" until the done button builds the
     * real one.
     */
    private String command = "null";

    private static final String TAG = "AddSticker";
    /**
     * Clip length from VideoControl. It is the denominator of the percentage shown in onProgress.
     */
    private long durationInMs;
    VideoView videoView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_emoji_to_video);



        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");





        // Called for its side effect on the ReverseVideo/video folder; the returned path is not
        // used here.
        makeSubAppFolder(makeAppFolder("ReverseVideo"), "video");


        // Names of the files under assets/sticker. The grid adapter and addTextSticker both index
        // this one list, so a grid position and stickerPos refer to the same file.
        stickerName = new ArrayList<>(getAssetFiles("sticker"));



        Intent videoReceivedIntent = getIntent();
        if (videoReceivedIntent != null) {
            videoPath = videoReceivedIntent.getStringExtra("VideoPath");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }
        // Read before playback starts so that onProgress always has a duration to divide by.
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));
        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.demovideoview);

        videoView.setVideoPath(videoPath);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(videoPath);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            Log.e("Video", "Resolution:  Width: " + width + " Height: " + height + " :Rotation: " + rotation);

            // If the metadata lacks a height or width, parseFloat throws, the exception is only
            // logged, and the dimension fields keep their earlier values.
            videoheight = Float.parseFloat(height);
            videowidth = Float.parseFloat(width);
            retriever.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A clip whose metadata gives no rotation is taken as upright.
        if (rotation == null) {
            rotation = "0";
        }
        sticker_grid = findViewById(R.id.gridEmoji);
        sticker_grid.setAdapter(new StickerAdapter(this, stickerName, stickerName));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {


                // Fits the video inside demoLinearLayout while keeping its aspect ratio. For
                // example, a 1920x1080 video (ratio 1.78) in a 1080x1500 container (ratio 0.72) is
                // wider, so it gets width 1080 and height 1080 / 1.78 = 607.
                float videoProportion = (float) mp.getVideoWidth() / mp.getVideoHeight();
                float screenWidth = demoLinearLayout.getWidth();
                float screenHeight = demoLinearLayout.getHeight();
                float screenProportion = screenWidth / screenHeight;

                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = (int) screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = (int) screenHeight;
                }

                Log.e("Aspect Video","Resolution: W: " + lp.width+" H: " + lp.height);

                layoutheight = lp.height;
                layoutwidth = lp.width;

                videoView.setLayoutParams(lp);



                // Looked up here, not in onCreate, because addTextSticker and the done button read
                // this static reference only after the first prepare.
                stickerView = AddSticker.this.findViewById(R.id.sticker_view);
                // A later prepare, as when the screen comes back from the background, only fits
                // the video again: its sticker is already on it.
                if (sticker != null) {
                    return;
                }
                Drawable mDeleteDrawable = ContextCompat.getDrawable(AddSticker.this, R.drawable.sticker_ic_close_white_18dp);
                Drawable mSclalDrawable = ContextCompat.getDrawable(AddSticker.this, R.drawable.sticker_ic_scale_white_18dp);
                Drawable mFlipDrawable = ContextCompat.getDrawable(AddSticker.this, R.drawable.sticker_ic_flip_white_18dp);
                Drawable mRecoverDrawable = ContextCompat.getDrawable(AddSticker.this, R.drawable.sticker_ic_close_white_18dp);

                BitmapStickerIcon stickersDeleteIcon = new BitmapStickerIcon(mDeleteDrawable, 1);

                stickersDeleteIcon.setIconEvent(new DeleteIconEvent());

                BitmapStickerIcon stickersZoomIcon = new BitmapStickerIcon(mSclalDrawable, 3);
                stickersZoomIcon.setIconEvent(new ZoomIconEvent());
                BitmapStickerIcon stickersFlipIcon = new BitmapStickerIcon(mFlipDrawable, 0);
                stickersFlipIcon.setIconEvent(new FlipHorizontallyEvent());
                BitmapStickerIcon stickersHeartIcon = new BitmapStickerIcon(mRecoverDrawable, 2);
                stickersHeartIcon.setIconEvent(new HelloIconEvent());

                // Selected stickers show only the zoom and flip handles listed here.
                stickerView.setIcons(Arrays.asList(stickersZoomIcon, stickersFlipIcon));
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                stickerView.setLocked(false);
                stickerView.setConstrained(true);
                // Assigning the field marks setup as done, so the early return above skips it on
                // later prepares. The sticker actually shown is the separate one that
                // addTextSticker builds.
                AddSticker.this.sticker = new TextSticker(AddSticker.this);
                sticker.setText(" ");
                sticker.setTextColor(Color.TRANSPARENT);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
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
                // stickerPos must be a valid index into stickerName. Otherwise the exception is
                // caught and logged in addTextSticker and no sticker appears.
                addTextSticker(stickerPos);
            }
        });

        // Playback is requested before the player is ready. The prepared listener runs once
        // loading finishes, and that is when the layout and sticker are set up.
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion loops the preview endlessly.
                mp.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                return true;
            }
        });

        initUI();
        // The binary must finish loading before execute can run. If loading fails, the dialog
        // shown finishes this screen.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();


        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);
        btn_done = findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);



        mAdView = findViewById(R.id.adView);
        showBannerAds(mAdView);

    }




    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btnback_text:



                onBackPressed();

                break;
            case R.id.btn_done:

                // progressDialog is created by initUI in onCreate, so it exists by the time this
                // button can be tapped.
                progressDialog.show();
                Bitmap b = null;
                String stickerFolder = makeSubAppFolder(makeAppFolder("ReverseVideo"), "Sticker");
                // Timestamped path of the PNG that ffmpeg reads as its second input. The file from
                // getNewFile is only the intermediate the StickerView is saved to.
                String saveStickerPath = stickerFolder + "/EM" + System.currentTimeMillis() + ".png";
                File file = FileUtil.getNewFile(AddSticker.this, "Sticker");
                if (file != null) {


                    // Metadata sizes are pre-rotation, so a clip rotated 90 or 270 is displayed
                    // with its stored height as its width. For example, a 1920x1080 clip with
                    // rotation 90 gets a sticker layer 1080 wide.
                    if (rotation.equals("90") || rotation.equals("270")){
                        stickerView.save(file, stickerView, videoheight);
                        Log.e(TAG, "onClick: Video Width: "+videowidth+" Video Height: "+videoheight);
                        b = decodeFile(file.getPath(), videoheight);

                    }else if (rotation.equals("0") || rotation.equals("180")){
                        stickerView.save(file, stickerView, videowidth);
                        Log.e(TAG, "onClick: Video Width: "+videowidth+" Video Height: "+videoheight);
                        b = decodeFile(file.getPath(), videowidth);

                    }





                    try {

                        // Writes the rescaled bitmap to saveStickerPath, the file the overlay
                        // command uses.
                        FileOutputStream out = new FileOutputStream(saveStickerPath);

                        // PNG is a lossless format, the compression factor (100) is ignored
                        b.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "onClick:Apply saved in " + file.getAbsolutePath());
                } else {
                    // Without a file there is no sticker image, so the dialog is closed and ffmpeg
                    // is not run.
                    progressDialog.dismiss();
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "onClick: the file is null");
                    break;
                }
                // call ffmpeg command




                output_path = makeSubAppFolder(makeAppFolder("ReverseVideo"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";
                // overlay=0:0 pins the PNG's top-left corner to the frame's top-left corner. That
                // lines up because the PNG was scaled to the video's display width. The command is
                // split on single spaces, so videoPath and both generated paths must contain no
                // spaces.
                command = "-i "+videoPath+" -i "+saveStickerPath+" -filter_complex overlay=0:0 -r 25 -b:v 5000k -minrate 5000k -maxrate 5000k -vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 -c:v libx264 -preset superfast "+output_path;
                String[] cmd = command.split(" ");
                if(cmd.length!=0){
                    execFFmpegBinary(cmd);
                }else{
                    Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Decodes the image at currentFilePath and scales it to newWidth, keeping its aspect ratio.
     * Returns null when the file cannot be decoded.
     */
    private Bitmap decodeFile(String currentFilePath, float newWidth) {
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(currentFilePath);
        if (bitmap != null) {

            // scale to the given width, keeping the aspect ratio
            float height = bitmap.getHeight();
            float width = bitmap.getWidth();
            // A 1080x1350 image scaled to newWidth = 1920 becomes 1920x2400.
            float h = (height * newWidth) / width;
            // The int casts truncate, so a computed height of 2400.7 becomes 2400.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) h, true);
        }
        return bitmap;
    }

    /**
     * Builds a sticker whose text is a single transparent space, so only the drawable loaded from
     * assets/sticker/ is visible, and adds it to stickerView. An IOException from the asset is
     * logged by the inner catch. Any other failure, such as a bad position or stickerView still
     * being null, is logged by the outer catch.
     */
    public void addTextSticker(int position) {
        try {
            TextSticker sticker = new TextSticker(AddSticker.this);
            sticker.setText(" ");
            sticker.setTextColor(Color.TRANSPARENT);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.resizeText();

            InputStream ims = null;
            try {
                ims = getAssets().open("sticker/" + stickerName.get(position));
                Drawable d = Drawable.createFromStream(ims, null);
                sticker.setDrawable(d);
                stickerView.addSticker(sticker);

                ims.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e );
            e.printStackTrace();
        }

    }

    /**
     * Reports a failed binary load with the same dialog used for unsupported devices.
     */
    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {
        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    private void initUI() {
        // Not cancelable, so the dialog stays up until the ffmpeg handler dismisses it on success
        // or failure.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait. ");
        progressDialog.setCancelable(false);
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new loadBinaryResponseHandler());
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        // Non-cancelable, so the only way out is the button, and its handler finishes the
        // activity.
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle("devise not supported")
                .setMessage("devise not supported")
                .setCancelable(false)
                .setPositiveButton("Cancel", new progressDialogInterface())
                .create()
                .show();
    }

    class progressDialogInterface implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * execute returns at once; results arrive through the handler's callbacks. An
     * FFmpegCommandAlreadyRunningException is swallowed here.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {

        }
    }

    /**
     * Callbacks for one ffmpeg run. The command is kept only so that onStart and onFinish can log
     * it.
     */
    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {
        final String[] command;
        executeBinaryResponseHandler(String[] command) {
            this.command = command;
        }

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Failure command : ffmpeg " + s);
            progressDialog.dismiss();
            Toast.makeText(AddSticker.this, "Failed to save Video", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            Log.e(TAG, "Succes " + s);
            deleteTemp(makeSubAppFolder(makeAppFolder("ReverseVideo"), "Sticker"));
            progressDialog.dismiss();

            EditorActivity.editorActivity.finish();


            Intent editorIntent = new Intent(AddSticker.this, EditorActivity.class);
            editorIntent.putExtra("VideoPath", output_path);
            startActivity(editorIntent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);

            // ffmpeg progress lines carry "time=HH:MM:SS.ss". The 11 characters after the last
            // "time=" (offsets 5 to 16) are taken. For example, "... time=00:00:05.04 bitrate=..."
            // gives "00:00:05.04". If progressDurationInMs yields 5040 for that and durationInMs
            // is 20160, the dialog shows 25%.
            if (s.contains("time=")) {
                int timeIndex = 5;

                int hIndex = s.lastIndexOf("time=") + timeIndex;

                int tIndex = s.lastIndexOf("time=") + 16;

                String timeStr = s.substring(hIndex, tIndex);

                int progress = (int) (((double)VideoControl.progressDurationInMs(timeStr) / durationInMs) * 100);

                progressDialog.setMessage("Please wait. " + progress+"%             ");
            }
        }


        @Override
        public void onStart() {
            Log.d(TAG, "Started command : ffmpeg " + command);
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "Finished command : ffmpeg " + command);
        }
    }

    @Override
    protected void onPause() {
        // Pausing here and starting in onResume means that returning to the screen resumes the
        // looping preview.
        super.onPause();
        if (videoView != null)
            videoView.pause();
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
            videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the screen is destroyed, after the preview has been paused in
        // onPause.
        if (videoView != null)
            videoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides the screen out in the opposite direction to the editor's entry animation in
        // onSuccess.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
