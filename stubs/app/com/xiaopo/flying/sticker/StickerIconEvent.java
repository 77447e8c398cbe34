// Small stand-in for the sticker view library, which no registry serves; written for this
// app's callers.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** What a {@link BitmapStickerIcon} does with the gesture that starts on it. */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
