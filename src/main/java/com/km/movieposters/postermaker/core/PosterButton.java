package com.km.movieposters.postermaker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The numbered button on a face slot of the poster: its image centred on (x, y), and the
 * rectangle that a face given to the slot is fitted into.
 */
public class PosterButton {

    public int number;
    public int count;
    public boolean done;
    public RectF rect;
    private Bitmap bitmap;
    private float x, y;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PosterButton(Bitmap bitmap, float x, float y, RectF rect) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.rect = rect;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(bitmap.getHeight() / 2f);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, null);
        canvas.drawText(String.valueOf(number), x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    public boolean contains(float touchX, float touchY) {
        return Math.abs(touchX - x) <= bitmap.getWidth() / 2f && Math.abs(touchY - y) <= bitmap.getHeight() / 2f;
    }
}
