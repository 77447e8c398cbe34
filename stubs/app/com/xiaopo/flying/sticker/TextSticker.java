// Small stand-in for the sticker view library, which no registry serves; written for this
// app's callers.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing an optional picture with text laid out over it. With a drawable the sticker
 * has the drawable's intrinsic size (200 x 200 px when it has none) and the text is centred
 * vertically on it; without one the sticker is just large enough for the text.
 */
public class TextSticker extends Sticker {

    private static final int DEFAULT_DRAWABLE_SIZE = 200;
    private static final float DEFAULT_TEXT_SIZE_SP = 24f;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private Drawable drawable;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        resizeText();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        resizeText();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment == null ? Layout.Alignment.ALIGN_CENTER : alignment;
        resizeText();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        resizeText();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        resizeText();
    }

    /**
     * Lays the text out again and sizes the sticker: to the drawable if there is one, otherwise
     * to the text. The setters call this too, so the size always matches the current state.
     */
    @SuppressWarnings("deprecation")
    public void resizeText() {
        if (drawable != null) {
            width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_DRAWABLE_SIZE;
            height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_DRAWABLE_SIZE;
            layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
        } else {
            width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
            layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
            height = Math.max(1, layout.getHeight());
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        int saveCount = canvas.save();
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
