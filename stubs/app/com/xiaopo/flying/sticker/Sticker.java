// Small stand-in for the sticker view library, which no registry serves; written for this
// app's callers.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An item on a {@link StickerView}: content of {@link #getWidth()} x {@link #getHeight()} px,
 * placed in the view by a matrix (translation, scale and horizontal flip).
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();

    /** Width of the untransformed content in px. */
    public abstract int getWidth();

    /** Height of the untransformed content in px. */
    public abstract int getHeight();

    /** Draws the untransformed content into the rectangle (0, 0, width, height). */
    protected abstract void drawContent(Canvas canvas);

    /** Draws the sticker with its matrix applied. */
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restoreToCount(saveCount);
    }

    /** The live matrix that maps the content into view coordinates. */
    public Matrix getMatrix() {
        return matrix;
    }

    /** Mirrors the content about its own vertical centre line. */
    void flipHorizontally() {
        matrix.preScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
    }

    /** The content's rectangle after the matrix, in view coordinates. */
    public RectF getMappedBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Whether the view point (x, y) lies on the transformed content. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
