/*
 * Shows a source bitmap scaled to fit and centered in the view, draws PosterEffect items over it
 * clipped to that fitted area, and overlays numbered PosterButtons built from PosterConfig face
 * regions for the current layout. Every fit computes margins into imageBounds and the on-screen
 * rectangle into imageRect. onDraw, fitImageToView and getPoissonDest write imageRect, and the
 * export and clamp methods read it, so a fit or draw must happen before them. A touch-down on an
 * unfinished button goes to the OnButtonClickListener; every other touch goes to TouchHandler,
 * which calls back into hitTest, drawItem and onItemDrag. setLayout must be called before the
 * first draw because onDraw builds the buttons from its values.
 */
package com.km.movieposters.postermaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.movieposters.data.PosterConfig;
import com.km.movieposters.postermaker.core.ItemRenderer;
import com.km.movieposters.postermaker.core.PosterButton;
import com.km.movieposters.postermaker.core.PosterEffect;
import com.km.movieposters.postermaker.core.TouchHandler;
import com.km.movieposters.postermaker.core.TouchHandler.TouchPoint;

import java.util.ArrayList;

/**
 * Acts as the TouchHandler listener, so dragging, scaling and rotating items is driven by the
 * callbacks below.
 */
public class PosterMakerView extends View implements TouchHandler.TouchListener {

    /**
     * Returns the source bitmap scaled to its on-screen size, without items or buttons, by drawing
     * it into a view-sized bitmap at the fitted rectangle and cropping to that rectangle. With no
     * source bitmap, the crop uses whatever imageRect was last computed.
     */
    public Bitmap getPoissonDest() {
        Bitmap tmpDestBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(tmpDestBitmap);
        if (sourceBitmap != null) {
            float ratio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();

            // First fits to full width. A 2000x1000 source (ratio 2) in a 1080x1920 view gives
            // newHeight 540 and a top margin of (1920-540)/2 = 690.
            float newHeight = getWidth() / ratio;
            float newWidth = getWidth();
            // imageBounds holds margins, not a rectangle: top equals bottom and left equals right,
            // each the gap on that side.
            imageBounds.top = (getHeight() - newHeight) / 2;
            imageBounds.bottom = (getHeight() - newHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;
            // If the full-width fit is too tall, fit to full height and center horizontally
            // instead.
            if (newHeight > getHeight()) {

                // A 1000x2000 source (ratio 0.5) in a 1080x1920 view first gives newHeight 2160 >
                // 1920, so it becomes 1920 high and 960 wide with a left margin of 60.
                newHeight = getHeight();
                newWidth = getHeight() * ratio;
                imageBounds.left = (getWidth() - newWidth) / 2;
                imageBounds.right = (getWidth() - newWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }

            // The int casts truncate, so imageRect can be up to a pixel smaller than the float
            // fit.
            imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (newHeight + imageBounds.top));
            destCanvas.drawBitmap(sourceBitmap, null, imageRect, null);
        }
        return Bitmap.createBitmap(tmpDestBitmap, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());
    }

    private Context context;
    private Paint fillPaint, xferPaint;
    private Bitmap sourceBitmap;
    private TouchHandler touchHandler = new TouchHandler(this);
    /**
     * onDraw casts every entry to PosterEffect, while the other methods check instanceof first.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    private TouchHandler.TouchPoint touchPoint = new TouchHandler.TouchPoint();
    /**
     * drawItem reads bit 2 to choose between one averaged scale and separate x/y scales, and
     * passes bit 1 as the flag given with the angle. With value 1, the averaged-scale form is
     * chosen and that flag is set.
     */
    private int flags = 1;
    private Paint debugPaint = new Paint();
    public RectF imageBounds = new RectF();
    private int layoutIndex;
    private Bitmap buttonBitmap;
    private Paint dashPaint = new Paint();
    private float strokeWidth = 8f;

    public ArrayList<PosterButton> buttons = new ArrayList<PosterButton>();
    /**
     * Set once the buttons have been built, so onDraw builds them only once.
     */
    private boolean layoutLoaded = false;
    private Point canvasSize;
    /**
     * When true, onDraw neither builds nor draws buttons, and done buttons stay hidden too.
     */
    private boolean locked = false;

    /**
     * Done buttons are skipped both when drawing and when testing a touch-down.
     */
    public void markButtonDone(int index) {
        buttons.get(index).done = true;
    }

    /**
     * Gives the item's left edge relative to imageRect, floored at 0. For example, with
     * imageRect.left 60, a minX of 200 gives 140 and a minX of 30 gives 0.
     */
    public int getClampedLeft(int index) {
        PosterEffect tmpP = (PosterEffect) items.get(index);

        int left = (int) tmpP.getMinX();
        left = left - imageRect.left;
        if (left < 0)
            left = 0;
        return left;
    }

    /**
     * draw() renders the background, source, items and any unfinished buttons into a view-sized
     * bitmap. The result is then cropped to imageRect only when that rectangle exists and has
     * non-negative left and top.
     */
    public Bitmap getFinalBitmapForSaving() {
        Bitmap tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(tmpBitmap));

        if (imageRect != null && imageRect.left >= 0 && imageRect.top >= 0)
            tmpBitmap = Bitmap.createBitmap(tmpBitmap, imageRect.left, imageRect.top, imageRect.width(), imageRect.height());

        return tmpBitmap;
    }

