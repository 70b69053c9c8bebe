package com.km.movieposters.postermaker.core;

/**
 * The place of an item on the poster: its centre, its scale (one for both axes, or one per axis),
 * and its angle in degrees, each switched on or off by its flag. TouchHandler moves it, and
 * PosterEffect.applyTransform takes it.
 */
public class ItemRenderer {

    float x, y, scale, scaleX, scaleY, angle;
    boolean uniformScaleOn, xyScaleOn, rotationOn;

    public void set(float x, float y, boolean uniformScaleOn, float scale, boolean xyScaleOn, float scaleX, float scaleY, boolean rotationOn, float angle) {
        this.x = x;
        this.y = y;
        this.uniformScaleOn = uniformScaleOn;
        this.scale = scale;
        this.xyScaleOn = xyScaleOn;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotationOn = rotationOn;
        this.angle = angle;
    }
}
