/*
 * Presses start on the FfmpegTest screen, waits for its progress dialog to close, and expects one
 * H.264 file, 480 px wide, named OUT_ plus digits, in the Video folder of external storage.
 */
package com.telbelix.reverse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.telbelix.reverse.activity.FfmpegTest;
import com.telbelix.reverse.device.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FfmpegTestScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void startScalesTheClipTo480PxIntoTheVideoFolderOfAFreshDevice() {
        String clip = Media.clip(folder.getRoot(), "gray");
        Device.addMedia(clip);
        FfmpegTest activity = Robolectric.buildActivity(FfmpegTest.class, new Intent().putExtra("VideoPath", clip)).setup().get();
        activity.findViewById(R.id.start).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // assertTrue needs the wait to report the dialog closed within 60 s.
        assertTrue(Device.await(() -> !progress.isShowing(), 60000));

        String[] outs = new File(Environment.getExternalStorageDirectory(), "Video").list();
        // Exactly one output file is expected in the folder.
        assertEquals(1, outs.length);
        assertTrue(outs[0], outs[0].matches("OUT_\\d+\\.mp4"));
        Map<String, String> probe = Device.probe(new File(Environment.getExternalStorageDirectory(), "Video/" + outs[0]).getPath());
        assertEquals("h264", probe.get("streams.stream.0.codec_name"));
        // The 320x240 source should come out 480 px wide.
        assertEquals("480", probe.get("streams.stream.0.width"));
    }
}
