/*
 * Device stand-in (host side, used by the tests and the start command, never by the app): what a
 * phone gives and Robolectric lacks. The ffmpeg binary is the asset x86/ffmpeg beside this folder,
 * which runs the host's ffmpeg; the media facts of a file are read from it with the host's ffprobe.
 */
package com.telbelix.reverse.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class Device {
    private static final List<String> files = new ArrayList<>();
    private static final List<Map<String, String>> probes = new ArrayList<>();

    /**
     * A fresh device: an x86 CPU (whose ffmpeg binary is the host stand-in), no media, and
     * FFmpegAndroid and Glide without the context of an earlier run. As on a phone, whose package
     * manager answers from another process, the app's own ApplicationInfo is not the package
     * manager's record (FFmpegAndroid clears that object's flags; Glide then asks for its package).
     * Its players refuse a call made in a wrong state (start() before a data source) with an
     * error, as a phone's do, instead of Robolectric's default of carrying it out.
     */
    public static void setUp() {
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        PackageInfo own = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        own.applicationInfo = new ApplicationInfo(own.applicationInfo);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        files.clear();
        probes.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Puts a file on the device: its metadata, tracks and player data come from ffprobe, and it
     * joins the media store. Returns its media store Uri, as the phone's picker gives it.
     */
    public static Uri addMedia(String path) {
        Map<String, String> probe = probe(path);
        DataSource source = DataSource.toDataSource(path);
        long durationMs = Math.round(Double.parseDouble(probe.get("format.duration")) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        for (int i = 0; probe.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String stream = "streams.stream." + i + ".";
            MediaFormat format = new MediaFormat();
            if ("video".equals(probe.get(stream + "codec_type"))) {
                format.setString(MediaFormat.KEY_MIME, "video/" + probe.get(stream + "codec_name"));
                format.setInteger(MediaFormat.KEY_WIDTH, Integer.parseInt(probe.get(stream + "width")));
                format.setInteger(MediaFormat.KEY_HEIGHT, Integer.parseInt(probe.get(stream + "height")));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe.get(stream + "width"));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe.get(stream + "height"));
                String rotation = probe.get(stream + "side_data_list.side_data.0.rotation");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                        rotation == null ? "0" : String.valueOf((360 - Integer.parseInt(rotation)) % 360));
            } else {
                format.setString(MediaFormat.KEY_MIME, "audio/" + probe.get(stream + "codec_name"));
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, Integer.parseInt(probe.get(stream + "sample_rate")));
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, Integer.parseInt(probe.get(stream + "channels")));
            }
            if (probe.containsKey(stream + "bit_rate")) {
                format.setInteger(MediaFormat.KEY_BIT_RATE, Integer.parseInt(probe.get(stream + "bit_rate")));
            }
            ShadowMediaExtractor.addTrack(source, format, new byte[0]);
        }
        files.add(path);
        probes.add(probe);
        return Uri.parse("content://media/external/" + (videoStream(probe) != null ? "video" : "audio")
                + "/media/" + files.size());
    }

    /**
     * The key prefix of the file's first video stream ("streams.stream.N."), null if it has none.
     */
    private static String videoStream(Map<String, String> probe) {
        for (int i = 0; probe.containsKey("streams.stream." + i + ".codec_type"); i++) {
            if ("video".equals(probe.get("streams.stream." + i + ".codec_type"))) {
                return "streams.stream." + i + ".";
            }
        }
        return null;
    }

    /**
     * The VideoView's player gets ready, as it does on a phone, with the clip's frame size.
     */
    public static void prepare(VideoView videoView, String path) {
        Map<String, String> probe = probe(path);
        String video = videoStream(probe);
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", Integer.parseInt(probe.get(video + "width")));
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", Integer.parseInt(probe.get(video + "height")));
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    /**
     * Runs the main looper until the condition holds, for at most timeoutMs.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * ffprobe's streams and format of the file, keyed as in its flat output ("format.duration",
     * "streams.stream.0.width", ...).
     */
    public static Map<String, String> probe(String path) {
        Map<String, String> values = new LinkedHashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_streams", "-show_format",
                    "-of", "flat", path).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                int equals = line.indexOf('=');
                values.put(line.substring(0, equals), line.substring(equals + 1).replace("\"", ""));
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("ffprobe " + path, e);
        }
        return values;
    }

    /**
     * The media store: a row a file put on the device, video and audio alike. As a phone's, it
     * keeps a row whose file was deleted since, with the facts read when the file was added.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            for (int i = 0; i < files.size(); i++) {
                if (!"media".equals(id) && !id.equals(String.valueOf(i + 1))) {
                    continue;
                }
                File file = new File(files.get(i));
                Map<String, String> probe = probes.get(i);
                if ("media".equals(id) && uri.getPath().contains("/audio/") == (videoStream(probe) != null)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = column(projection[c], i + 1, file, probe);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static Object column(String name, int id, File file, Map<String, String> probe) {
            switch (name) {
                case MediaStore.MediaColumns._ID:
                case MediaStore.Audio.AudioColumns.ALBUM_ID:
                    return id;
                case MediaStore.MediaColumns.DATA:
                    return file.getPath();
                case MediaStore.MediaColumns.DISPLAY_NAME:
                    return file.getName();
                case MediaStore.MediaColumns.SIZE:
                    return file.length();
                case MediaStore.MediaColumns.DURATION:
                    return Math.round(Double.parseDouble(probe.get("format.duration")) * 1000);
                case MediaStore.MediaColumns.DATE_ADDED:
                    return file.lastModified() / 1000;
                case MediaStore.Audio.AudioColumns.ALBUM:
                    return probe.containsKey("format.tags.album") ? probe.get("format.tags.album") : "<unknown>";
                case MediaStore.Audio.AudioColumns.ARTIST:
                    return probe.containsKey("format.tags.artist") ? probe.get("format.tags.artist") : "<unknown>";
                default:
                    return null;
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
