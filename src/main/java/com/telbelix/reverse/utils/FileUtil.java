package com.telbelix.reverse.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * A new PNG file under ReverseVideo/folder, or null when the folder can't be made.
     */
    public static File getNewFile(Context context, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), "ReverseVideo/" + folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "ST" + System.currentTimeMillis() + ".png");
    }
}
