/*
 * A sticker icon handler that ignores touch down and move and writes one debug log line when the
 * finger lifts.
 */
package com.telbelix.reverse.listener;

import android.util.Log;
import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

/**
 * A sticker icon whose touch only says hello in the log.
 */
public class HelloIconEvent implements StickerIconEvent {
    private static final String TAG = "HelloIconEvent";

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    /**
     * Only the lift is acted on, so a tap and a drag over the icon each log once.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Log.d(TAG, "onActionUp: hello");
    }
}
