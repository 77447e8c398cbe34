/*
 * Drives the app from launch to editor as a user would: the launcher's picker request is answered
 * with the registered video, the editor opens on the intent the launcher sends, its effect labels
 * are printed and its window is drawn into a PNG. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.telbelix.reverse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbelix.reverse.activity.EditorActivity;
import com.telbelix.reverse.activity.MainActivity;
import com.telbelix.reverse.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: starts the app under Robolectric on the video given as
 * -Dvideo, answers the video picker with it, prints what the editor shows and writes a screenshot
 * to -Dscreenshot (target/editor.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Without -Dvideo the property is null and the File constructor throws
        // NullPointerException.
        String video = new File(System.getProperty("video")).getAbsolutePath();
        Device.setUp();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
        // addMedia returns the content Uri that the picker hands back.
        shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Device.addMedia(video)));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();

        System.out.println("Editor on " + intent.getStringExtra("VideoPath") + ", effects:");
        // The effects list is the first child of the options container.
        RecyclerView list = (RecyclerView) ((ViewGroup) editor.findViewById(R.id.options)).getChildAt(0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> effects = list.getAdapter();
        for (int i = 0; i < effects.getItemCount(); i++) {
            // Each row is bound into a fresh holder, so every label is read even though the list
            // is never laid out.
            RecyclerView.ViewHolder row = effects.createViewHolder(list, 0);
            effects.bindViewHolder(row, i);
            System.out.println("  " + ((TextView) row.itemView.findViewById(R.id.tv_species)).getText());
        }

        View screen = editor.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup, so the drawing covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Without -Dscreenshot the file goes to target/editor.png, relative to the working
        // directory.
        File png = new File(System.getProperty("screenshot", "target/editor.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
