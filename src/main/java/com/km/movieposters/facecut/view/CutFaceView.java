/*
 * Lets the user cut a region out of a bitmap, either by tracing a freehand outline or by sizing an
 * oval over the picture. The bitmap is fitted and centred into imageRect, which is recalculated on
 * every draw and by each export method. In editable mode, touches inside the image build cropPath
 * through startPath, extendPath and finishPath, while a circular lens shows a 2x zoom of the
 * source under the finger. Lifting near the start point closes the path and hands its bounds, the
 * path and the recorded points to OnCropListener. With crop mode on, onDraw rebuilds the path each
 * frame as an oval fitted to cropRect, which the user moves or resizes through edge handles found
 * by getHandleAt. The getViewSize methods render the image into a view-sized bitmap and cut out
 * the area around the path; getViewSizeCroppedImage must run first because it sets the pathBounds
 * the other two reuse.
 */
package com.km.movieposters.facecut.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.movieposters.R;
import com.km.movieposters.facecut.CutFaceActivity;
import com.km.movieposters.facecut.bean.FaceDefaults;
import com.km.movieposters.image.IoUtils;

import java.util.ArrayList;
import java.util.List;

public class CutFaceView extends View {
    private CutFaceView.OnCropListener actionListener;
    /**
     * Oval crop rectangle in view pixels; confirmCrop also overwrites it with the bounds of the
     * closed freehand path before handing it to the listener, so both modes share this object.
     */
    private RectF cropRect = new RectF();
    private Path cropPath;
    private DragMode dragMode;
    private float lastX;
    private float lastY;
    /**
     * Edge bit mask from getHandleAt, captured at touch-down and replayed on every move as the
     * resizeCrop command.
     */
    private int handleType;
    private Drawable widthHandle;
    private Drawable heightHandle;
    private Drawable moveIcon;
    private boolean cropEnabled;
    private boolean useFaceBounds;
    private boolean circleMode;
    /**
     * Height-to-width ratio that scaleCrop keeps in circle mode: a 10 px horizontal growth becomes
     * 14.2 px vertically.
     */
    private float aspectRatio;
    private Paint maskPaint;
    private Paint blackPaint;
    private Bitmap glassBitmap;

    private Bitmap magnifierBitmap;
    private Rect magnifierSrcRect;
    private Rect magnifierRect;
    private Canvas magnifierCanvas;
    private Path magnifierPath;
    private Rect magnifierBounds;
    /**
     * True when the lens sits in the lower half of the view; drawMagnifier uses it to pick the
     * opposite corner when the finger enters the lens.
     */
    private boolean magnifierLowered = true;
    private int screenWidth;
    private int magnifyBgColor;
    private int touchX;
    private int touchY;
    private float bitmapTouchX;
    private float bitmapTouchY;
    /**
     * Source-bitmap pixels per view pixel, set by getExactTouchPoint; drawMagnifier scales its
     * source window and stroke width with it.
     */
    private float bitmapScale;
    private boolean touchActive;
    private RectF pathBounds;
    private Paint pathPaint;
    private float lastPathX;
    private float lastPathY;
    /**
     * Freehand stroke width in pixels: 30 dp after init, 5 dp after clearCrop. Each change is also
     * copied into FaceDefaults.DEFAULT_MIN_FACE_SIZE, which finishPath uses as the closing
     * distance.
     */
    public float strokeWidth;
    /**
     * Yellow at alpha 153 of 255, about 60 percent opaque, so the image shows through the drawn
     * stroke.
     */
    public final int highlightColor = Color.argb(153, 255, 255, 0);
    private int pathColor;
    private boolean editable;
    private Bitmap sourceBitmap;
    /**
     * Integer-truncated path vertices in view coordinates, one per accepted lineTo; the final
     * segment added by finishPath is not recorded here.
     */
    private List<Point> touchPoints;
    private PointF upPoint;
    private PointF downPoint;
    /**
     * Where the bitmap is drawn in view coordinates; recomputed by onDraw and each getViewSize
     * method, and needed non-null by setCropMode, touch handling and the export fallbacks.
     */
    public RectF imageRectF;
    public Rect imageRect;

    /**
     * Each constructor delegates down the chain and every level calls init, so init must tolerate
     * repeated calls; it replaces each object it creates rather than adding to existing state.
     */
    public CutFaceView(Context context) {
        this(context, null);
        this.setBackgroundColor(Color.BLACK);
        this.init(context);
    }

