// Small stand-in for the sticker view library, which no registry serves; written for this
// app's callers.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A control drawn centred on one corner of the current sticker's bounds. Gravity: 0 left-top,
 * 1 right-top, 2 left-bottom, 3 right-bottom. Its size is the drawable's intrinsic size, or
 * 48 x 48 px when the drawable has none.
 */
public class BitmapStickerIcon {

    private static final int DEFAULT_SIZE = 48;

    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /** The icon's rectangle for a sticker with the given transformed bounds. */
    RectF getBounds(RectF stickerBounds) {
        float x = (gravity == 1 || gravity == 3) ? stickerBounds.right : stickerBounds.left;
        float y = (gravity == 2 || gravity == 3) ? stickerBounds.bottom : stickerBounds.top;
        float halfWidth = size(drawable == null ? 0 : drawable.getIntrinsicWidth()) / 2f;
        float halfHeight = size(drawable == null ? 0 : drawable.getIntrinsicHeight()) / 2f;
        return new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    void draw(Canvas canvas, RectF stickerBounds) {
        if (drawable == null) {
            return;
        }
        RectF bounds = getBounds(stickerBounds);
        drawable.setBounds(Math.round(bounds.left), Math.round(bounds.top),
                Math.round(bounds.right), Math.round(bounds.bottom));
        drawable.draw(canvas);
    }

    private static int size(int intrinsic) {
        return intrinsic > 0 ? intrinsic : DEFAULT_SIZE;
    }
}
