/*
 * Base activity that builds the app's external-storage folder tree, loads a shared font and may
 * request a full-screen ad each time it is created, and offers helpers to its subclasses. The
 * helpers cover folder creation and deletion, MediaStore and MediaMetadataRetriever queries for
 * audio and video, time formatting, and ad loading gated on ConnectivityReceiver.isConnected().
 * Most helpers catch their own exceptions and fall back to 0, null or a partial list instead of
 * throwing, so callers must check those values. The typeface field is set only in onCreate, so
 * setMyFont is meant for use after super.onCreate has run.
 */
package com.telbelix.reverse.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telbelix.reverse.R;
import com.telbelix.reverse.model.AudioInfo;
import com.telbelix.reverse.network.ConnectivityReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    private InterstitialAd mInterstitialAd;

    private Typeface typeface;
    /**
     * Inclusive bounds for the random draw in showFullscreenAds: with min 1 and max 4 there are
     * four equally likely values.
     */
    final int min = 1;
    final int max = 4;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each call rebuilds the ReverseVideo path first, so the root exists before its subfolder;
        // all four subfolders are checked on every activity creation and existing ones are left
        // alone.
        makeSubAppFolder(makeAppFolder("ReverseVideo"), "Video");
        makeSubAppFolder(makeAppFolder("ReverseVideo"), "Audio");
        makeSubAppFolder(makeAppFolder("ReverseVideo"), "Sticker");
        makeSubAppFolder(makeAppFolder("ReverseVideo"), "audio");

        // Loaded once per activity instance; setMyFont applies this object, so it has to run after
        // this line.
        typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        // Runs on every creation, so each activity built on this class gets its own one-in-four
        // chance at an interstitial.
        showFullscreenAds();
    }

    /**
     * Walks the view tree depth first, recursing into every nested ViewGroup and giving each
     * TextView leaf the loaded typeface; TextView subclasses such as Button and EditText match
     * too.
     */
    public void setMyFont(ViewGroup viewTree) {

        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMyFont((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * Returns "<external storage>/" + folderName whether or not mkdirs succeeded. The mkdirs result
     * is not checked, so a returned path does not prove the folder exists.
     */
    public String makeAppFolder(String folderName) {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        if (!file.exists()) {
            file.mkdirs();
            return file.getPath();
        } else {
            File defaultFile = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
            return defaultFile.getPath();
        }
    }

    /**
     * Same contract as makeAppFolder but under a given parent path; mkdirs also creates a missing
     * parent, and both branches return fldr + "/" + sub_fldr whether or not creation succeeded.
     */
    public String makeSubAppFolder(String fldr, String sub_fldr) {
        File file = new File(fldr + "/" + sub_fldr);
        if (!file.exists()) {
            file.mkdirs();
            return file.getPath();
        } else {
            File defaultFile = new File(fldr + "/" + sub_fldr);
            return defaultFile.getPath();
        }
    }

    /**
     * Returns the names directly inside the given asset folder, or null when the listing is empty
     * or the AssetManager throws, so callers must null-check rather than test for an empty list.
     */
    public ArrayList<String> getAssetFiles(String folder){
        ArrayList<String> assetFiles=null;
        AssetManager am = getAssets();
        try {
            String[] fileNames = am.list(folder);
            if (fileNames.length != 0) {
                assetFiles=new ArrayList<>();
                for (int i = 0; i < fileNames.length; i++) {
                    Log.e(TAG, "getAllFont: "+fileNames[i] );
                    assetFiles.add(fileNames[i]);
                }
            }
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
        }
        return assetFiles;
    }

    /**
     * Returns the text from the last dot onward, dot included: "clip.final.mp4" gives ".mp4"; a
     * name with no dot makes lastIndexOf return -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getFileExtension(String filename) {
        return filename.substring(filename.lastIndexOf("."));
    }

    /**
     * Returns the last path segment, so "/sdcard/a/b.mp4" gives "b.mp4"; a null path makes the
     * File constructor throw, which is caught and yields null.
     */
    public static String getFileName(String path) {
        String fileName = null;
        try {
            File file = new File(path);
            fileName = file.getName();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

     /**
      * Empties a directory one level deep and keeps the directory itself; File.delete fails on a
      * non-empty subfolder, so nested content survives, and a path that is not a directory is left
      * untouched.
      */
     public void deleteTemp(String path) {
        try {
            File dir = new File(path);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    Log.e(TAG, "deleteTemp: "+children[i] );
                    new File(dir, children[i]).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    /**
     * Overrides Context.deleteFile, but treats the argument as a full filesystem path rather than
     * a name in app-private storage, and returns false in every case.
     */
    @Override
    public boolean deleteFile(String name) {
        try {
            new File(name).delete();
            Log.e(TAG, "deleteFile: "+name );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queries every row of the external audio MediaStore table with no selection or sort order and
     * keeps each usable one as an AudioInfo; an exception stops the scan and the rows gathered so
     * far are returned.
     */
    public ArrayList<AudioInfo> getAllAudioFiles() {
        Uri uri;
        Cursor cursor;
        ArrayList<AudioInfo> allaudio = new ArrayList<>();
        try {
            String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST };
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AudioInfo audio = new AudioInfo();

                    // Rows with zero duration are skipped, and so are rows whose DATA path is
                    // missing or no longer exists on disk.
                    if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) != 0) {
                        audio.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                        audio.setAudioPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                        // Video.Media.DATE_ADDED is the shared MediaColumns date_added column, so
                        // it also resolves in this audio query; the value is stored as text.
                        audio.setCreateTime(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                        audio.setAudioName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));

                        audio.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                        audio.setAlbumId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        audio.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

                        String musicName = audio.getAudioPath();
                        if (musicName != null && new File(musicName).exists()) {
                            allaudio.add(audio);
                        }
                    }
                }
                cursor.close();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return allaudio;
    }

    /**
     * Formats milliseconds as HH:MM:SS: 3,725,000 ms gives 1 h, 62 min mod 60 = 2 and 3725 s mod
     * 60 = 5, so "01:02:05". Hours wrap at 24, so 90,000,000 ms (25 h) shows "01:00:00".
     */
    public String getTotalTime(int totalDuration) {

        String time = null;
        try {
            int totalHrs = (int) TimeUnit.MILLISECONDS.toHours(totalDuration) % 24;
            int totalMin = (int) TimeUnit.MILLISECONDS.toMinutes(totalDuration) % 60;
            int totalSec = (int) TimeUnit.MILLISECONDS.toSeconds(totalDuration) % 60;
            time = String.format("%02d:%02d:%02d", totalHrs, totalMin, totalSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * extractMetadata returns null when the key is missing, so parseInt throws; setDataSource throws
     * for a file that is no readable video. Either way the result is 0.
     */
    public long getVideoWidth(String path) {
        long videoWidth = 0;
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            metaRetriever.release();
        } catch (Exception exx) {
            exx.printStackTrace();
        }
        return videoWidth;
    }

    /**
     * Same steps as getVideoWidth with the height key, and 0 on the same failures.
     */
    public long getVideoHeight(String path) {
        long videoHeight = 0;
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);
            videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            metaRetriever.release();
        } catch (Exception exx) {
            exx.printStackTrace();
        }
        return videoHeight;
    }


    public static long getTotalVideoDuration(Context context, Uri videoURI) {
        long totalVideoDuration = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, videoURI);
            totalVideoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalVideoDuration;
    }

    public boolean hasCamera() {
        // FEATURE_CAMERA_ANY is true for a front, back or external camera, so this is true on a
        // device with only a front camera.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Formats as M:SS with minutes not capped at 60: 125,000 ms gives 2 min and (125,000 -
     * 120,000) / 1000 = 5 s, so "2:05", or "02:05" when the flag is set; 3,900,000 ms gives
     * "65:00". Leftover milliseconds are truncated.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        String result = "";
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - (minutes * 60 * 1000)) / (1000);
        if (display2DigitsInMinsSection && minutes < 10) {
            result += "0";
        }
        result += minutes + ":";
        if (seconds < 10) {
            result += "0" + seconds;
        } else {
            result += seconds;
        }
        return result;
    }

    public void showFullscreenAds() {
        boolean network = ConnectivityReceiver.isConnected();
        if(network){
            Random r = new Random();
            // nextInt(4) yields 0 to 3, so i1 is 1 to 4; only 3 triggers the ad, a one-in-four
            // chance per call.
            int i1 = r.nextInt(max - min + 1) + min;
            Log.e(TAG, "showFullscreenAds: "+i1 );
            if (i1==3){
                fullscreenAds();
            }

            Log.e(TAG, "FullscreenAds. Internet Connected: ");
        }else {
            Log.e(TAG, "FullscreenAds. No Internet Connected: ");
        }
    }

    /**
     * The banner is made visible and loaded only when connected; offline its visibility is not
     * changed here, so the layout's initial state stands. The same five test-device IDs from
     * string resources are registered as in fullscreenAds.
     */
    public void showBannerAds(AdView mAdView) {
        boolean network = ConnectivityReceiver.isConnected();
        if(network){
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDMI))
                    .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDSamsung))
                    .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDLenovo))
                    .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDSamsung2))
                    .addTestDevice(getResources().getString(R.string.testing_ads_oppo))
                    .build();
            mAdView.loadAd(adRequest);

            Log.e(TAG, "BannerAds. Internet Connected: ");
        }else {
            Log.e(TAG, "BannerAds. No Internet Connected: ");
        }
    }

    /**
     * Builds a fresh InterstitialAd on each call and replaces the field, so showInterstitial works
     * on the latest one; the ad is shown as soon as it finishes loading rather than at a chosen
     * moment.
     */
    public void fullscreenAds() {
        mInterstitialAd = new InterstitialAd(BaseActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDMI))
                .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDSamsung))
                .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDLenovo))
                .addTestDevice(getResources().getString(R.string.testing_ads_deviseIDSamsung2))
                .addTestDevice(getResources().getString(R.string.testing_ads_oppo))
                .build();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        // isLoaded guards against show being called before the ad is ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    /**
     * Writes to ReverseVideo/Audio/mute10sec.aac and overwrites any existing copy. The folder is
     * created first so the FileOutputStream can open. If the asset or the file cannot be opened,
     * nothing is copied.
     */
    public void copyAssets() {
        makeSubAppFolder(makeAppFolder("ReverseVideo"), "Audio");
        AssetManager assetManager = getAssets();
        InputStream in = null;
        try {
            in = assetManager.open("audio/mute10sec.aac");
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Calls the folder helpers again only to obtain the path; the folder was already created
        // at the top of the method.
        File audioFolder = new File(makeSubAppFolder(makeAppFolder("ReverseVideo"), "Audio"));
        File file = new File(audioFolder, "mute10sec.aac");
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        byte[] buffer = new byte[1024];
        int bufferLength = 0;
        try {
            // read returns -1 at end of stream, ending the loop; each write uses only the
            // bufferLength bytes actually read, so the final partial chunk adds no stale bytes
            // from earlier reads.
            while ((bufferLength = in.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            fileOutput.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
