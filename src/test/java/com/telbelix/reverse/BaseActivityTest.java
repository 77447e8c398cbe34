/*
 * Exercises BaseActivity helpers inside a Robolectric activity: time and extension formatting, app
 * folders and temp cleanup, copying the silence asset, video size of unreadable input, the audio
 * listing, the two-thumb seek bar and the online-only banner. Each test starts from Device.setUp()
 * and a freshly set-up activity.
 */
package com.telbelix.reverse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.telbelix.reverse.activity.BaseActivity;
import com.telbelix.reverse.device.Device;
import com.telbelix.reverse.model.AudioInfo;
import com.telbelix.reverse.utils.VideoControl;
import com.telbelix.reverse.view.VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BaseActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void timesAndExtensions() {
        // 3725000 ms is 1 h 2 min 5 s, giving "01:02:05"; 90000000 ms is 25 h, and the expected
        // "01:00:00" shows the hours wrap past a day.
        assertEquals("01:02:05", activity.getTotalTime(3725000));
        assertEquals("01:00:00", activity.getTotalTime(90000000));
        // 125000 ms is 2 min 5 s; the flag decides whether the minutes are padded to two digits.
        assertEquals("02:05", BaseActivity.getTimeForTrackFormat(125000, true));
        assertEquals("2:05", BaseActivity.getTimeForTrackFormat(125000, false));
        // 3700000 ms is 61 min 40 s: this format has no hours field, so the minutes go above 59.
        assertEquals("61:40", BaseActivity.getTimeForTrackFormat(3700000, true));
        // 62 s plus the .50 fraction gives 62500 ms.
        assertEquals(62500, VideoControl.progressDurationInMs("00:01:02.50"));
        // Only the part after the last dot is taken, and the dot is included.
        assertEquals(".mp4", BaseActivity.getFileExtension("a.b.mp4"));
    }

    @Test
    public void foldersTempCleanupAndSilenceAsset() throws Exception {
        String app = activity.makeAppFolder("App");
        assertEquals(Environment.getExternalStorageDirectory() + "/App", app);
        // Asking twice for the same subfolder returns the same path and must not fail when the
        // folder already exists.
        assertEquals(app + "/Sub", activity.makeSubAppFolder(app, "Sub"));
        assertEquals(app + "/Sub", activity.makeSubAppFolder(app, "Sub"));
        assertTrue(new File(app, "Sub").isDirectory());

        new File(app, "file").createNewFile();
        new File(app, "Full").mkdir();
        new File(app, "Full/kept").createNewFile();
        // The plain file and the empty Sub folder are expected to go, while Full stays because it
        // still holds a file.
        activity.deleteTemp(app);
        assertArrayEquals(new String[]{"Full"}, new File(app).list());
        assertTrue(new File(app, "Full/kept").exists());

        // A directory is put where the asset will be written, so the first copy cannot create the
        // file; copyAssets must not throw and must leave that directory, which the delete below
        // proves.
        String mute = activity.makeAppFolder("ReverseVideo") + "/Audio/mute10sec.aac";
        new File(mute).mkdirs();
        activity.copyAssets();
        assertTrue(new File(mute).delete());
        // With the path free again, the copy should produce a clip of about 10 s.
        activity.copyAssets();
        assertEquals(10, Double.parseDouble(Device.probe(mute).get("format.duration")), 0.1);
    }

    @Test
    public void videoSizeOfAFileThatIsNoVideoIsZero() throws Exception {
        File text = folder.newFile("notes.mp4");
        // Robolectric's retriever throws for this path, standing for a file that is not a video;
        // both sizes must then come back as 0.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(text.getPath()), new RuntimeException("setDataSource failed"));
        assertEquals(0, activity.getVideoWidth(text.getPath()));
        assertEquals(0, activity.getVideoHeight(text.getPath()));
    }

    @Test
    public void audioListSkipsZeroLengthAndMissingFiles() {
        File dir = folder.getRoot();
        // Three entries are registered: a 1 s tone, a WAV trimmed to one sample, and a file
        // deleted after registration; only the tone should be listed.
        Device.addMedia(Media.ffmpeg(new File(dir, "tone.mp3"), "-f", "lavfi", "-i", "sine=d=1"));
        Device.addMedia(Media.ffmpeg(new File(dir, "empty.wav"), "-f", "lavfi", "-i", "sine", "-af", "atrim=end_sample=1"));
        String gone = Media.ffmpeg(new File(dir, "gone.mp3"), "-f", "lavfi", "-i", "sine=d=1");
        Device.addMedia(gone);
        new File(gone).delete();
        ArrayList<AudioInfo> audio = activity.getAllAudioFiles();
        assertEquals(1, audio.size());
        assertEquals("tone.mp3", audio.get(0).getAudioName());
    }

    @Test
    public void draggedThumbsMoveAndReachTheListener() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(activity, null);
        int[] thumbs = new int[2];
        bar.setSeekBarChangeListener((left, right) -> {
            thumbs[0] = left;
            thumbs[1] = right;
        });
        // The expected values fit x = 10 + progress / 10 on this 420 px bar: the left thumb
        // dragged from 10 to 110 lands on 1000, the right one from 400 to 310 on 3000.
        bar.layout(0, 0, 420, 40);
        bar.setMaxValue(4000);
        bar.setRightProgress(4000);
        drag(bar, 10, 110);
        drag(bar, 400, 310);
        assertArrayEquals(new int[]{1000, 3000}, thumbs);
        assertEquals(1000, bar.getLeftProgress());
    }

    @Test
    public void bannerShowsOnlyOnline() {
        AdView banner = new AdView(activity, null);
        banner.setVisibility(View.GONE);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        activity.showBannerAds(banner);
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        activity.showBannerAds(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * One press and one move at mid-height of the 40 px bar, with no release, so the listener must
     * already report during the move.
     */
    private static void drag(VideoSliceSeekBar bar, float from, float to) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 20, 0));
    }
}
