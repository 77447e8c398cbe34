/*
 * Keeps a process-wide handle to the Application object, set in onCreate, so getInstance returns
 * null until that has run. Its other members are public static settings and shared bitmap and path
 * lists that any class can read or replace.
 */
package com.telbelix.reverse;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class MyApplication extends Application{

    private static MyApplication mInstance;
    public static double SLIDE_TIME =  1.0;
    public static int SLIDE_EFFECT = 0;
    public static int BIT_RATE = 400000;
    public static int FRAME_PER_SEC = 30;
    public static int IMG_SLIDE_TIME = 1000;
    public static ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    public static ArrayList<String> arrayImagePath = new ArrayList<String>();

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishing the instance here is what makes it available to the static getter.
        mInstance = this;
    }

}
