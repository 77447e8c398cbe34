// Small stand-in for the sticker view library, which no registry serves; written for this
// app's callers.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A layer of stickers drawn over the view's children. The user drags a sticker with one finger
 * and works the current sticker's icons; taps are reported as clicks and double taps.
 */
public class StickerView extends FrameLayout {

    /** Callbacks for what happens to stickers on this view. */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private static final String TAG = "StickerView";

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private final List<BitmapStickerIcon> icons = new ArrayList<BitmapStickerIcon>();
    private final int touchSlop;

    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener listener;
    private Sticker currentSticker;

    // State of the gesture in progress.
    private int mode = MODE_NONE;
    private BitmapStickerIcon currentIcon;
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private boolean moved;

    // Last click, for double taps.
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** While locked the view ignores touches and draws no icons. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** While constrained, a dragged sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Adds the sticker on top, centred and scaled down to fit the view, and makes it current.
     * When the view's size changes, as it does once the video under it is sized, the stickers are
     * centred again.
     */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        place(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        lastClickedSticker = null;
        mode = MODE_NONE;
        invalidate();
    }

    /** Removes the current sticker and reports it as deleted; false if there is none. */
    public boolean removeCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return false;
        }
        stickers.remove(sticker);
        currentSticker = null;
        if (lastClickedSticker == sticker) {
            lastClickedSticker = null;
        }
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    /** Mirrors the current sticker horizontally and reports it as flipped. */
    public void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        currentSticker.flipHorizontally();
        if (listener != null) {
            listener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    /**
     * Scales the current sticker about its centre by the finger's distance from that centre,
     * relative to the distance where the gesture went down.
     */
    public void zoomCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        RectF bounds = currentSticker.getMappedBounds();
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        float startDistance = distance(downX, downY, centerX, centerY);
        float distance = distance(event.getX(), event.getY(), centerX, centerY);
        if (startDistance < 1f || distance < 1f) {
            return;
        }
        float scale = distance / startDistance;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, centerX, centerY);
        invalidate();
    }

    /**
     * Writes the stickers alone (no background, no icons) as a PNG with a transparent
     * background. The image is {@code width} px wide with the proportions of {@code view}, and
     * the stickers are scaled by {@code width / view.getWidth()}, so it lines up with the view.
     * A width of 0 or less means the view's own width.
     */
    public void save(File file, View view, float width) {
        if (view == null) {
            view = this;
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            Log.e(TAG, "save: the view has no size yet");
            return;
        }
        if (width <= 0) {
            width = view.getWidth();
        }
        float scale = width / view.getWidth();
        int bitmapWidth = Math.max(1, Math.round(width));
        int bitmapHeight = Math.max(1, Math.round(view.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        drawStickers(canvas);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "save: " + e);
                }
            }
            bitmap.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Sticker sticker : stickers) {
            place(sticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
        if (!locked && currentSticker != null) {
            RectF bounds = currentSticker.getMappedBounds();
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, bounds);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIcon(event.getX(), event.getY()) != null
                    || findSticker(event.getX(), event.getY()) != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event, x, y);
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    return false;
                }
                if (!moved && distance(x, y, downX, downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_ICON) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (moved && currentSticker != null) {
                    drag(x - downX, y - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_NONE) {
                    return false;
                }
                onUp(event);
                mode = MODE_NONE;
                currentIcon = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                currentIcon = null;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }

    private boolean onDown(MotionEvent event, float x, float y) {
        downX = x;
        downY = y;
        moved = false;
        currentIcon = findIcon(x, y);
        if (currentIcon != null) {
            mode = MODE_ICON;
            downMatrix.set(currentSticker.getMatrix());
            if (currentIcon.getIconEvent() != null) {
                currentIcon.getIconEvent().onActionDown(this, event);
            }
            invalidate();
            return true;
        }
        currentSticker = findSticker(x, y);
        invalidate();
        if (currentSticker == null) {
            mode = MODE_NONE;
            return false;
        }
        mode = MODE_DRAG;
        downMatrix.set(currentSticker.getMatrix());
        return true;
    }

    private void onUp(MotionEvent event) {
        if (mode == MODE_ICON) {
            if (currentIcon.getIconEvent() != null) {
                currentIcon.getIconEvent().onActionUp(this, event);
            }
            return;
        }
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return;
        }
        if (moved) {
            if (listener != null) {
                listener.onStickerDragFinished(sticker);
            }
            return;
        }
        boolean doubleTap = sticker == lastClickedSticker
                && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
        // A double tap ends the sequence, so a third tap is a single click again.
        lastClickedSticker = doubleTap ? null : sticker;
        lastClickTime = event.getEventTime();
        if (listener != null) {
            listener.onStickerClicked(sticker);
            if (doubleTap) {
                listener.onStickerDoubleTapped(sticker);
            }
        }
    }

    /** Moves the current sticker by (dx, dy) from where it was when the finger went down. */
    private void drag(float dx, float dy) {
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postTranslate(dx, dy);
        if (constrained) {
            RectF bounds = currentSticker.getMappedBounds();
            float cx = bounds.centerX();
            float cy = bounds.centerY();
            matrix.postTranslate(clamp(cx, 0, getWidth()) - cx, clamp(cy, 0, getHeight()) - cy);
        }
        invalidate();
    }

    private void place(Sticker sticker) {
        int width = Math.max(1, sticker.getWidth());
        int height = Math.max(1, sticker.getHeight());
        float scale = Math.min(1f, Math.min((float) getWidth() / width, (float) getHeight() / height));
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        RectF bounds = currentSticker.getMappedBounds();
        for (BitmapStickerIcon icon : icons) {
            if (icon.getBounds(bounds).contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