    /**
     * Draws one item alone on a transparent bitmap, with setIsolated(true), and crops to the
     * item's bounding box intersected with imageRect.
     */
    public Bitmap renderItemOnly(int index) {
        Bitmap tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);

        canvas.save();

        if (imageRect != null && imageRect.width() > 10)
            canvas.clipRect(imageRect);
        PosterEffect item = (PosterEffect) items.get(index);
        item.setIsolated(true);
        item.draw(canvas);
        canvas.restore();

        // t_width and t_height first hold the right and bottom edges and become sizes after the
        // subtraction below. For example, minX 20 and maxX 700 with imageRect 60..1020 give left
        // 60 and width 640.
        int t_left = (int) item.getMinX();
        int t_width = (int) (item.getMaxX());

        int t_top = (int) item.getMinY();
        int t_height = (int) (item.getMaxY());

        if (t_left < imageRect.left)
            t_left = imageRect.left;

        if (t_top < imageRect.top)
            t_top = imageRect.top;

        if (t_width > imageRect.right)
            t_width = imageRect.right;

        if (t_height > imageRect.bottom)
            t_height = imageRect.bottom;

        t_width -= t_left;
        t_height -= t_top;

        return Bitmap.createBitmap(tmpBitmap, t_left, t_top, t_width, t_height);
    }

    /**
     * Same crop as renderItemOnly, but the item is drawn with cImage in place of its own bitmap.
     */
    public Bitmap cropItem(Bitmap cImage, int index) {

        Bitmap tmpBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);

        canvas.save();

        if (imageRect != null && imageRect.width() > 10)
            canvas.clipRect(imageRect);

        PosterEffect item = (PosterEffect) items.get(index);
        Bitmap t = item.getBitmap();
        // The original bitmap is restored after drawing, so the item in the list keeps its own
        // image.
        item.setBitmap(cImage);

        item.draw(canvas);
        canvas.restore();
        item.setBitmap(t);

        int t_left = (int) item.getMinX();
        int t_width = (int) (item.getMaxX());

        int t_top = (int) item.getMinY();
        int t_height = (int) (item.getMaxY());


        if (t_left < imageRect.left)
            t_left = imageRect.left;

        if (t_top < imageRect.top)
            t_top = imageRect.top;

        if (t_width > imageRect.right)
            t_width = imageRect.right;

        if (t_height > imageRect.bottom)
            t_height = imageRect.bottom;

        t_width -= t_left;
        t_height -= t_top;

        return Bitmap.createBitmap(tmpBitmap, t_left, t_top, t_width, t_height);
    }


    /**
     * Gives the item's top edge relative to imageRect, floored at 0, just as getClampedLeft does
     * for x.
     */
    public int getClampedTop(int index) {
        PosterEffect tmpP = (PosterEffect) items.get(index);

        int top = (int) tmpP.getMinY();
        top = top - imageRect.top;
        if (top < 0)
            top = 0;
        return top;
    }

    /**
     * Stores the bitmap and reports its orientation: 0 when it is wider than it is tall, and 1
     * otherwise, including square.
     */
    public int setSourceBitmap(Bitmap tmpBitmap) {
        if (tmpBitmap.getWidth() > tmpBitmap.getHeight()) {
            sourceBitmap = tmpBitmap;
            return 0;
        } else {
            sourceBitmap = tmpBitmap;
            return 1;
        }
    }

    /**
     * Maps a point in source-bitmap pixels to view coordinates through imageRect. The canvasSize
     * argument is not used. A 1000 px wide source shown 500 px wide at left 40 maps x=200 to 140.
     */
    public PointF mapToBitmap(Point canvasSize, float x, float y) {
        PointF tmpPoint = new PointF();

        Bitmap tmpBitmap = getBitmap();
        float widthRatio = (float) imageRect.width() / tmpBitmap.getWidth();
        float heightRatio = (float) imageRect.height() / tmpBitmap.getHeight();
        tmpPoint.x = x * widthRatio;
        tmpPoint.x = tmpPoint.x + imageRect.left;

        tmpPoint.y = y * heightRatio;
        tmpPoint.y = tmpPoint.y + imageRect.top;

        return tmpPoint;
    }

    public PosterMakerView(Context context) {
        this(context, null);
        // Only the code-only constructor sets the black background.
        setBackgroundColor(Color.BLACK);
        this.context = context;
        initPaints();
    }

    public PosterMakerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initPaints();
    }


    public PosterMakerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    /**
     * Builds the fill, dashed and SRC_IN paints, and switches this view to a software layer on API
     * 11 and above.
     */
    @SuppressLint("NewApi")
    void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 20 px on and 35 px off, with an 8 px stroke.
        DashPathEffect dashPath = new DashPathEffect(new float[]{20, 35}, 0);
        dashPaint.setPathEffect(dashPath);

        // Paint to draw bitmaps using SRC_IN mode
        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * layoutIndex selects the PosterConfig regions, bitmap is the image for each button, and
     * tmpSize is the Point that onDraw later overwrites with the canvas size and computeScale
     * reads.
     */
    public void setLayout(int layoutindex, Bitmap bitmap, Point tmpSize) {
        layoutIndex = layoutindex;
        buttonBitmap = bitmap;
        canvasSize = tmpSize;
    }

    /**
     * Reloads the most recently added item with the given resources and position. With an empty
     * list, items.get(-1) throws.
     */
    public void updateLastItem(Context context, boolean flag, RectF position) {
        Resources resources = context.getResources();
        int size = items.size();

        if (flag) {
            if (items.get(size - 1) instanceof PosterEffect)
                ((PosterEffect) items.get(size - 1)).load(resources, position);
        } else {
            if (items.get(size - 1) instanceof PosterEffect)
                ((PosterEffect) items.get(size - 1)).load(resources, position);
        }

    }

    /**
     * Returns the first item in list order that contains the point. Since onDraw paints in the
     * same order, overlapping items resolve to the one drawn underneath.
     */
    @Override
    public Object hitTest(TouchPoint touchPoint) {
        float pickX = touchPoint.getX();
        float pickY = touchPoint.getY();
        int i;
        Object item;
        int size = items.size();
        for (i = 0; i < size; i++) {
            item = items.get(i);

            if (item instanceof PosterEffect) {
                if (((PosterEffect) item).containsPoint(pickX, pickY)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemDown(Object item, TouchPoint touchPoint) {

    }

    /**
     * Loads the renderer with the item's current center, scale and angle, so a gesture starts from
     * the item's present transform.
     */
    @Override
    public void drawItem(Object item, ItemRenderer renderer) {
        if (item instanceof PosterEffect) {
            PosterEffect posterItem = (PosterEffect) item;
            renderer.set(posterItem.getCenterX(), posterItem.getCenterY(), (flags & 2) == 0, (posterItem.getScaleX() + posterItem.getScaleY()) / 2, (flags & 2) != 0, posterItem
                    .getScaleX(), posterItem.getScaleY(), (flags & 1) != 0, posterItem.getAngle());
        }
    }

    /**
     * Keeps a copy of the touch point, applies the gesture's transform to the item, and redraws
     * only if the item reports a change.
     */
    @Override
    public boolean onItemDrag(Object item, ItemRenderer renderer, TouchPoint touchPoint) {

        this.touchPoint.set(touchPoint);
        boolean flag = false;
        if (item instanceof PosterEffect) {
            flag = ((PosterEffect) item).applyTransform(renderer);
        }
        if (flag)
            invalidate();
        return flag;
    }

    /**
     * Runs the same fit as onDraw without drawing, so imageRect is available before the first
     * draw.
     */
    public void fitImageToView() {
        if (sourceBitmap != null) {
            float ratio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();

            float newHeight = getWidth() / ratio;
            float newWidth = getWidth();
            imageBounds.top = (getHeight() - newHeight) / 2;
            imageBounds.bottom = (getHeight() - newHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;
            if (newHeight > getHeight()) {

                newHeight = getHeight();
                newWidth = getHeight() * ratio;
                imageBounds.left = (getWidth() - newWidth) / 2;
                imageBounds.right = (getWidth() - newWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
            }

            imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (newHeight + imageBounds.top));
        }
    }

    float scaleX, scaleY;

    /**
     * Derives the factor from source pixels to view pixels using the canvas size minus both
     * margins. For a 1080x1920 canvas with top margin 690 and a 2000x1000 source, cw is 1080 and
     * ch is 540, so both scales are 0.54.
     */
    public void computeScale(Point canvasSize) {
        Bitmap tmpBitmap = getBitmap();
        float canvasWidth = canvasSize.x, canvasHeight = canvasSize.y;
        int height = tmpBitmap.getHeight(), width = tmpBitmap.getWidth();
        int ch = (int) (canvasHeight - imageBounds.top * 2);
        int cw = (int) (canvasWidth - imageBounds.left * 2);

        scaleX = (float) cw / width;

        scaleY = (float) ch / height;

    }

    // Bounds of the outline polygon mapped into view coordinates
    private RectF pathBounds(float[][] points) {
        Path tPath = new Path();
        // Uses canvasSize as written by onDraw, so this is only valid during or after button
        // building.
        computeScale(canvasSize);
        boolean isFirst = true;
        for (int index = 0; index < points.length; index++) {
            if (isFirst) {
                tPath.moveTo(
                        ((points[index][0] * scaleX) + imageBounds.left),
                        ((points[index][1] * scaleY) + imageBounds.top));
                isFirst = false;
            } else {
                tPath.lineTo(
                        ((points[index][0] * scaleX) + imageBounds.left),
                        ((points[index][1] * scaleY) + imageBounds.top));
            }
        }

        RectF bounds = new RectF();
        tPath.computeBounds(bounds, true);
        return bounds;
    }

    @Override
    public void onItemUp(Object item, TouchPoint touchPoint) {

    }

    public void addItem(Object item) {
        items.add(item);

    }

    public ArrayList<Object> getItems() {
        return items;
    }

    /**
     * Fitted on-screen area of the source, written by onDraw, fitImageToView and getPoissonDest.
     */
    public Rect imageRect;

    public boolean hasItems() {
        return (items != null && items.size() > 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            float ratio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();

            float newHeight = getWidth() / ratio;
            float newWidth = getWidth();
            imageBounds.top = (getHeight() - newHeight) / 2;
            imageBounds.bottom = (getHeight() - newHeight) / 2;
            imageBounds.left = 0;
            imageBounds.right = 0;
            if (newHeight > getHeight()) {
                newHeight = getHeight();
                newWidth = getHeight() * ratio;
                imageBounds.left = (getWidth() - newWidth) / 2;
                imageBounds.right = (getWidth() - newWidth) / 2;
                imageBounds.top = 0;
                imageBounds.bottom = 0;
                Log.e("View", getHeight() + " height : newHeight" + newHeight);
            }

            imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (newHeight + imageBounds.top));
            // The source is stretched into imageRect, so the aspect ratio is kept and the rest of
            // the view shows the background.
            canvas.drawBitmap(sourceBitmap, null, imageRect, null);
            debugPaint.setColor(Color.BLUE);

        }
        // The save/restore pair confines the clip to this draw.
        canvas.save();

        // Items and buttons are clipped to the image only when it is wider than 10 px.
        if (imageRect != null && imageRect.width() > 10)
            canvas.clipRect(imageRect);

        int size = items.size();
        for (int i = 0; i < size; i++) {

            ((PosterEffect) items.get(i)).draw(canvas);
        }

        if (!locked) {
            // Buttons are built lazily on the first unlocked draw, after imageRect has been fitted
            // in this same pass, because mapToBitmap depends on it.
            if (!layoutLoaded) {
                float[][] points = PosterConfig.getFaceRegions(layoutIndex);
                float[][][] outlines = PosterConfig.getOutline(layoutIndex);
                // If either config array is null, layoutLoaded stays false and building is retried
                // on each draw.
                if (points != null && outlines != null) {
                    for (int i = 0; i < points.length; i++) {
                        float x = points[i][0];
                        float y = points[i][1];
                        // The canvas size is written into the Point shared from setLayout before
                        // pathBounds reads it through computeScale.
                        canvasSize.x = canvas.getWidth();
                        canvasSize.y = canvas.getHeight();
                        PointF tPoint = mapToBitmap(canvasSize, x, y);

                        RectF tmpRect = pathBounds(outlines[i]);
                        // The button sits at the mapped face point, and tmpRect is the view-space
                        // bounding box of that face's outline.
                        PosterButton mButton = new PosterButton(buttonBitmap, tPoint.x, tPoint.y, tmpRect);
                        // number is 1-based, and count is the total for this layout.
                        mButton.number = i + 1;
                        mButton.count = points.length;
                        buttons.add(mButton);
                    }
                    layoutLoaded = true;
                }
            }

            if (!locked) {
                for (int i = 0; i < buttons.size(); i++) {
                    if (!buttons.get(i).done)
                        buttons.get(i).draw(canvas);
                }
            }
        }

        canvas.restore();
    }

    private OnButtonClickListener buttonClickListener;

    /**
     * index receives the button's 1-based number, not its list position.
     */
    public interface OnButtonClickListener {
        void onButtonClick(int layout, int index);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        buttonClickListener = onButtonClickListener;
    }

    /**
     * On ACTION_DOWN the first unfinished button containing the point reports its layout and
     * number and consumes the event. Because the listener is called without a null check, it must
     * be set before a button can be tapped. Every other event goes to the TouchHandler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            Log.e("OnTouch ", " Ontouch " + touchX + "   " + touchY);
            for (int i = 0; i < buttons.size(); i++) {

                PosterButton item = buttons.get(i);
                Log.e("OnTouch ", " mAddButtons i " + i + " button " + item + " !button.done " + item.done);
                if (item != null && item.contains(touchX, touchY)) {
                    if (!item.done) {
                        Log.e("OnTouch ", " mAddButtons 1111 if  i " + i);
                        buttonClickListener.onButtonClick(layoutIndex, item.number);
                        return true;
                    }
                }
            }
        }

        return touchHandler.onTouchEvent(event);

    }

}
