/*
 * An image view that draws an adjustable crop region (a HighlightView) over the image and lets the
 * user resize it by its markers or drag it with a finger. Each change to the view's image matrix,
 * whether from layout, zoom or pan, is passed on to the region's own matrix so the overlay stays
 * aligned with the image. onDraw paints the region after the image. setRegion creates the region
 * lazily, so it must run before touch handling or the region accessors, which use it without a
 * null check.
 */
package com.ixletra.to.pdf.trial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CropImageView extends ImageViewTouchBase {
    private static final String TAG = "CropImageView";

    private int mMode = 0;

    int mMotionEdge;

    Paint mPaint;

    float mLastX, mLastY;

    int height;

    float scale;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private HighlightView mCropRegion;

    ImageActivity mActivity;

    /**
     * A layout pass can change the image matrix, so the new matrix is copied into the region's
     * matrix. This only happens once a bitmap is shown and a region exists.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBitmapDisplayed.getBitmap() != null) {
            if (mCropRegion != null) {
                mCropRegion.mMatrix.set(getImageMatrix());
                mCropRegion.invalidate();
            }
        }
    }

    boolean mRegionVisible = true;

    /**
     * Installs the rotated bitmap with a reset base matrix, then reapplies the current region so
     * setup recomputes it against the new matrix and bounds. setRegion must have run before this,
     * because getRegionF reads the region.
     */
    public void rotate(RotateBitmap rb, boolean showRegion) {
        setImageRotateBitmapResetBase(rb, true);
        RectF region = getRegionF();
        setRegion(region, showRegion);
    }

    public void setActivity(ImageActivity activity) {
        mActivity = activity;
    }

    /**
     * The region is created on first use and reused afterwards. Each call passes the current image
     * matrix and the displayed bitmap's full bounds, from (0,0) to its width and height, as limits
     * for the rectangle.
     */
    public void setRegion(RectF region, boolean visible) {
        if (mCropRegion == null) {
            mCropRegion = new HighlightView(this);
        }
        int width = mBitmapDisplayed.getWidth();
        int height = mBitmapDisplayed.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        mCropRegion.setup(getImageMatrix(), imageRect, region);
        mRegionVisible = visible;
        invalidate();
    }

    public HighlightView getHighlightView() {
        return mCropRegion;
    }

    /**
     * The zoom overrides copy the whole new image matrix into the region, so the overlay scales
     * with the image.
     */
    @Override
    protected void zoomTo(float scale, float centerX, float centerY) {
        super.zoomTo(scale, centerX, centerY);
        if (mCropRegion != null) {
            mCropRegion.mMatrix.set(getImageMatrix());
            mCropRegion.invalidate();
        }
    }

    @Override
    protected void zoomIn() {
        super.zoomIn();
        if (mCropRegion != null) {
            mCropRegion.mMatrix.set(getImageMatrix());
            mCropRegion.invalidate();
        }
    }

    @Override
    protected void zoomOut() {
        super.zoomOut();
        if (mCropRegion != null) {
            mCropRegion.mMatrix.set(getImageMatrix());
            mCropRegion.invalidate();
        }
    }

    /**
     * Panning applies the same translation to the region's matrix instead of copying it. This
     * keeps the two matrices equal only if they matched before the pan.
     */
    @Override
    protected void postTranslate(float deltaX, float deltaY) {
        super.postTranslate(deltaX, deltaY);
        if (mCropRegion != null) {
            mCropRegion.mMatrix.postTranslate(deltaX, deltaY);
            mCropRegion.invalidate();
        }
    }

    /**
     * These accessors use mCropRegion without a null check, so setRegion must already have created
     * it.
     */
    public void setRegionVisibility(boolean show) {
        mCropRegion.setVisibility(show);
        mRegionVisible = show;
        invalidate();
    }

    public boolean isRegionAvailable() {
        return mCropRegion.isAvailable();
    }

    public void setRegionAvailability(boolean available) {
        mCropRegion.setAvailability(available);
        invalidate();
    }

    public Rect getRegion() {
        return mCropRegion.getCropRect();
    }

    public RectF getRegionF() {
        return mCropRegion.getCropRectF();
    }

    /**
     * The finger position and region corners are captured on ACTION_DOWN. Each drag step places
     * the box from this fixed origin instead of adding up int-rounded increments.
     */
    private Point cursorAtMouseDown = null;

    private Point startAtMouseDown = null;

    private Point endAtMouseDown = null;

    private boolean movingBox = false;

    /**
     * Handled actions that fall through return false, and any action not listed goes to the
     * superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cursorAtMouseDown = new Point((int) event.getX(), (int) event.getY());
                startAtMouseDown = new Point(mCropRegion.start);
                endAtMouseDown = new Point(mCropRegion.end);

                // Grab a resize marker under the finger, if any
                for (HighlightView.ResizeMarkers marker : HighlightView.ResizeMarkers.values()) {
                    // The first marker in enum order whose range covers the touch is selected, and
                    // the event is consumed.
                    if (marker.inRange(cursorAtMouseDown, startAtMouseDown, endAtMouseDown)) {
                        mCropRegion.selectedMarker = marker;
                        return true;
                    }
                }

                // Otherwise start dragging the whole box when touched inside it
                if (mCropRegion.selectedMarker == null
                        && isPointInBox(new Point((int) event.getX(), (int) event.getY()), mCropRegion.start, mCropRegion.end)) {
                    movingBox = true;
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (mCropRegion.selectedMarker != null) {
                    // Resizing passes the absolute finger position to growBy, which moves the
                    // selected marker.
                    mCropRegion.growBy((int) event.getX(), (int) event.getY());
                    mCropRegion.invalidate();
                    invalidate();
                    return true;
                }
                else {
                    if (movingBox && cursorAtMouseDown != null) {
                        // The new corners are the corners at touch-down shifted by the finger's
                        // total travel. For example, corners (10,20)-(110,220) and a move of
                        // +15,-5 give (25,15)-(125,215).
                        double diffX = event.getX() - cursorAtMouseDown.x;
                        double diffY = event.getY() - cursorAtMouseDown.y;
                        mCropRegion.moveBy((int) (startAtMouseDown.x + diffX), (int) (startAtMouseDown.y + diffY), (int) (endAtMouseDown.x + diffX),
                                (int) (endAtMouseDown.y + diffY));
                        mCropRegion.invalidate();
                        invalidate();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                // The view is redrawn only if a resize or drag was in progress. The marker is
                // cleared in every case so the next ACTION_DOWN starts with none selected.
                if (mCropRegion.selectedMarker != null || movingBox) {
                    mCropRegion.invalidate();
                    invalidate();
                }
                mCropRegion.selectedMarker = null;
                break;
            default:
                return super.onTouchEvent(event);
        }
        return false;

    }

    /**
     * The coordinates are sorted first, so the corners may be passed in any order. A point lying
     * on an edge counts as inside.
     */
    private boolean isPointInBox(Point pointToCheck, Point topLeft, Point bottomRight) {
        int xMin = topLeft.x < bottomRight.x ? topLeft.x : bottomRight.x;
        int xMax = topLeft.x > bottomRight.x ? topLeft.x : bottomRight.x;
        int yMin = topLeft.y < bottomRight.y ? topLeft.y : bottomRight.y;
        int yMax = topLeft.y > bottomRight.y ? topLeft.y : bottomRight.y;

        if (pointToCheck.x < xMin || pointToCheck.x > xMax)
            return false;
        if (pointToCheck.y < yMin || pointToCheck.y > yMax)
            return false;

        return true;
    }

    /**
     * Pans so the region's draw rectangle fits inside the view's bounds. Overflow on the left or
     * top takes priority over overflow on the right or bottom. For example, with view left 0 and
     * rect left -20, panDeltaX is 20.
     */
    private void ensureVisible(HighlightView hv) {
        Rect r = hv.mDrawRect;
        int panDeltaX1 = Math.max(0, getLeft() - r.left);
        int panDeltaX2 = Math.min(0, getRight() - r.right);
        int panDeltaY1 = Math.max(0, getTop() - r.top);
        int panDeltaY2 = Math.min(0, getBottom() - r.bottom);
        int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
        int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;
        if (panDeltaX != 0 || panDeltaY != 0) {
            panBy(panDeltaX, panDeltaY);
        }
    }

    /**
     * Targets the scale at which the region fills 60% of the view along its tighter axis, never
     * going below 1. For example, a 1000 by 800 view, a 200 by 400 region and scale 1 give z1 3
     * and z2 1.2, so zoom is 1.2. The change of 0.2/1.2, about 17%, exceeds 10%, so the view
     * zooms.
     */
    private void centerBasedOnHighlightView(HighlightView hv) {
        Rect drawRect = hv.mDrawRect;

        float width = drawRect.width();
        float height = drawRect.height();

        float thisWidth = getWidth();
        float thisHeight = getHeight();

        float z1 = thisWidth / width * 0.6F;
        float z2 = thisHeight / height * 0.6F;

        float zoom = Math.min(z1, z2);
        zoom = zoom * this.getScale();
        zoom = Math.max(1F, zoom);

        if ((Math.abs(zoom - getScale()) / zoom) > .1) {
            float[] coordinates = new float[] {
                    hv.mCropRect.centerX(),
                    hv.mCropRect.centerY()
            };
            // Maps the crop rectangle's centre from image to view coordinates, which zoomTo uses
            // as its focus point.
            getImageMatrix().mapPoints(coordinates);
            zoomTo(zoom, coordinates[0], coordinates[1], 300F);
        }

        // Runs whether or not a zoom happened, so the region always ends up on screen.
        ensureVisible(hv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the region overlay appears on top of it.
        super.onDraw(canvas);
        if (mCropRegion != null) {
            mCropRegion.onDraw(canvas);
        }
    }
}
