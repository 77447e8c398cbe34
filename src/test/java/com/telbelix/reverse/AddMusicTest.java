/*
 * Robolectric tests for the add-music screen. The first walks a whole session. A generated tone is
 * the only listed track, and picking it again ends the earlier player. Saving before a pick shows
 * a toast. A save after trimming waits for ffmpeg, then checks that the old editor closed, that a
 * new one opens on an H.264 and AAC file under ReverseVideo/Video, and that the input clip and the
 * temp file are gone. The second test sets an unsupported CPU and checks that the dialog's button
 * closes the screen.
 */
package com.telbelix.reverse;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telbelix.reverse.activity.AddMusicActivity;
import com.telbelix.reverse.activity.EditorActivity;
import com.telbelix.reverse.device.Device;
import com.telbelix.reverse.view.VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void pickedTrackPlaysPausesAndIsMuxedBetweenTheThumbsOnSave() {
        String clip = Media.clip(folder.getRoot(), "gray");
        // A 2.5 s, 880 Hz sine at 48000 Hz made with ffmpeg's lavfi input, then handed to
        // Device.addMedia so the screen can list it.
        String track = Media.ffmpeg(new File(folder.getRoot(), "tone.m4a"), "-f", "lavfi", "-i", "sine=f=880:d=2.5", "-ar", "48000");
        Device.addMedia(track);
        Intent intent = new Intent().putExtra("VideoPath", clip);
        // The editor is built first because a successful save finishes
        // EditorActivity.editorActivity, which is checked below.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ActivityController<AddMusicActivity> screen = Robolectric.buildActivity(AddMusicActivity.class, intent).setup();
        AddMusicActivity activity = screen.get();
        View save = activity.findViewById(R.id.btn_save), play = activity.findViewById(R.id.btn_paly_pause);
        save.performClick();
        // Saving before a track is chosen only shows this toast.
        assertEquals("Select Audio File.", ShadowToast.getTextOfLatestToast());

        RecyclerView list = activity.findViewById(R.id.audio_recyclerview);
        // Runs pending main-looper work so the audio list is filled before its rows are counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("tone.m4a", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        row.performClick();
        MediaPlayer first = ReflectionHelpers.getField(activity, "mp");
        row.performClick();
        // Picking the row again must release the player from the first pick; END is the shadow's
        // released state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        VideoSliceSeekBar bar = activity.findViewById(R.id.seek_bar);
        // The right thumb starts at the track's length in ms: 2.5 s, within 0.1.
        assertEquals(2.5, bar.getRightProgress() / 1000.0, 0.1);
        play.performClick();
        screen.pause().resume();
        // After the lifecycle pause and resume, the track is not playing.
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(activity, "mp")).isPlaying());
        save.performClick();
        // The second save also ends in a toast; only the count is checked.
        assertEquals(2, ShadowToast.shownToastCount());
        play.performClick();
        // Trims the track to end at 2000 ms before the save that runs ffmpeg.
        bar.setRightProgress(2000);
        save.performClick();

        // Polls for up to 60000 ms, since ffmpeg runs off the main thread.
        assertTrue(Device.await(activity::isFinishing, 60000));
        assertTrue(editor.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        String out = next.getStringExtra("VideoPath");
        assertTrue(out, out.matches(".*/ReverseVideo/Video/VID_\\d+\\.mp4"));
        Map<String, String> probe = Device.probe(out);
        assertEquals("h264", probe.get("streams.stream.0.codec_name"));
        assertEquals("aac", probe.get("streams.stream.1.codec_name"));
        assertEquals("48000", probe.get("streams.stream.1.sample_rate"));
        // The muxed audio is expected to last about 1 s, within 0.2.
        assertEquals(1.0, Double.parseDouble(probe.get("streams.stream.1.duration")), 0.2);
        // A save deletes the source clip and the temp file under ReverseVideo/audio.
        assertFalse(new File(clip).exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ReverseVideo/audio/temp.mp4").exists());

        screen.pause().stop().destroy();
        // Destroying the screen releases its player too.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mp")).getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void deviceWithoutFfmpegGetsDialogWhoseButtonClosesTheScreen() {
        // An ABI the ffmpeg loader is expected to reject, so onCreate shows the unsupported
        // dialog.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        AddMusicActivity activity = Robolectric.buildActivity(AddMusicActivity.class, new Intent()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("devise not supported", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button, labelled Cancel, finishes the screen once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
