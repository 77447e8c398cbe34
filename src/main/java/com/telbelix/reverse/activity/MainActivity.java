package com.telbelix.reverse.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The launcher: the user picks a video, and the editor opens on its file.
 */
public class MainActivity extends BaseActivity {
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null) {
            // The picker hands back a media Uri; the editor works on the file behind it.
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Intent intent = new Intent(this, EditorActivity.class);
                    intent.putExtra("VideoPath", cursor.getString(0));
                    startActivity(intent);
                }
                cursor.close();
            }
        }
        finish();
    }
}
