/*
 * Follows the launch path from MainActivity's pick request to the editor, and checks that each row
 * of the editor's effects list opens its screen with the same clip path. A second test checks that
 * at API 22 the speed row opens the plain player instead.
 */
package com.telbelix.reverse;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbelix.reverse.activity.AddEmoji;
import com.telbelix.reverse.activity.AddMusicActivity;
import com.telbelix.reverse.activity.AddSticker;
import com.telbelix.reverse.activity.AddTextToVideo;
import com.telbelix.reverse.activity.EditorActivity;
import com.telbelix.reverse.activity.FilterActivity;
import com.telbelix.reverse.activity.MainActivity;
import com.telbelix.reverse.activity.VideoBrightnessActivity;
import com.telbelix.reverse.activity.VideoCropActivity;
import com.telbelix.reverse.activity.VideoReverseActivity;
import com.telbelix.reverse.activity.VideoRotateActivity;
import com.telbelix.reverse.activity.VideoSpeedActivity;
import com.telbelix.reverse.activity.VideoTrimActivity;
import com.telbelix.reverse.activity.VideoViewActivity;
import com.telbelix.reverse.device.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void pickedVideoOpensEditorWhoseRowsOpenEachScreen() {
        String clip = Media.clip(folder.getRoot(), "gray");
        android.net.Uri uri = Device.addMedia(clip);

        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher asks for a video with ACTION_PICK as soon as it starts.
        ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The answer is the content Uri, yet the editor intent must carry the clip's file path, so
        // the launcher resolves the Uri back to the file.
        shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(clip, editor.getStringExtra("VideoPath"));
        assertTrue(launcher.isFinishing());

        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, editor).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.options)).getChildAt(0);
        // Rows are expected in exactly this order, with screens and labels paired by index.
        Class<?>[] screens = {VideoTrimActivity.class, VideoSpeedActivity.class, AddMusicActivity.class,
                FilterActivity.class, VideoBrightnessActivity.class, VideoRotateActivity.class, VideoCropActivity.class,
                AddEmoji.class, AddTextToVideo.class, VideoReverseActivity.class, AddSticker.class};
        String[] labels = {"Trim", "Speed", "Music", "Filter", "Brightness", "Rotate", "Crop", "Emoji", "Text", "Reverse", "Sticker"};
        assertEquals(screens.length, list.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // Scrolling, measuring and a 10000 x 200 layout bind row i;
            // findViewHolderForAdapterPosition returns null for rows that are not laid out.
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 10000, 200);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(labels[i], ((TextView) row.itemView.findViewById(R.id.tv_species)).getText().toString());
            row.itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(clip, opened.getStringExtra("VideoPath"));
        }
    }

    @Test
    public void olderDevicesGetThePlainPlayerForSpeed() {
        String clip = Media.clip(folder.getRoot(), "gray");
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                new Intent().putExtra("VideoPath", clip)).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.options)).getChildAt(0);
        // SDK_INT is lowered after setup and before the click, so only the click's version check
        // sees API 22; MediaPlayer.setPlaybackParams, which the speed preview uses, came in API
        // 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        // Row 1 is the Speed row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(clip, opened.getStringExtra("VideoPath"));
    }
}
