/*
 * Lets the user lay a movable text label over a video and renders it into a new video file. On
 * creation the activity reads the clip path and starting text from its intent, reads the clip's
 * frame size and rotation, and starts looping playback. Once the player is prepared, the video
 * view is fitted to its container and the text sticker is placed over it. A double tap on the
 * sticker opens a dialog for editing the text, case, alignment, font and colour, then rebuilds the
 * sticker. Saving renders the sticker layer to a PNG scaled to the clip's displayed width, runs
 * FFmpeg to overlay it onto the clip, and on success hands the new file to EditorActivity.
 */
package com.telbelix.reverse.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdView;
import com.telbelix.reverse.R;
import com.telbelix.reverse.adapter.ColorAdapter;
import com.telbelix.reverse.adapter.FontListAdapter;
import com.telbelix.reverse.listener.HelloIconEvent;
import com.telbelix.reverse.model.ColorModel;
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
import java.util.ArrayList;
import java.util.Arrays;

public class AddTextToVideo extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "AddTextToVideo";
    /**
     * Rotation in degrees from the clip's metadata, kept as text. It stays null until onCreate
     * reads it, and is set to "0" when the metadata has none. Save compares it with "90"/"270" and
     * "0"/"180" to pick which stored dimension is the displayed width.
     */
    String rotation;
    private ProgressDialog progressDialog;
    private AdView mAdView;
    String output_path;
    private String command = "null";
    private String videoPath;
    private ColorAdapter adapter;
    private StickerView stickerView;
    private LinearLayout text_effect_layout, color_effect_layout;
    /**
     * Case toggle state for the dialog's case button. At 0 the next tap upper-cases the text, at 1
     * it lower-cases it. It flips on every tap and lives on the activity, so it carries over from
     * one dialog to the next.
     */
    private int capitalFlag;
    /**
     * Pixel size the video view was given when onPrepared fitted it into its container.
     */
    public static float layoutheight, layoutwidth;
    /**
     * Stored frame size of the clip from metadata, before rotation is applied. Save passes one of
     * them as the target width of the sticker image.
     */
    public static float videoheight, videowidth;
    public static ImageView btn_save, btn_back;
    private Typeface tf;
    FFmpeg ffmpeg;
    private long durationInMs;
    /**
     * Sticker text. It starts as the intent's "defaulttext" extra and is replaced only when the
     * dialog's add button is pressed with non-blank text.
     */
    public static String defaultText, font_Name_check;
    public static Typeface defaultFont;
    private TextSticker sticker;
    /**
     * Set immediately by the dialog's alignment buttons and read when addTextSticker builds the
     * next sticker.
     */
    private Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Rebuilt from the colour resource array each time the dialog opens, with every entry
     * unselected.
     */
    public static ArrayList<ColorModel> colorList = null;
    public static EditText etName;
    public static RecyclerView mRecyclerView;
    LinearLayout demoLinearLayout;

    RecyclerView.Adapter fontAdapter;
    RecyclerView.LayoutManager fontLayoutManager;
    RelativeLayout relativeLayout;
    VideoView videoView;
    ArrayList<String> fontName;
    ArrayList<Integer> font;
    private GridView gridView;
    /**
     * Colour passed to addTextSticker. Each onCreate resets it to white.
     */
    public static int textcolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView, so the window is
        // already full screen when the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_text_to_video);
        // Used for the dialog title and buttons, and as the starting sticker font through
        // defaultFont.
        tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");


        textcolor = Color.WHITE;
        defaultFont = tf;

        // Called only for its effect on the folders; the returned path is not kept here. Save
        // calls the same helpers again to build its paths.
        makeSubAppFolder(makeAppFolder("ReverseVideo"), "Video");
        // Font names for the asset folder "inputfont". The dialog passes them to FontListAdapter.
        fontName = new ArrayList<>(getAssetFiles("inputfont"));


        Intent previousIntent = getIntent();
        if (previousIntent != null) {
            videoPath = previousIntent.getStringExtra("VideoPath");
            defaultText = previousIntent.getStringExtra("defaulttext");

            Log.e(TAG, "Incoming Input File: " + videoPath);


        }

        // Clip length in milliseconds. onProgress divides FFmpeg's elapsed time by it to get a
        // percentage.
        durationInMs = VideoControl.getDuration(this, Uri.parse(videoPath));

        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        videoView = findViewById(R.id.demovideoview);
        videoView.setVideoPath(videoPath);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            // Any failure while reading metadata, including a missing size value that parseFloat
            // cannot handle, is caught below, so the playback setup still runs.
            metaRetriever.setDataSource(videoPath);
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width   = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
             rotation   = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            Log.e("Video","Resolution:  Width: " + width
                   + " Height: " + height + " :Rotation: "+rotation);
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


        // Runs each time the player is prepared. It fits the view every time, but builds the
        // sticker only on the first call.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                float videoWidth = mp.getVideoWidth();
                float videoHeight = mp.getVideoHeight();
                float videoProportion = videoWidth / videoHeight;

                float screenWidth = demoLinearLayout.getWidth();
                float screenHeight = demoLinearLayout.getHeight();
                float screenProportion = screenWidth / screenHeight;

                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                // Fits the video inside the container while keeping its aspect ratio. For example,
                // a 1920x1080 clip (ratio 1.78) in a 1080x1500 container (ratio 0.72) is wider, so
                // the view gets width 1080 and height 1080 / 1.78, which truncates to 607.
                if (videoProportion > screenProportion) {
                    lp.width = (int) screenWidth;
                    lp.height = (int) (screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * screenHeight);
                    lp.height = (int) screenHeight;
                }
                Log.e("Aspect Video", "Resolution: W: " + lp.width
                        + " H: " + lp.height);
                // Recorded in the static layout fields so other code can read the on-screen video
                // size.
                layoutheight = lp.height;
                layoutwidth = lp.width;

                videoView.setLayoutParams(lp);


                stickerView = findViewById(R.id.sticker_view);
                // A later prepare, as when the screen comes back from the background, only fits
                // the video again: its sticker is already on it.
                if (sticker != null) {
                    return;
                }

                BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_close_white_18dp), 1);
                deleteIcon.setIconEvent(new DeleteIconEvent());

                BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_scale_white_18dp), 3);
                zoomIcon.setIconEvent(new ZoomIconEvent());

                BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_flip_white_18dp), 0);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());

                BitmapStickerIcon heartIcon = new BitmapStickerIcon(
                        ContextCompat.getDrawable(AddTextToVideo.this, R.drawable.sticker_ic_close_white_18dp), 2);
                heartIcon.setIconEvent(new HelloIconEvent());

                // Only the zoom and flip handles are attached to the selected sticker.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon));

                stickerView.setBackgroundColor(Color.TRANSPARENT);
                stickerView.setLocked(false);
                stickerView.setConstrained(true);


                // This field instance is the marker checked above, so setup runs once. The sticker
                // actually shown is a separate one built by addTextSticker.
                sticker = new TextSticker(AddTextToVideo.this);
                sticker.setText(defaultText);
                sticker.setTextColor(Color.WHITE);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();

                // Double tap is the only sticker event that does work; the other callbacks only
                // log.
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
                        // Posts the dialog to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addTextDialog();


                            }
                        });

                    }
                });
                // Places the first sticker using the current text, colour, alignment and font.
                addTextSticker(textcolor);

            }
        });

        // Called before preparation finishes; VideoView holds the start request until the player
        // is ready.
        videoView.start();

        // Restarts the player on completion, so the preview loops.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mp.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled. VideoView then shows no error dialog
                // of its own and does not call the completion listener.
                return true;

            }


        });

        // Must run before any save, because the save click calls show on progressDialog.
        initUI();


        ffmpeg = FFmpeg.getInstance(AddTextToVideo.this);
        // If loading fails, either through the exception or through the handler's onFailure, the
        // user sees a dialog whose only button closes the activity.
        loadFFMpegBinary();

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        btn_back = findViewById(R.id.btnback_text);
        btn_back.setOnClickListener(this);

        mAdView = findViewById(R.id.adView);

        showBannerAds(mAdView);


    }

    /**
     * Builds a fresh dialog on each call. Text edits reach the sticker only through the add
     * button. Alignment choices take effect on defaultAlignment at once, so they remain even if
     * the dialog is cancelled.
     */
    private void addTextDialog() {

        final Dialog inputTextDialog = new Dialog(this);
        inputTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inputTextDialog.setContentView(R.layout.input_text_dialog);
        // Not cancelable, so it closes only through the add or cancel buttons.
        inputTextDialog.setCancelable(false);

        text_effect_layout = inputTextDialog.findViewById(R.id.text_effect_layout);
        text_effect_layout.setVisibility(View.VISIBLE);

        color_effect_layout = inputTextDialog.findViewById(R.id.color_effect_layout);

        TextView toolbarTitle = inputTextDialog.findViewById(R.id.txt_toolbar_title_dialog);
        toolbarTitle.setText("Input Text");
        toolbarTitle.setTypeface(tf);

        etName = inputTextDialog.findViewById(R.id.et_save);
        etName.setTypeface(defaultFont);
        etName.setText(defaultText);
        // Puts the cursor after the last character.
        etName.setSelection(etName.getText().length());
        etName.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        // Forces the keyboard open. Both the add and cancel buttons hide it again before
        // dismissing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // A new empty list is created on each call and handed to FontListAdapter together with the
        // font names.
        font = new ArrayList<>();


        mRecyclerView = inputTextDialog.findViewById(R.id.font_recycler_view);

        mRecyclerView.setHasFixedSize(true);
        fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(fontLayoutManager);
        fontAdapter = new FontListAdapter(this, fontName, font);
        mRecyclerView.setAdapter(fontAdapter);


        int[] colors = getResources().getIntArray(R.array.colorNumberList);
        colorList = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            ColorModel colorModel = new ColorModel();
            colorModel.setColor(colors[i]);
            colorModel.setSelected(false);
            colorList.add(colorModel);
        }


        gridView = inputTextDialog.findViewById(R.id.grid_view_color);

        adapter = null;

        if (adapter == null) {
            adapter = new ColorAdapter(this, colorList);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            // Sizes the colour cells and sets the column count for the current orientation. It
            // needs gridView and adapter assigned first.
            orientationBasedUI(getResources().getConfiguration().orientation);
        } else {
            adapter.notifyDataSetChanged();
        }

        Button addText = inputTextDialog.findViewById(R.id.btn_add_text_dialog);
        addText.setTypeface(tf);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Accepts the text when it has at least one non-space character, but stores it
                // untrimmed; for example, "  hi " is kept with its spaces.
                if (etName.getText().toString().trim().length() >= 1) {
                    imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                    defaultText = etName.getText().toString();
                    inputTextDialog.dismiss();
                    // Clears the view before adding the rebuilt sticker, so only one text sticker
                    // is present afterwards.
                    stickerView.removeAllStickers();
                    addTextSticker(textcolor);
                } else {
                    Toast.makeText(AddTextToVideo.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button cancel = inputTextDialog.findViewById(R.id.btn_cancel_text_dialog);
        cancel.setTypeface(tf);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves defaultText unchanged, so the sticker keeps its previous text.
                imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                inputTextDialog.dismiss();

            }
        });

        ImageView btn_capital = inputTextDialog.findViewById(R.id.btn_cap);
        btn_capital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rewrites the whole field in the new case, which also moves the cursor as setText
                // does.
                if (capitalFlag == 0) {
                    capitalFlag = 1;
                    String text = etName.getText().toString();
                    String capitalText = text.toUpperCase();
                    etName.setText(capitalText);
                } else {
                    capitalFlag = 0;
                    String text = etName.getText().toString();
                    String smallText = text.toLowerCase();
                    etName.setText(smallText);
                }
            }
        });

        ImageView btn_left_text = inputTextDialog.findViewById(R.id.btn_left_text);
        btn_left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alignment buttons map as follows: left gravity to ALIGN_NORMAL, centre to
                // ALIGN_CENTER, and right to ALIGN_OPPOSITE. In left-to-right text, NORMAL and
                // OPPOSITE are left and right.
                etName.setGravity(Gravity.LEFT);
                defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
            }
        });
        ImageView btn_center_text = inputTextDialog.findViewById(R.id.btn_center_text);
        btn_center_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setGravity(Gravity.CENTER);
                defaultAlignment = Layout.Alignment.ALIGN_CENTER;
            }
        });

        ImageView btn_right_text = inputTextDialog.findViewById(R.id.btn_right_text);
        btn_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setGravity(Gravity.RIGHT);
                defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
            }
        });

        ImageView addColor = inputTextDialog.findViewById(R.id.btn_color);
        addColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The colour and text panels swap visibility, so only one of them shows at a time.
                text_effect_layout.setVisibility(View.GONE);
                color_effect_layout.setVisibility(View.VISIBLE);
            }
        });
        Button setColor = inputTextDialog.findViewById(R.id.btn_set_color);
        setColor.setTypeface(tf);
        setColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color_effect_layout.setVisibility(View.GONE);
                text_effect_layout.setVisibility(View.VISIBLE);


            }
        });


        inputTextDialog.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_save:

                // The progress dialog stays up until the null-file branch below dismisses it, or
                // until the FFmpeg handler's success or failure callback does.
                progressDialog.show();

                Bitmap bmp = null;
                File path = new File(makeSubAppFolder(makeAppFolder("ReverseVideo"), "Sticker"));

                // PNG named by the current time in milliseconds inside the Sticker folder. This is
                // the image FFmpeg reads.
                String filename = path.getPath() + "/" + System.currentTimeMillis() + ".png";
                // Intermediate file that stickerView.save writes into. If it is null, the save
                // stops here.
                File file = FileUtil.getNewFile(this, "Sticker");
                if (file != null) {
                    // For 90 or 270 degrees the stored frame is shown on its side, so its stored
                    // height is the displayed width. For example, a clip stored 1920x1080 with
                    // rotation 90 plays 1080 wide, and 1080 is used.
                    if (rotation.equals("90") || rotation.equals("270")) {
                        stickerView.save(file, stickerView, videoheight);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        bmp = decodeFile(file.getPath(), videoheight);
                    }else if(rotation.equals("0") || rotation.equals("180")) {
                        stickerView.save(file, stickerView, videowidth);
                        Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);
                        bmp = decodeFile(file.getPath(), videowidth);
                    }
                    try {
                        // Writes the rescaled bitmap to filename, which is the file passed to
                        // FFmpeg.
                        FileOutputStream fos = new FileOutputStream(filename);
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                    break;
                }


                // output path
                output_path = makeSubAppFolder(makeAppFolder("ReverseVideo"), "Video") + "/VID_" + System.currentTimeMillis() + ".mp4";

                // Overlays the PNG at the top-left corner (0:0), so the image must match the
                // displayed frame for the text to land where it was placed. "-y" overwrites an
                // existing output. Video is written at 25 fps and 5000k bitrate with the superfast
                // preset; audio is 2 channels at 22050 Hz and a 48000 bitrate.
                String[] complexCommand = {"-y", "-i", videoPath, "-i", filename,
                        "-filter_complex", "overlay=0:0", "-r", "25", "-b:v", "5000k", "-minrate", "5000k"
                        , "-maxrate", "5000k", "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050",
                        "-c:v", "libx264", "-preset", "superfast", output_path};


                if (complexCommand.length != 0) {
                    execFFmpegBinary(complexCommand);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(this, "null command", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.btnback_text:

                onBackPressed();

                break;
        }

    }

    /**
     * Rescales a decoded image to the given width, keeping its aspect ratio. For example, a
     * 1080x1500 image scaled to 1920 gets height 1920 * 1500 / 1080 = 2666.67, which truncates to
     * 2666. If decoding fails, null is returned unchanged.
     */
    private Bitmap decodeFile(String srcPath, float newWidthF) {

        Bitmap bm = BitmapFactory.decodeFile(srcPath);

        if (bm != null) {

            float height = bm.getHeight();

            float width = bm.getWidth();

            // scale the height so the aspect ratio is kept at the new width
            height = newWidthF * height / width;

            bm = Bitmap.createScaledBitmap(bm, (int) newWidthF, (int) height, true);
        }

        return bm;
    }


    /**
     * Builds a new sticker from the current text, colour, alignment and font, and adds it to the
     * view. The local variable shadows the field, so the field is left unchanged. Any exception is
     * logged and the view is left as it was.
     */
    public void addTextSticker(int textcolor) {
        try {

            TextSticker sticker = new TextSticker(this);
            sticker.setText(defaultText);
            sticker.setTextColor(textcolor);
            sticker.setTextAlign(defaultAlignment);
            sticker.resizeText();
            sticker.setTypeface(defaultFont);

            stickerView.addSticker(sticker);
        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e);
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles an orientation change itself, and re-sizes the colour
        // grid for the new orientation.
        orientationBasedUI(newConfig.orientation);    }

    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapter != null) {
            // Portrait uses 8 columns, each a cell one eighth of the screen width; landscape uses
            // 15. For example, 1080 px in portrait gives 135 px cells, and 1920 px in landscape
            // gives 128 px cells.
            int size = orientation == Configuration.ORIENTATION_PORTRAIT ? metrics.widthPixels / 8 : metrics.widthPixels / 15;
            adapter.setLayoutParams(size);
        }

        gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 8 : 15);
    }

    private void initUI() {
        // Created once and reused for every save. Being non-cancelable, it can only be closed by
        // code.
        progressDialog = new ProgressDialog(AddTextToVideo.this);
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


    /**
     * Called when the FFmpeg binary cannot be loaded on this device.
     */
    class loadBinaryResponseHandler extends LoadBinaryResponseHandler {

        @Override
        public void onFailure() {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        // Not cancelable, and its single button finishes the activity, so this screen cannot be
        // used without FFmpeg.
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


    private void execFFmpegBinary(final String[] command) {
        try {
            // Runs asynchronously and reports through the handler. If a command is already
            // running, this request is dropped.
            ffmpeg.execute(command, new executeBinaryResponseHandler(command));
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ignored: a command is already running
        }
    }


    class executeBinaryResponseHandler extends ExecuteBinaryResponseHandler {

        /**
         * Kept only so onStart and onFinish can log it.
         */
        final String[] command;

        executeBinaryResponseHandler(String[] command) {
            this.command = command;
        }

        @Override
        public void onFailure(String s) {

            Log.e(TAG, "Failure command : ffmpeg " + s);

            progressDialog.dismiss();
            Toast.makeText(AddTextToVideo.this, "Failed to save Video", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onSuccess(String s) {

            Log.e(TAG, "Succes " + s);

            // Cleans up the input clip and the Sticker folder's files before handing over the
            // result.
            deleteFile(videoPath);
            deleteTemp(makeSubAppFolder(makeAppFolder("ReverseVideo"), "Sticker"));
            // Closes the editor instance held in a static field, so that the one started below,
            // given the output path, replaces it instead of stacking.
            EditorActivity.editorActivity.finish();

            progressDialog.dismiss();

            Intent intent = new Intent(AddTextToVideo.this, EditorActivity.class);
            intent.putExtra("VideoPath", output_path);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        }

        @Override
        public void onProgress(String s) {
            Log.e(TAG, "Progress command : ffmpeg " + s);
            if (s.contains("time=")) {
                // Reads the 11 characters after the last "time=" in FFmpeg's log line. For
                // example, "time=00:00:05.00" yields "00:00:05.00". If that converts to 5000 ms
                // and durationInMs is 20000, the dialog shows 25%.
                long progress = VideoControl.progressDurationInMs(s.substring(s.lastIndexOf("time=") + 5, s.lastIndexOf("time=") + 16));
                double percentage = ((double) progress / durationInMs) * 100;
                progressDialog.setMessage("Please wait. " + (int) percentage + "%             ");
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
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pauses playback while the screen is hidden; onResume starts it again.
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
            // Stops playback as the activity is destroyed, releasing the player.
            videoView.stopPlayback();
        }
    }
}
