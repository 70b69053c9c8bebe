package com.km.movieposters.postermaker.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A face placed in the poster: its bitmap, drawn about its centre, scaled, and turned by its
 * angle in degrees.
 */
public class PosterEffect {

    private Bitmap bitmap;
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    private boolean isolated;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public PosterEffect(Bitmap bitmap, float angle) {
        this.bitmap = bitmap;
        this.angle = angle;
    }

    /**
     * Centres the face in the rectangle, scaled to fit inside it.
     */
    public void load(Resources resources, RectF position) {
        centerX = position.centerX();
        centerY = position.centerY();
        scaleX = Math.min(position.width() / bitmap.getWidth(), position.height() / bitmap.getHeight());
        scaleY = scaleX;
    }

    private Matrix matrix() {
        Matrix matrix = new Matrix();
        matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix(), paint);
    }

    private RectF bounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix().mapRect(bounds);
        return bounds;
    }

    public float getMinX() {
        return bounds().left;
    }

    public float getMaxX() {
        return bounds().right;
    }

    public float getMinY() {
        return bounds().top;
    }

    public float getMaxY() {
        return bounds().bottom;
    }

    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        matrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= bitmap.getWidth() && point[1] >= 0 && point[1] <= bitmap.getHeight();
    }

    /**
     * Takes the place that the renderer holds, as far as its flags allow; returns true when the
     * place changed.
     */
    public boolean applyTransform(ItemRenderer renderer) {
        float newScaleX = renderer.xyScaleOn ? renderer.scaleX : renderer.uniformScaleOn ? renderer.scale : scaleX;
        float newScaleY = renderer.xyScaleOn ? renderer.scaleY : renderer.uniformScaleOn ? renderer.scale : scaleY;
        float newAngle = renderer.rotationOn ? renderer.angle : angle;
        boolean changed = renderer.x != centerX || renderer.y != centerY || newScaleX != scaleX || newScaleY != scaleY || newAngle != angle;
        centerX = renderer.x;
        centerY = renderer.y;
        scaleX = newScaleX;
        scaleY = newScaleY;
        angle = newAngle;
        return changed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setIsolated(boolean isolated) {
        this.isolated = isolated;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }
}
