/*
 * A custom view for picking a span: two int values between 0 and maxValue, with left never above
 * right, map linearly to x positions inset by the thumb radius. onTouchEvent turns a finger's x
 * into a value and moves whichever thumb was nearer at touch down. The setters clamp, redraw and
 * then call the listener. A separate orange line can mark a playing position without touching the
 * span.
 */
package com.telbelix.reverse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over 0..max ms with a left and a right thumb that a finger drags, and a mark for the
 * playing position. Every change of a thumb, set in code or dragged, reaches the listener.
 */
public class VideoSliceSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    /**
     * These defaults give a 0 to 100 span until the owner sets the maximum.
     */
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress = 100;
    private int playingProgress;
    private boolean showPlaying;
    private boolean sliceBlocked;
    private boolean draggingLeft;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        // At least 1, so toX and toProgress never divide by zero; a zero-length clip gives a 0 to
        // 1 bar.
        this.maxValue = Math.max(maxValue, 1);
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int progress) {
        // Keeps 0 ≤ left ≤ right; a value past the right thumb stops on it, so the thumbs never
        // cross.
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        notifyValueChanged();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int progress) {
        // Keeps left ≤ right ≤ max: with max 5000 and left 1000, 6000 becomes 5000 and 500 becomes
        // 1000.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress));
        notifyValueChanged();
    }

    /**
     * Only redraws; the playing mark never reaches the listener.
     */
    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        showPlaying = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        showPlaying = false;
        invalidate();
    }

    /**
     * While blocked, a finger moves no thumb.
     */
    public void setSliceBlocked(boolean blocked) {
        // While blocked, onTouchEvent returns false, so the bar consumes no touches.
        sliceBlocked = blocked;
    }

    private void notifyValueChanged() {
        invalidate();
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float toX(int progress) {
        float r = thumbRadius();
        // With width 200 and height 40, r is 10 and the track is 180 px long, so value 50 of 100
        // sits at x 100.
        return r + (getWidth() - 2 * r) * progress / (float) maxValue;
    }

    private int toProgress(float x) {
        float r = thumbRadius();
        // The inverse of toX, clamped to the track, so x 100 maps back to 50; the max with 1 keeps
        // a view narrower than two radii from dividing by zero.
        float fraction = (x - r) / Math.max(getWidth() - 2 * r, 1f);
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked || !isEnabled()) {
            return false;
        }
        int progress = toProgress(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The thumb is chosen once, at touch down, by distance, with ties going left; later
            // move and up events keep moving that thumb.
            draggingLeft = Math.abs(event.getX() - toX(leftProgress)) <= Math.abs(event.getX() - toX(rightProgress));
        }
        if (draggingLeft) {
            // Each event goes through a setter, so the listener hears every drag step.
            setLeftProgress(progress);
        } else {
            setRightProgress(progress);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float r = thumbRadius();
        // The line width scales with the view height: half the thumb radius.
        paint.setStrokeWidth(r / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(r, y, getWidth() - r, y, paint);
        paint.setColor(Color.rgb(0, 137, 123));
        // The kept span is drawn in teal over the gray track, with a thumb at each end.
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, r, paint);
        canvas.drawCircle(toX(rightProgress), y, r, paint);
        if (showPlaying) {
            paint.setColor(Color.rgb(239, 108, 0));
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), paint);
        }
    }
}
