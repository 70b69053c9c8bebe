package com.km.movieposters.postermaker.core;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of the item under the finger: one finger drags it, two fingers
 * scale it by the change of their distance and turn it by the change of their angle. The item's
 * place comes from the listener's drawItem and goes back through onItemDrag.
 */
public class TouchHandler {

    public interface TouchListener {
        Object hitTest(TouchPoint touchPoint);

        void onItemDown(Object item, TouchPoint touchPoint);

        void drawItem(Object item, ItemRenderer renderer);

        boolean onItemDrag(Object item, ItemRenderer renderer, TouchPoint touchPoint);

        void onItemUp(Object item, TouchPoint touchPoint);
    }

    public static class TouchPoint {
        float x, y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void set(TouchPoint other) {
            x = other.x;
            y = other.y;
        }
    }

    private final TouchListener listener;
    private final TouchPoint touchPoint = new TouchPoint();
    private final ItemRenderer startPlace = new ItemRenderer();
    private final ItemRenderer place = new ItemRenderer();
    private Object item;
    private int firstId, secondId;
    // The fingers when the gesture (re)started: midpoint x, y, distance and angle in degrees.
    private float[] start;

    public TouchHandler(TouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchPoint.x = event.getX();
        touchPoint.y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                item = listener.hitTest(touchPoint);
                if (item != null) {
                    anchor(event, -1);
                    listener.onItemDown(item, touchPoint);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (item != null) {
                    anchor(event, -1);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (item != null) {
                    anchor(event, event.getActionIndex());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float[] now = item == null ? null : measure(event);
                if (now != null) {
                    float ratio = 1, turn = 0;
                    if (secondId != -1 && start[2] > 0) {
                        ratio = now[2] / start[2];
                        turn = now[3] - start[3];
                    }
                    place.set(startPlace.x + now[0] - start[0], startPlace.y + now[1] - start[1], startPlace.uniformScaleOn, startPlace.scale * ratio,
                            startPlace.xyScaleOn, startPlace.scaleX * ratio, startPlace.scaleY * ratio, startPlace.rotationOn, startPlace.angle + turn);
                    listener.onItemDrag(item, place, touchPoint);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (item != null) {
                    listener.onItemUp(item, touchPoint);
                    item = null;
                }
                break;
        }
        return true;
    }

    // Starts the gesture again from the item's current place with the first two fingers down,
    // leaving out the finger at index skip, which is being lifted.
    private void anchor(MotionEvent event, int skip) {
        listener.drawItem(item, startPlace);
        firstId = -1;
        secondId = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            if (firstId == -1) {
                firstId = event.getPointerId(i);
            } else if (secondId == -1) {
                secondId = event.getPointerId(i);
            }
        }
        start = measure(event);
    }

    private float[] measure(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = secondId == -1 ? first : event.findPointerIndex(secondId);
        if (first == -1 || second == -1) {
            return null;
        }
        float dx = event.getX(second) - event.getX(first);
        float dy = event.getY(second) - event.getY(first);
        return new float[] {(event.getX(first) + event.getX(second)) / 2, (event.getY(first) + event.getY(second)) / 2,
                (float) Math.hypot(dx, dy), (float) Math.toDegrees(Math.atan2(dy, dx))};
    }
}
