/*
 * Opens each editing screen on a generated 2 s, 320x240 clip, makes a choice, presses save and
 * checks the saved file through Device.probe values or sampled pixels. The save helper carries the
 * shared path: register the clip, open an editor and then the screen, wait for the next editor or
 * a toast, and check that both old screens close, the progress dialog ends near 100 and the output
 * lands in ReverseVideo/Video.
 */
package com.telbelix.reverse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.telbelix.reverse.activity.EditorActivity;
import com.telbelix.reverse.activity.FilterActivity;
import com.telbelix.reverse.activity.VideoBrightnessActivity;
import com.telbelix.reverse.activity.VideoCropActivity;
import com.telbelix.reverse.activity.VideoReverseActivity;
import com.telbelix.reverse.activity.VideoRotateActivity;
import com.telbelix.reverse.activity.VideoSpeedActivity;
import com.telbelix.reverse.activity.VideoTrimActivity;
import com.telbelix.reverse.activity.VideoViewActivity;
import com.telbelix.reverse.device.Device;
import com.telbelix.reverse.view.VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void playerPlaysTheClipAndBackFinishesIt() {
        String clip = Media.clip(folder.getRoot(), "gray");
        Activity activity = Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra("VideoPath", clip)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.demovideoview));
        assertEquals(clip, video.getVideoPath());
        // Playback is expected to start right after setup, with no user action.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        activity.findViewById(R.id.btnback_text).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trimKeepsThePartBetweenTheThumbs() {
        String out = save(VideoTrimActivity.class, Media.clip(folder.getRoot(), "gray"), a -> {
            VideoSliceSeekBar bar = (VideoSliceSeekBar) option(a);
            // Thumbs at 500 and 1500 ms of the 2 s clip keep one second.
            bar.setLeftProgress(500);
            bar.setRightProgress(1500);
        });
        assertEquals(1.0, Double.parseDouble(Device.probe(out).get("format.duration")), 0.1);
    }

    @Test
    public void speedPlaysAndSavesPictureAndSoundAtTheChosenSpeed() {
        float[] speed = {0};
        String out = save(VideoSpeedActivity.class, Media.clip(folder.getRoot(), "gray"), a -> {
            // The prepared callback gets a player that only records the speed set on it, so the
            // preview speed can be read back without real playback.
            shadowOf((VideoView) a.findViewById(R.id.demovideoview)).getOnPreparedListener().onPrepared(new MediaPlayer() {
                @Override
                public void setPlaybackParams(PlaybackParams params) {
                    speed[0] = params.getSpeed();
                }
            });
            // The third speed option; the 2 s clip should save at 1 s in both stream 0 and stream
            // 1, the same factor of 2 the preview used.
            pick(a, 2);
        });
        assertEquals(2f, speed[0], 0);
        Map<String, String> probe = Device.probe(out);
        assertEquals(1.0, Double.parseDouble(probe.get("streams.stream.0.duration")), 0.1);
        assertEquals(1.0, Double.parseDouble(probe.get("streams.stream.1.duration")), 0.1);
    }

    @Test
    public void filterGivesTheChosenColours() {
        // The third filter should turn the red clip to about (0, 255, 255) at 1 s in the frame's
        // centre.
        String out = save(FilterActivity.class, Media.clip(folder.getRoot(), "red"), a -> pick(a, 2));
        assertColour(new int[]{0, 255, 255}, Media.pixel(out, 1, 160, 120));
    }

    @Test
    public void brightnessFollowsTheBar() {
        // With the bar at 90, each channel of the gray clip should come out near 230.
        String out = save(VideoBrightnessActivity.class, Media.clip(folder.getRoot(), "gray"),
                a -> ((SeekBar) option(a)).setProgress(90));
        assertColour(new int[]{230, 230, 230}, Media.pixel(out, 1, 160, 120));
    }

    @Test
    public void rotateTurnsTheFrame() {
        // The third rotate option swaps 320x240 to 240x320.
        assertEquals("240x320", size(save(VideoRotateActivity.class, Media.clip(folder.getRoot(), "gray"), a -> pick(a, 2))));
    }

    @Test
    public void cropKeepsTheChosenFrameOfTheClipAsShown() {
        String clip = Media.clip(folder.getRoot(), "gray");
        // The second crop option keeps the full 240 px height at 192 wide, a 4:5 frame.
        assertEquals("192x240", size(save(VideoCropActivity.class, clip, a -> pick(a, 1))));
        // A clip stored with a quarter turn is shown, and cropped, upright: 240x320.
        String turned = Media.ffmpeg(new File(folder.getRoot(), "turned.mp4"), "-i", clip, "-c", "copy", "-metadata:s:v", "rotate=90");
        // On the turned clip the crop works on the upright 240x320 frame and keeps its 240 px
        // width.
        assertEquals("240x134", size(save(VideoCropActivity.class, turned, a -> pick(a, 2))));
    }

    @Test
    public void reversePlaysPictureAndSoundBackwards() throws Exception {
        // Red and silent for a second, then cyan with a tone.
        String clip = Media.ffmpeg(new File(folder.getRoot(), "two.mp4"), "-f", "lavfi", "-i",
                "color=c=red:s=320x240:r=25:d=2,negate=enable='gte(t,1)'", "-f", "lavfi", "-i",
                "sine=f=440:d=2,volume=0:enable='lt(t,1)'", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac");
        // Reversing has no option to pick, so the choice step does nothing.
        String out = save(VideoReverseActivity.class, clip, a -> { });
        // At 0 s the reversed clip should show the cyan second half.
        assertColour(new int[]{0, 255, 255}, Media.pixel(out, 0, 160, 120));
        // The first half second of sound is decoded to unsigned 8-bit mono, where silence sits at
        // 128; a distance from 128 above 8 can only come from the tone that ended the source.
        File pcm = new File(Media.ffmpeg(new File(folder.getRoot(), "a.raw"), "-i", out, "-t", "0.5", "-f", "u8", "-ac", "1"));
        int loudest = 0;
        for (byte b : Files.readAllBytes(pcm.toPath())) {
            loudest = Math.max(loudest, Math.abs((b & 0xff) - 128));
        }
        assertTrue(loudest > 8);
    }

    private String save(Class<? extends Activity> screen, String clip, Consumer<Activity> choose) {
        Device.addMedia(clip);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent().putExtra("VideoPath", clip)).setup().get();
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("VideoPath", clip)).setup().get();
        choose.accept(activity);
        activity.findViewById(R.id.btn_save).performClick();
        // Waits up to 60 s for either outcome; peek leaves the intent queued for the check below,
        // and a toast ends the wait early and fails the next assertion.
        Device.await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null, 60000);
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        // The editor built first and the edit screen must both finish, leaving only the new editor
        // on the output.
        assertTrue(editor.isFinishing() && activity.isFinishing());
        // The percentage counts towards the output's length.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // All non-digits are stripped from the message, so a message ending in 98% reads as 98,
        // within 5 of 100.
        assertEquals(100, Integer.parseInt(shadowOf(progress).getMessage().toString().replaceAll("\\D", "")), 5);
        String out = next.getStringExtra("VideoPath");
        // The output must be VID_ plus digits under ReverseVideo/Video in external storage; the
        // path itself is the failure message.
        assertTrue(out, out.matches(Environment.getExternalStorageDirectory() + "/ReverseVideo/Video/VID_\\d+\\.mp4"));
        return out;
    }

    private static String size(String path) {
        Map<String, String> probe = Device.probe(path);
        return probe.get("streams.stream.0.width") + "x" + probe.get("streams.stream.0.height");
    }

    /**
     * Each screen keeps its control as the first child of the options container; on the bar
     * screens that child is the bar itself.
     */
    private static android.view.View option(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.options)).getChildAt(0);
    }

    /**
     * The index picks a child of that control, so 2 is the third choice.
     */
    private static void pick(Activity activity, int index) {
        ((ViewGroup) option(activity)).getChildAt(index).performClick();
    }

    /**
     * Each channel may be 30 off, allowing for lossy H.264 colour.
     */
    private static void assertColour(int[] expected, int[] rgb) {
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], rgb[i], 30);
        }
    }
}