    public CutFaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.init(context);
    }

    /**
     * Allocates the objects init relies on, such as pathPaint, before calling it; field
     * initializers such as cropRect and highlightColor have already run after super.
     */
    public CutFaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.imageRectF = new RectF();
        this.touchPoints = new ArrayList<>();
        this.pathPaint = new Paint();
        this.upPoint = new PointF();
        this.downPoint = new PointF();
        this.init(context);
    }

    /**
     * Builds paints, the lens bitmap and the paths. The lens is a square two thirds of the screen
     * width, so a 1080 px wide screen gives 720 by 720, and its ARGB_8888 bitmap and canvas are
     * reused for every magnifier frame.
     */
    private void init(Context context) {
        this.magnifyBgColor = context.getResources().getColor(R.color.magnify_bg);
        this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
        // This static is shared beyond this instance; finishPath reads it as the tolerance around
        // the start point when deciding whether to close the path.
        FaceDefaults.DEFAULT_MIN_FACE_SIZE = (int) this.strokeWidth;
        this.pathColor = this.highlightColor;
        this.screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        this.blackPaint = new Paint();
        this.blackPaint.setStyle(Style.FILL);
        this.blackPaint.setColor(Color.BLACK);
        this.glassBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.glass);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This view is rendered in software on Honeycomb and above.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.magnifierSrcRect = new Rect();
        this.magnifierBounds = new Rect(0, 0, (int)(this.screenWidth / 1.5F), (int)(this.screenWidth / 1.5F));
        this.magnifierRect = new Rect(0, 0, this.magnifierBounds.width(), this.magnifierBounds.height());
        this.magnifierBitmap = Bitmap.createBitmap(this.magnifierBounds.width(), this.magnifierBounds.height(), Bitmap.Config.ARGB_8888);
        this.magnifierCanvas = new Canvas(this.magnifierBitmap);
        this.cropPath = new Path();
        this.magnifierPath = new Path();
        this.pathPaint.setStrokeWidth(this.strokeWidth);
        this.pathPaint.setStyle(Style.STROKE);
        this.pathPaint.setAntiAlias(true);
        this.pathPaint.setDither(true);
        this.pathPaint.setStrokeJoin(Join.ROUND);
        this.pathPaint.setStrokeCap(Cap.ROUND);
        this.pathPaint.setColor(this.pathColor);
        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        Resources res = context.getResources();
        this.widthHandle = res.getDrawable(R.drawable.camera_crop_width);
        this.heightHandle = res.getDrawable(R.drawable.camera_crop_height);
        this.moveIcon = res.getDrawable(R.drawable.move_icon);
        this.aspectRatio = 1.42F;
    }

    /**
     * Starts a freehand path at a touch-down or, when the path already has points, continues it
     * through extendPath so a second stroke joins the first. Only a fresh start clears
     * touchPoints, records downPoint for the closing test and resets the lens trail.
     */
    private void startPath(float x, float y) {
        this.touchActive = true;
        if(!this.cropPath.isEmpty()) {
            this.extendPath(x, y);
        }else {
            this.touchPoints.clear();
            this.touchPoints.add(new Point((int)x, (int)y));
            this.cropPath.reset();
            this.cropPath.moveTo(x, y);
            this.lastPathX = x;
            this.lastPathY = y;
            this.downPoint.x = this.lastPathX;
            this.downPoint.y = this.lastPathY;
            this.magnifierPath.reset();
        }
    }

    /**
     * Replaces cropPath with an oval inscribed in cropRect after truncating its edges to whole
     * pixels. onDraw calls this on every frame in crop mode, so any freehand path is discarded
     * there and the oval always follows cropRect.
     */
    private void addCircleCrop() {
        this.circleMode = true;
        this.cropPath.reset();
        this.pathPaint.setColor(Color.YELLOW);
        Rect roundedRect = new Rect((int)this.cropRect.left, (int)this.cropRect.top, (int)this.cropRect.right, (int)this.cropRect.bottom);
        RectF rectF = new RectF(roundedRect.left, roundedRect.top, roundedRect.left + roundedRect.width(), roundedRect.bottom);
        this.cropPath.addOval(rectF, Direction.CCW);
    }

    /**
     * Adds a segment only when the finger moved at least 4 px on either axis since the last
     * accepted point: from (100,100), a move to (102,103) is ignored but (104,101) is kept. This
     * thins both the path and touchPoints. An empty path falls back to startPath, which in that
     * case never calls back here.
     */
    private void extendPath(float x, float y) {
        if(this.cropPath.isEmpty()) {
            this.startPath(x, y);
        }else {
            float dx = Math.abs(x - this.lastPathX);
            float dy = Math.abs(y - this.lastPathY);
            if(dx >= 4.0F || dy >= 4.0F) {
                this.cropPath.lineTo(x, y);
                this.lastPathX = x;
                this.lastPathY = y;
                this.touchPoints.add(new Point((int)x, (int)y));
            }

        }
    }

    /**
     * Ends a stroke. The closing test compares the last accepted point, not the lift position,
     * with downPoint. With a 90 px tolerance, a start at (500,500) and a last point at (560,450)
     * differ by 60 and 50, so confirmCrop runs; a last point at (600,500) is 100 away and leaves
     * the path open for another stroke.
     */
    private void finishPath(float x, float y) {
        this.touchActive = false;
        this.upPoint.x = this.lastPathX;
        this.upPoint.y = this.lastPathY;
        this.cropPath.lineTo(x, y);
        // The path is closed when the last point lies near the starting point
        if(this.upPoint.x < this.downPoint.x + FaceDefaults.DEFAULT_MIN_FACE_SIZE && this.upPoint.x > this.downPoint.x - FaceDefaults.DEFAULT_MIN_FACE_SIZE && this.upPoint.y < this.downPoint.y + FaceDefaults.DEFAULT_MIN_FACE_SIZE && this.upPoint.y > this.downPoint.y - FaceDefaults.DEFAULT_MIN_FACE_SIZE) {
            this.confirmCrop();
        }

    }

    /**
     * Maps the touch from view to source-bitmap pixels with one uniform scale, which holds because
     * the bitmap is drawn with its aspect ratio kept. A 2000 px wide bitmap in imageRect
     * (0,690,1080,1230) gives scale 1.85, and a touch at (540,960) maps to (1000,500). Needs
     * sourceBitmap and imageRect set.
     */
    private void getExactTouchPoint() {
        this.bitmapScale = (float)this.sourceBitmap.getWidth() / this.imageRect.width();
        this.bitmapTouchX = this.touchX - this.imageRect.left;
        this.bitmapTouchY = this.touchY - this.imageRect.top;
        this.bitmapTouchX *= this.bitmapScale;
        this.bitmapTouchY *= this.bitmapScale;
    }

    // Returns a bit mask of the crop edges near the touch point, or 32 when the touch is inside the crop area
    public int getHandleAt(float touchX, float touchY) {
        // An edge counts only within 20 px of it and within the rectangle's span widened by 20 px.
        // Bits combine at corners: with cropRect (100,100,300,400), a touch at (105,390) hits left
        // (3) and bottom (16), giving 19. Bit 1 always stays set, so 1 alone means no handle, and
        // the left edge adds bit 2, which resizeCrop reads as a sign flag.
        boolean isVerticalTouch = touchY >= this.cropRect.top - 20.0F && touchY < this.cropRect.bottom + 20.0F;
        boolean isHorizontalTouch = touchX >= this.cropRect.left - 20.0F && touchX < this.cropRect.right + 20.0F;
        int retval = 1;
        if(Math.abs(this.cropRect.left - touchX) < 20.0F && isVerticalTouch) {
            retval |= 3;
        }

        if(Math.abs(this.cropRect.right - touchX) < 20.0F && isVerticalTouch) {
            retval |= 4;
        }

        if(Math.abs(this.cropRect.top - touchY) < 20.0F && isHorizontalTouch) {
            retval |= 8;
        }

        if(Math.abs(this.cropRect.bottom - touchY) < 20.0F && isHorizontalTouch) {
            retval |= 16;
        }

        if(retval == 1 && this.cropRect.contains((int)touchX, (int)touchY)) {
            retval = 32;
        }

        return retval;
    }

    /**
     * Computes the on-screen rectangle of the bitmap. Its width is fitted to the view, with
     * vertical centring. For example, a 2000x1000 bitmap in a 1080x1920 view gives height 540 and
     * top (1920-540)/2 = 690. If the fitted height exceeds the view, the image is fitted to the
     * height and centred horizontally instead. Returns 0 for landscape and 1 for square, portrait
     * or no bitmap. It needs the view to be laid out, because getWidth and getHeight are used.
     */
    public int setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        RectF bitmapRect = new RectF();
        float bitmapRatio;
        float imageHeight;
        if(bitmap != null) {
            bitmapRatio = (float)bitmap.getWidth() / bitmap.getHeight();
            imageHeight = this.getWidth() / bitmapRatio;
            float imageWidth = this.getWidth();
            bitmapRect.top = (this.getHeight() - imageHeight) / 2.0F;
            bitmapRect.bottom = (this.getHeight() - imageHeight) / 2.0F;
            if(imageHeight > this.getHeight()) {
                imageHeight = this.getHeight();
                imageWidth = this.getHeight() * bitmapRatio;
                bitmapRect.left = (this.getWidth() - imageWidth) / 2.0F;
                bitmapRect.right = (this.getWidth() - imageWidth) / 2.0F;
                bitmapRect.top = 0.0F;
                bitmapRect.bottom = 0.0F;
            }

            // With a null bitmap, imageRect keeps whatever value it had before.
            this.imageRect = new Rect((int)bitmapRect.left, (int)bitmapRect.top, (int)(bitmapRect.left + imageWidth), (int)(bitmapRect.top + imageHeight));
        }

        return bitmap != null && bitmap.getWidth() > bitmap.getHeight()?0:1;
    }

    /**
     * Closes the path, stores its control-point bounds in cropRect and passes them, the path and
     * touchPoints to the listener, which must be registered through setOnActionListener first. An
     * empty path, or bounds of 10 px or less on either side, only shows a toast.
     */
    public void confirmCrop() {
        if(this.cropPath != null && !this.cropPath.isEmpty()) {
            this.cropPath.close();
            this.cropPath.computeBounds(this.cropRect, false);
            if(this.cropRect.width() > 10.0F && this.cropRect.height() > 10.0F) {
                this.actionListener.onCropConfirmed(this.cropRect, this.cropPath, this.touchPoints);
            }else {
                Toast.makeText(this.getContext(), R.string.select_face_area, Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this.getContext(), this.getContext().getString(R.string.select_face_area), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Decodes a getHandleAt mask. Bit 2 (left) negates dx and bit 8 (top) negates dy, so dragging
     * an edge outward always gives a positive amount; masks 6 and 24 decide whether each axis
     * changes at all. Mask 19 with a drag of (-10, 6) becomes scaleCrop(10, 6). Mask 1 does
     * nothing and 32 moves the whole rectangle.
     */
    public void resizeCrop(int command, float dx, float dy) {
        if(command != 1) {
            if(command == 32) {
                this.moveCrop(dx, dy);
            }else {
                this.scaleCrop(((command & 2) != 0?-1:1) * ((command & 6) == 0?0.0F:dx), ((command & 8) == 0?1:-1) * ((command & 24) == 0?0.0F:dy));
            }
        }
    }

    /**
     * Draws the lens. It places the lens top-right on first use and moves it to the other
     * right-hand corner when the finger enters it. It then renders a circular zoom of the source
     * around the touch, with the stroke trail centred on the finger. getExactTouchPoint must have
     * run for the current touch.
     */
    public void drawMagnifier(Canvas canvas) {
        // A left edge of 0 means the lens has not been placed yet; it then goes 20 px in from the
        // top-right corner.
        if(this.magnifierBounds.left == 0) {
            this.magnifierBounds.offsetTo(canvas.getWidth() - (this.magnifierBounds.width() + 20), 20);
        }

        if(this.getHeight() / 2 < this.magnifierBounds.bottom) {
            this.magnifierLowered = true;
        }else if(this.getHeight() / 2 > this.magnifierBounds.top) {
            this.magnifierLowered = false;
        }

        if(this.magnifierBounds.contains(this.touchX, this.touchY) && !this.magnifierLowered) {
            this.magnifierBounds.offsetTo(canvas.getWidth() - (this.magnifierBounds.width() + 20), canvas.getHeight() - (this.magnifierBounds.height() + 20));
        }

        if(this.magnifierBounds.contains(this.touchX, this.touchY) && this.magnifierLowered) {
            this.magnifierBounds.offsetTo(canvas.getWidth() - (this.magnifierBounds.width() + 20), 20);
        }

        // Half-size of the source window in bitmap pixels. The window spans half the lens width in
        // view pixels, so the lens magnifies 2x. A 720 px lens at scale 1.85 takes a 666
        // bitmap-pixel window, giving a zoom of about 1.08 bitmap-to-lens.
        int size = (int)(this.magnifierBounds.width() / 4 * this.bitmapScale);
        this.magnifierSrcRect = new Rect((int)this.bitmapTouchX - size, (int)this.bitmapTouchY - size, (int)this.bitmapTouchX + size, (int)this.bitmapTouchY + size);
        float zoom = (float)this.magnifierBounds.width() / this.magnifierSrcRect.width();
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // Clears the lens, paints an opaque disc, then draws the bitmap with SRC_IN so that only
        // the disc keeps image pixels.
        this.magnifierCanvas.drawColor(0, Mode.CLEAR);
        this.magnifierCanvas.drawCircle(this.magnifierRect.centerX(), this.magnifierRect.centerY(), this.magnifierRect.width() / 2, bitmapPaint);
        bitmapPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        this.magnifierCanvas.drawBitmap(this.sourceBitmap, this.magnifierSrcRect, this.magnifierRect, bitmapPaint);
        Paint paint = new Paint(this.pathPaint);
        // Stroke scaled from view to lens pixels: strokeWidth times bitmapScale times zoom equals
        // twice the on-screen width, matching the 2x magnification.
        paint.setStrokeWidth(this.strokeWidth * this.bitmapScale * zoom);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        // The trail is stored in zoomed bitmap coordinates and gains one point for every frame
        // drawn while touching, not only on moves.
        float x = this.bitmapTouchX * zoom;
        float y = this.bitmapTouchY * zoom;
        if(this.magnifierPath.isEmpty()) {
            this.magnifierPath.moveTo(x, y);
        }else {
            this.magnifierPath.lineTo(x, y);
        }

        // Shifts the trail so that the current touch lands at the lens centre, matching the source
        // window, then shifts it back so later points stay in the same coordinate space.
        this.magnifierPath.offset(-x, -y);
        this.magnifierPath.offset(this.magnifierBounds.width() / 2, this.magnifierBounds.width() / 2);
        this.magnifierCanvas.drawPath(this.magnifierPath, paint);
        this.magnifierPath.offset(-(this.magnifierBounds.width() / 2), -(this.magnifierBounds.width() / 2));
        this.magnifierPath.offset(x, y);
        // The glass overlay is drawn unmasked over the disc; on the view canvas a
        // background-coloured circle goes under the lens bitmap.
        this.magnifierCanvas.drawBitmap(this.glassBitmap, null, this.magnifierRect, null);
        bitmapPaint.setXfermode(null);
        bitmapPaint.setColor(this.magnifyBgColor);
        canvas.drawCircle(this.magnifierBounds.centerX(), this.magnifierBounds.centerY(), this.magnifierBounds.width() / 2, bitmapPaint);
        canvas.drawBitmap(this.magnifierBitmap, null, this.magnifierBounds, null);
    }

    /**
     * With useFace, cropRect becomes the exact bounds of the current path. Otherwise the path is
     * cleared and cropRect is centred on imageRect, 2h wide and 2.6h tall for h equal to 80 dp in
     * pixels; h = 240 gives 480 by 624. imageRect must already exist.
     */
    public void setCropMode(boolean cropFlag, boolean useFace) {
        this.cropEnabled = cropFlag;
        this.useFaceBounds = useFace;
        if(this.useFaceBounds) {
            this.cropPath.computeBounds(this.cropRect, true);
        }else {
            this.cropPath.reset();
            int halfSize = IoUtils.dpToPx(this.getContext(), 80.0F);
            this.cropRect = new RectF(this.imageRect.centerX() - halfSize, this.imageRect.centerY() - (halfSize + halfSize * 0.3F), this.imageRect.centerX() + halfSize, halfSize * 0.3F + halfSize + this.imageRect.centerY());
        }

        this.invalidate();
    }

    /**
     * Shifts cropRect by the drag delta; onDraw rebuilds the oval from it on the next frame.
     */
    void moveCrop(float dx, float dy) {
        this.cropRect.offset(dx, dy);
        this.invalidate();
    }

    public boolean isEditable() {
        return this.editable;
    }

    /**
     * Empties the path and rectangle and switches the stroke to 5 dp dashed white, with 20 px
     * dashes and 35 px gaps. It also lowers the shared closing tolerance to 5 dp, so later
     * freehand paths must end much nearer their start to close.
     */
    public void clearCrop() {
        this.cropPath.reset();
        this.cropRect.setEmpty();
        this.strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
        FaceDefaults.DEFAULT_MIN_FACE_SIZE = (int) this.strokeWidth;
        this.pathColor = Color.WHITE;
        this.pathPaint.setColor(this.pathColor);
        DashPathEffect fillPattern = new DashPathEffect(new float[]{20.0F, 35.0F}, 0.0F);
        this.pathPaint.setPathEffect(fillPattern);
        this.pathPaint.setStrokeWidth(this.strokeWidth);
        this.invalidate();
    }

    /**
     * Grows cropRect by dx on both left and right and by dy on both top and bottom, so each edge
     * drag changes the size by twice the delta; negative values shrink it. In circle mode one axis
     * drives the other at 1.42, so dx 10 forces dy 14.2.
     */
    void scaleCrop(float dx, float dy) {
        if(this.circleMode) {
            if(dx != 0.0F) {
                dy = this.aspectRatio * dx;
            }else if(dy != 0.0F) {
                dx = dy / this.aspectRatio;
            }
        }

        this.cropRect.inset(-dx, -dy);
        // Minimum width of 25 px, restored symmetrically: a 20 px width is widened by 2.5 px on
        // each side. In circle mode the minimum height is 25/1.42, about 17.6 px.
        if(this.cropRect.width() < 25.0F) {
            this.cropRect.inset(-(25.0F - this.cropRect.width()) / 2.0F, 0.0F);
        }

        float minHeight = this.circleMode?25.0F / this.aspectRatio:25.0F;
        if(this.cropRect.height() < minHeight) {
            this.cropRect.inset(0.0F, -(minHeight - this.cropRect.height()) / 2.0F);
        }

        this.invalidate();
    }

    /**
     * Recycles the caller's source bitmap along with the two bitmaps created in init, so neither
     * the caller nor this view may draw any of them afterwards.
     */
    public void recycleBitmaps() {
        if(this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }

        if(this.glassBitmap != null) {
            this.glassBitmap.recycle();
            this.glassBitmap = null;
        }

        if(this.magnifierBitmap != null) {
            this.magnifierBitmap.recycle();
            this.magnifierBitmap = null;
        }

    }

    public Bitmap getBitmap() {
        return this.sourceBitmap;
    }

    /**
     * Renders the image into a transparent view-sized bitmap through clips for imageRect and
     * cropPath, so pixels outside the path stay transparent. It then cuts out the path bounds,
     * padded by 10 px and clamped to imageRect. Path bounds (5,700,400,900) with imageRect
     * (0,690,1080,1230) pad to (-5,690,410,910), the left edge clamps to 0, and the result is 410
     * by 220. That rectangle is kept in pathBounds for the other two export methods. The view must
     * be laid out.
     */
    public Bitmap getViewSizeCroppedImage() {
        Bitmap cb = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_4444);
        Canvas c = new Canvas(cb);
        Bitmap fCutBit;
        if(this.sourceBitmap != null) {
            float bitmapRatio = (float)this.sourceBitmap.getWidth() / this.sourceBitmap.getHeight();
            float iHeight = this.getWidth() / bitmapRatio;
            float iWidth = this.getWidth();
            this.imageRectF.top = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.bottom = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.left = 0.0F;
            this.imageRectF.right = 0.0F;
            if(iHeight > this.getHeight()) {
                iHeight = this.getHeight();
                iWidth = this.getHeight() * bitmapRatio;
                this.imageRectF.left = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.right = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.top = 0.0F;
                this.imageRectF.bottom = 0.0F;
            }

            this.imageRect = new Rect((int)this.imageRectF.left, (int)this.imageRectF.top, (int)(this.imageRectF.left + iWidth), (int)(this.imageRectF.top + iHeight));
            c.clipRect(this.imageRect);
            c.clipPath(this.cropPath);
            c.drawBitmap(this.sourceBitmap, null, this.imageRect, null);
            this.pathBounds = new RectF();
            this.cropPath.computeBounds(this.pathBounds, true);
            this.pathBounds.inset(-10.0F, -10.0F);
            int x = (int)this.pathBounds.left;
            int y = (int)this.pathBounds.top;
            int width = (int)this.pathBounds.right;
            int height = (int)this.pathBounds.bottom;
            x = x < this.imageRect.left?this.imageRect.left:x;
            y = y < this.imageRect.top?this.imageRect.top:y;
            width = width >= this.imageRect.right?this.imageRect.right:width;
            height = height >= this.imageRect.bottom?this.imageRect.bottom:height;
            this.pathBounds.set(x, y, width, height);
            fCutBit = Bitmap.createBitmap(cb, (int)this.pathBounds.left, (int)this.pathBounds.top, (int)this.pathBounds.width(), (int)this.pathBounds.height());
        }else {
            fCutBit = Bitmap.createBitmap(cb, this.imageRect.left, this.imageRect.top, this.imageRect.width(), this.imageRect.height());
        }

        return fCutBit;
    }

    /**
     * Renders like getViewSizeCroppedImage with the current cropPath, but cuts out the pathBounds
     * saved by the last getViewSizeCroppedImage call, so its result shares that size and offset;
     * pathBounds must already be set.
     */
    public Bitmap getViewSizeCroppedImageWithNoClipChange() {
        Bitmap cb = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_4444);
        Canvas c = new Canvas(cb);
        Bitmap fCutBit = null;
        if(this.sourceBitmap != null) {
            float bitmapRatio = (float)this.sourceBitmap.getWidth() / this.sourceBitmap.getHeight();
            float iHeight = this.getWidth() / bitmapRatio;
            float iWidth = this.getWidth();
            this.imageRectF.top = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.bottom = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.left = 0.0F;
            this.imageRectF.right = 0.0F;
            if(iHeight > this.getHeight()) {
                iHeight = this.getHeight();
                iWidth = this.getHeight() * bitmapRatio;
                this.imageRectF.left = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.right = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.top = 0.0F;
                this.imageRectF.bottom = 0.0F;
            }

            this.imageRect = new Rect((int)this.imageRectF.left, (int)this.imageRectF.top, (int)(this.imageRectF.left + iWidth), (int)(this.imageRectF.top + iHeight));
            c.clipRect(this.imageRect);
            c.clipPath(this.cropPath);
            c.drawBitmap(this.sourceBitmap, null, this.imageRect, null);
            fCutBit = Bitmap.createBitmap(cb, (int)this.pathBounds.left, (int)this.pathBounds.top, (int)this.pathBounds.width(), (int)this.pathBounds.height());
        }else {
            fCutBit = Bitmap.createBitmap(cb, this.imageRect.left, this.imageRect.top, this.imageRect.width(), this.imageRect.height());
        }

        return fCutBit;
    }

    /**
     * Renders the whole image with no path clip, then cuts out the saved pathBounds if there are
     * any, else the full imageRect. This gives the unmasked picture for the same frame as the last
     * cut.
     */
    public Bitmap getViewSizeImage() {
        this.destroyDrawingCache();
        Bitmap cb = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Config.ARGB_4444);
        Canvas c = new Canvas(cb);
        Bitmap fCutBit;
        if(this.sourceBitmap != null) {
            float bitmapRatio = (float)this.sourceBitmap.getWidth() / this.sourceBitmap.getHeight();
            float iHeight = this.getWidth() / bitmapRatio;
            float iWidth = this.getWidth();
            this.imageRectF.top = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.bottom = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.left = 0.0F;
            this.imageRectF.right = 0.0F;
            if(iHeight > this.getHeight()) {
                iHeight = this.getHeight();
                iWidth = this.getHeight() * bitmapRatio;
                this.imageRectF.left = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.right = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.top = 0.0F;
                this.imageRectF.bottom = 0.0F;
            }

            this.imageRect = new Rect((int)this.imageRectF.left, (int)this.imageRectF.top, (int)(this.imageRectF.left + iWidth), (int)(this.imageRectF.top + iHeight));
            c.clipRect(this.imageRect);
            c.drawBitmap(this.sourceBitmap, null, this.imageRect, null);
            if(this.pathBounds != null) {
                fCutBit = Bitmap.createBitmap(cb, (int)this.pathBounds.left, (int)this.pathBounds.top, (int)this.pathBounds.width(), (int)this.pathBounds.height());
            }else {
                fCutBit = Bitmap.createBitmap(cb, this.imageRect.left, this.imageRect.top, this.imageRect.width(), this.imageRect.height());
            }
        }else {
            fCutBit = Bitmap.createBitmap(cb, this.imageRect.left, this.imageRect.top, this.imageRect.width(), this.imageRect.height());
        }

        return fCutBit;
    }

    /**
     * Each frame recomputes imageRect with the same fit as setSourceBitmap and draws the bitmap.
     * In editable mode it then draws the freehand path and, while touching, the lens; in crop mode
     * it draws the oval and, during a drag, its handles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.sourceBitmap != null) {
            float bitmapRatio = (float)this.sourceBitmap.getWidth() / this.sourceBitmap.getHeight();
            float iHeight = this.getWidth() / bitmapRatio;
            float iWidth = this.getWidth();
            this.imageRectF.top = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.bottom = (this.getHeight() - iHeight) / 2.0F;
            this.imageRectF.left = 0.0F;
            this.imageRectF.right = 0.0F;
            if(iHeight > this.getHeight()) {
                iHeight = this.getHeight();
                iWidth = this.getHeight() * bitmapRatio;
                this.imageRectF.left = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.right = (this.getWidth() - iWidth) / 2.0F;
                this.imageRectF.top = 0.0F;
                this.imageRectF.bottom = 0.0F;
            }

            this.imageRect = new Rect((int)this.imageRectF.left, (int)this.imageRectF.top, (int)(this.imageRectF.left + iWidth), (int)(this.imageRectF.top + iHeight));
            canvas.drawBitmap(this.sourceBitmap, null, this.imageRect, null);
        }

        if(this.isEditable()) {
            if(this.cropPath != null) {
                canvas.drawPath(this.cropPath, this.pathPaint);
            }

            if(this.touchActive) {
                this.getExactTouchPoint();
                this.drawMagnifier(canvas);
            }
        }

        if(this.cropEnabled) {
            if(this.cropPath != null) {
                this.addCircleCrop();
                canvas.drawPath(this.cropPath, this.pathPaint);
            }

            // Handles appear only during a drag. Width handles sit at mid-height on the left and
            // right edges, height handles at mid-width on the top and bottom edges, and the move
            // icon sits at the centre in Move mode. The small added offsets nudge each handle
            // relative to its edge.
            if(this.dragMode == DragMode.Grow || this.dragMode == DragMode.Move) {
                int l = (int)(this.cropRect.left + 1.0F);
                int r = (int)(this.cropRect.right + 1.0F);
                int t = (int)(this.cropRect.top + 4.0F);
                int b = (int)(this.cropRect.bottom + 3.0F);
                int w = this.widthHandle.getIntrinsicWidth() / 2;
                int h = this.widthHandle.getIntrinsicHeight() / 2;
                int ww = this.heightHandle.getIntrinsicHeight() / 2;
                int hh = this.heightHandle.getIntrinsicWidth() / 2;
                int midX = (int)(this.cropRect.left + (this.cropRect.right - this.cropRect.left) / 2.0F);
                int midY = (int)(this.cropRect.top + (this.cropRect.bottom - this.cropRect.top) / 2.0F);
                if(this.dragMode == DragMode.Move) {
                    this.moveIcon.setBounds(midX - w, midY - h, midX + w, midY + h);
                    this.moveIcon.draw(canvas);
                }

                this.widthHandle.setBounds(l - w, midY - h, l + w, midY + h);
                this.widthHandle.draw(canvas);
                this.widthHandle.setBounds(r - w, midY - h, r + w, midY + h);
                this.widthHandle.draw(canvas);
                this.heightHandle.setBounds(midX - hh, t - ww, midX + hh, t + ww);
                this.heightHandle.draw(canvas);
                this.heightHandle.setBounds(midX - hh, b - ww, midX + hh, b + ww);
                this.heightHandle.draw(canvas);
            }
        }

        canvas.save();
        if(this.imageRect != null && this.imageRect.width() > 10) {
            canvas.clipRect(this.imageRect);
        }

        canvas.restore();
    }

    /**
     * Touch coordinates are truncated to ints. Freehand events reach the path builders only when
     * the view is editable and the touch is inside imageRect. Outside, touchActive drops to hide
     * the lens, and a lift there never reaches finishPath. Crop handling then runs for the same
     * event, and returning true keeps the move and up events of the gesture coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.touchX = (int)event.getX();
        this.touchY = (int)event.getY();
        if(!this.isEditable() || this.imageRect == null || !this.imageRect.contains(this.touchX, this.touchY)) {
            if (isEditable() && imageRect != null && !imageRect.contains(touchX, touchY)) {
                touchActive = false;
                invalidate();
            }
        } else if(this.isEditable()) {
            this.touchActive = true;
            // getAction is not masked, so pointer-down and pointer-up events from extra fingers
            // match no case.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.startPath(this.touchX, this.touchY);
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    this.finishPath(this.touchX, this.touchY);
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.extendPath(this.touchX, this.touchY);
                    this.invalidate();
            }

        }

        if(this.cropEnabled) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a fresh path at the touch; onDraw replaces it with the oval on the
                    // next frame.
                    this.cropPath.reset();
                    this.cropPath.moveTo(this.touchX, this.touchY);
                    this.downPoint.x = this.touchX;
                    this.downPoint.y = this.touchY;
                    // A touch-down on an edge starts Grow and one inside starts Move; elsewhere
                    // the mode from the previous gesture is kept, which is None after a completed
                    // lift.
                    int handle = this.getHandleAt(event.getX(), event.getY());
                    if(handle != 1) {
                        this.handleType = handle;
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        this.dragMode = handle == 32?DragMode.Move: DragMode.Grow;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.dragMode = DragMode.None;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(this.dragMode != DragMode.None) {
                        // Passes the delta since the previous move and then records the new
                        // position, so resizing follows the finger step by step.
                        this.resizeCrop(this.handleType, event.getX() - this.lastX, event.getY() - this.lastY);
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                    }
            }
        }

        this.invalidate();
        return true;
    }

    public void setMode(boolean isEditable) {
        this.editable = isEditable;
    }

    public void setOnActionListener(CutFaceView.OnCropListener listener) {
        this.actionListener = listener;
    }

    public void setOnCutTouchListener(CutFaceActivity cutLayout) {
    }

    /**
     * Stores the caller's Path object itself, so later freehand input and the close in confirmCrop
     * modify that same object.
     */
    public void setPath(Path path) {
        this.cropPath = path;
    }

    /**
     * Receives the view's own cropRect, cropPath and touchPoints rather than copies; they change
     * when the user draws or drags again.
     */
    public interface OnCropListener {
        void onCropConfirmed(RectF cropRect, Path path, List<Point> points);
    }

    /**
     * None after a lift, Move for a touch inside cropRect, Grow for a touch on an edge.
     */
    public static enum DragMode {
        None,
        Move,
        Grow
    }
}
