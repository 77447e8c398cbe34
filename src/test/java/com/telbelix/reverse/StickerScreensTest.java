/*
 * Tests the emoji, sticker and text screens, which lay a sticker over the clip and burn it into
 * the saved file. open builds each screen on a fresh colour clip with an editor behind it and
 * checks that one sticker is shown; tapCell and the text dialog change that sticker; savedCentre
 * saves and samples the output's centre pixel, and assertNear compares it with the expected
 * colour.
 */
package com.telbelix.reverse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.VideoView;

import com.telbelix.reverse.activity.AddEmoji;
import com.telbelix.reverse.activity.AddSticker;
import com.telbelix.reverse.activity.AddTextToVideo;
import com.telbelix.reverse.activity.EditorActivity;
import com.telbelix.reverse.device.Device;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * The screen on a clip of that colour, opened from an editor, once its video has prepared
     * twice (the second time as on coming back from the background) and shows one sticker.
     */
    private <T extends Activity> T open(Class<T> screen, String colour) {
        String clip = Media.clip(folder.getRoot(), colour);
        Device.addMedia(clip);
        // The editor is built first, as when the screen is reached from it, and save must later
        // open a new one.
        Robolectric.buildActivity(EditorActivity.class, new Intent().putExtra("VideoPath", clip)).setup();
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("VideoPath", clip)
                .putExtra("defaulttext", "Double Tap To Edit")).setup().get();
        // The second prepare must not add a second sticker, which the count below checks.
        Device.prepare((VideoView) activity.findViewById(R.id.demovideoview), clip);
        Device.prepare((VideoView) activity.findViewById(R.id.demovideoview), clip);
        // Work posted by the prepares runs before the count.
        shadowOf(getMainLooper()).idle();
        // The sticker list is read through reflection on the field named stickers.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(activity.findViewById(R.id.sticker_view), "stickers")).size());
        return activity;
    }

    /** Presses the save button and returns the centre pixel of the output the new editor opens. */
    private static int[] savedCentre(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Save must finish the screen within 60 s and start an editor on the output.
        assertTrue(Device.await(activity::isFinishing, 60000));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // (160, 120) is the centre of the 320x240 clip, sampled at 1 s.
        return Media.pixel(editor.getStringExtra("VideoPath"), 1, 160, 120);
    }

    private static void assertNear(int[] expected, int[] actual) {
        for (int i = 0; i < 3; i++) {
            // Each channel may differ by up to 39; the actual colour is the failure message.
            assertTrue(Arrays.toString(actual), Math.abs(expected[i] - actual[i]) < 40);
        }
    }

    /** Taps a cell of the picture grid, which holds as many cells as the asset folder has files. */
    private static void tapCell(Activity activity, int count, int cell) {
        GridView grid = activity.findViewById(R.id.gridEmoji);
        // The grid must hold the expected number of cells before one is tapped.
        assertEquals(count, grid.getAdapter().getCount());
        grid.getChildAt(cell).performClick();
    }

    @Test
    public void tappedEmojiIsBurnedIntoTheClip() {
        AddEmoji activity = open(AddEmoji.class, "gray");
        // Of three emoji, the third should make the centre about yellow.
        tapCell(activity, 3, 2);
        assertNear(new int[]{255, 255, 0}, savedCentre(activity, R.id.btn_done));
    }

    @Test
    public void tappedStickerIsBurnedIntoTheClip() {
        AddSticker activity = open(AddSticker.class, "gray");
        // Of two stickers, the second should make the centre about magenta.
        tapCell(activity, 2, 1);
        assertNear(new int[]{255, 0, 255}, savedCentre(activity, R.id.btn_done));
    }

    @Test
    public void doubleTappedTextIsEditedInTheDialogAndBurnedIn() {
        AddTextToVideo activity = open(AddTextToVideo.class, "black");
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        Sticker first = stickers.getCurrentSticker();
        RectF box = first.getMappedBounds();
        // The text sticker must lie wholly inside the view so its centre can be tapped.
        assertTrue(new RectF(0, 0, stickers.getWidth(), stickers.getHeight()).contains(box));
        // Two taps 100 ms apart, each a DOWN then an UP (actions 0 and 1), at times 0, 10, 100 and
        // 110 ms, form the double tap that opens the edit dialog.
        for (int t = 0; t <= 100; t += 100) {
            for (int action = MotionEvent.ACTION_DOWN; action <= MotionEvent.ACTION_UP; action++) {
                stickers.dispatchTouchEvent(MotionEvent.obtain(0, t + 10 * action, action, box.centerX(), box.centerY(), 0));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        EditText field = dialog.findViewById(R.id.et_save);
        assertEquals("Double Tap To Edit", field.getText().toString());
        // The case button first turns the text to capitals, then to lower case.
        dialog.findViewById(R.id.btn_cap).performClick();
        assertEquals("DOUBLE TAP TO EDIT", field.getText().toString());
        dialog.findViewById(R.id.btn_cap).performClick();
        assertEquals("double tap to edit", field.getText().toString());

        // Centre, left and right each set the field's horizontal gravity, read through the mask.
        int[] buttons = {R.id.btn_center_text, R.id.btn_left_text, R.id.btn_right_text};
        int[] gravity = new int[3];
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(buttons[i]).performClick();
            gravity[i] = field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        }
        assertArrayEquals(new int[]{Gravity.CENTER_HORIZONTAL, Gravity.LEFT, Gravity.RIGHT}, gravity);

        Typeface typeface = field.getTypeface();
        ((RecyclerView) dialog.findViewById(R.id.font_recycler_view)).getChildAt(0).performClick();
        // Picking the first font must give the field a different typeface object.
        assertNotSame(typeface, field.getTypeface());
        dialog.findViewById(R.id.btn_color).performClick();
        // Idling lets the colour grid appear before its fifth cell is clicked.
        shadowOf(getMainLooper()).idle();
        ((ViewGroup) dialog.findViewById(R.id.grid_view_color)).getChildAt(4).performClick();
        // The picked colour reaches the field at once, before set confirms it.
        assertEquals(0xFFFFEB3B, field.getCurrentTextColor());
        dialog.findViewById(R.id.btn_set_color).performClick();

        // Text of spaces only is refused with a toast, and the dialog stays open.
        field.setText("  ");
        dialog.findViewById(R.id.btn_add_text_dialog).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Three full block characters fill the text box, so the sampled centre takes the text
        // colour.
        field.setText("\u2588\u2588\u2588");
        dialog.findViewById(R.id.btn_add_text_dialog).performClick();
        assertFalse(dialog.isShowing());
        // Adding the text puts a new sticker in place of the first one.
        assertNotSame(first, stickers.getCurrentSticker());
        // 0xFFEB3B splits into 255, 235 and 59, the colour picked above.
        assertNear(new int[]{255, 235, 59}, savedCentre(activity, R.id.btn_save));
    }
}
