/*
 * Keeps a selection rectangle in two forms: mCropRect in image coordinates, and the start and end
 * corner points in screen coordinates, linked by the matrix given to setup. setup must run first,
 * because it copies the matrix and derives mDrawRect and both corners. moveBy and growBy change
 * the screen corners and map them back through the inverse matrix into mCropRect. They then
 * recompute mDrawRect and ask the host view to redraw. onDraw strokes the rectangle between the
 * corners plus one small square per ResizeMarkers side; each side can hit-test a touch and move
 * its edge to it.
 */
package com.ixletra.to.pdf.trial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Bounding box marking a selected region of the screen, with resize markers
 * on its four sides.
 */

public class HighlightView {
	@SuppressWarnings("unused")
	private static final String TAG = "MyHighlightView";
	View mContext; // View displaying the HighlightView.

	/**
	 * mCropRect holds the rectangle in image coordinates, mDrawRect is that
	 * rectangle mapped through mMatrix for drawing.
	 */
	Matrix mMatrix;
	/**
	 * Copied from the image rectangle in setup.
	 */
	private RectF mImageRect;
	/**
	 * Half the side of a marker square; a touch counts as a hit within twice this distance on both
	 * axes.
	 */
	private static final int MARKER_DIMENSION = 10;
	private boolean  movingBox = false;

	/**
	 * The two corner points may be in either order, so each method first picks the smaller or
	 * larger coordinate, or the midpoint. Example for NORTH.inRange: start (0,0) and end (100,50)
	 * give a marker centre of (50,0); a touch at (60,15) is within 20 on both axes, so it returns
	 * true.
	 */
	enum ResizeMarkers {

		NORTH {
			@Override
			public boolean inRange(Point touchPoint, Point start, Point end) {
				int x = (start.x > end.x) ? (end.x + (start.x - end.x) / 2)
						: start.x + (end.x - start.x) / 2;
				int y = (start.y > end.y) ? end.y : start.y;

				if (Math.abs(touchPoint.y - y) <= MARKER_DIMENSION * 2
						&& Math.abs(touchPoint.x - x) <= MARKER_DIMENSION * 2) {
					return true;
				}
				return false;
			}

			@Override
			public void adjustPoints(Point touchPoint, Point start, Point end) {
				// Moves whichever point has the smaller y, which is the top edge; when both y
				// values are equal, end moves.
				if (start.y < end.y)
					start.y = touchPoint.y;
				else
					end.y = touchPoint.y;
			}

			@Override
			int[] getCoordinates(Point p1, Point p2) {
				int x1 = (p1.x > p2.x) ? (p2.x + (p1.x - p2.x) / 2) : p1.x
						+ (p2.x - p1.x) / 2;
				// The returned array holds left, top, right and bottom: a 20-pixel square centred
				// on the middle of the top edge.
				int coordinates[] = { x1 - MARKER_DIMENSION,
						(p1.y > p2.y) ? p2.y - MARKER_DIMENSION : p1.y
								- MARKER_DIMENSION, x1 + MARKER_DIMENSION,
						(p1.y > p2.y) ? p2.y + MARKER_DIMENSION : p1.y
								+ MARKER_DIMENSION };
				return coordinates;
			}
		},

		SOUTH {
			@Override
			public boolean inRange(Point touchPoint, Point start, Point end) {
				int x = (start.x > end.x) ? (end.x + (start.x - end.x) / 2)
						: start.x + (end.x - start.x) / 2;
				// SOUTH measures against the larger y, the bottom edge.
				int y = (start.y > end.y) ? start.y : end.y;

				if (Math.abs(touchPoint.y - y) <= MARKER_DIMENSION * 2
						&& Math.abs(touchPoint.x - x) <= MARKER_DIMENSION * 2) {
					return true;
				}
				return false;
			}

			@Override
			public void adjustPoints(Point touchPoint, Point start, Point end) {
				if (start.y > end.y)
					start.y = touchPoint.y;
				else
					end.y = touchPoint.y;
			}

			@Override
			int[] getCoordinates(Point p1, Point p2) {
				int x1 = (p1.x > p2.x) ? (p2.x + (p1.x - p2.x) / 2) : p1.x
						+ (p2.x - p1.x) / 2;
				int coordinates[] = { x1 - MARKER_DIMENSION,
						(p1.y > p2.y) ? p1.y - MARKER_DIMENSION : p2.y
								- MARKER_DIMENSION, x1 + MARKER_DIMENSION,
						(p1.y > p2.y) ? p1.y + MARKER_DIMENSION : p2.y
								+ MARKER_DIMENSION };
				return coordinates;
			}
		},

		WEST {
			@Override
			boolean inRange(Point touchPoint, Point start, Point end) {
				int y = (start.y > end.y) ? (end.y + (start.y - end.y) / 2)
						: start.y + (end.y - start.y) / 2;
				int x = (start.x > end.x) ? end.x : start.x;
				if (Math.abs(touchPoint.x - x) <= MARKER_DIMENSION * 2
						&& Math.abs(touchPoint.y - y) <= MARKER_DIMENSION * 2) {
					return true;
				}
				return false;
			}

			@Override
			void adjustPoints(Point touchPoint, Point start, Point end) {
				if (start.x < end.x)
					start.x = touchPoint.x;
				else
					end.x = touchPoint.x;
			}

			@Override
			int[] getCoordinates(Point p1, Point p2) {
				int y = (p1.y > p2.y) ? (p2.y + (p1.y - p2.y) / 2) : p1.y + (p2.y - p1.y) / 2;
				int coordinates[] = { (p1.x > p2.x) ? p1.x - MARKER_DIMENSION : p2.x - MARKER_DIMENSION,
						y - MARKER_DIMENSION,
						(p1.x > p2.x) ? p1.x + MARKER_DIMENSION : p2.x + MARKER_DIMENSION,
						y + MARKER_DIMENSION };
				return coordinates;
			}
		},

		EAST {
			@Override
			boolean inRange(Point touchPoint, Point start, Point end) {
				int y = (start.y > end.y) ? (end.y + (start.y - end.y) / 2)
						: start.y + (end.y - start.y) / 2;
				// EAST measures against the larger x, the right edge.
				int x = (start.x > end.x) ? start.x : end.x;
				if (Math.abs(touchPoint.x - x) <= MARKER_DIMENSION * 2
						&& Math.abs(touchPoint.y - y) <= MARKER_DIMENSION * 2) {
					return true;
				}
				return false;
			}

			@Override
			void adjustPoints(Point touchPoint, Point start, Point end) {
				// Moves whichever point has the larger x; when both x values are equal, end moves.
				if (start.x > end.x)
					start.x = touchPoint.x;
				else
					end.x = touchPoint.x;
			}

			@Override
			int[] getCoordinates(Point p1, Point p2) {
				int y = (p1.y > p2.y) ? (p2.y + (p1.y - p2.y) / 2) : p1.y + (p2.y - p1.y) / 2;
				int coordinates[] = { (p1.x < p2.x) ? p1.x - MARKER_DIMENSION : p2.x - MARKER_DIMENSION,
						y - MARKER_DIMENSION,
						(p1.x < p2.x) ? p1.x + MARKER_DIMENSION : p2.x + MARKER_DIMENSION,
						y + MARKER_DIMENSION };
				return coordinates;
			}
		};

		abstract boolean inRange(Point touchPoint, Point start, Point end);

		abstract void adjustPoints(Point touchPoint, Point start, Point end);

		abstract int[] getCoordinates(Point p1, Point p2);
	}

	// painter for the non-cropping region
	private final Paint mFocusPaint = new Paint();

	// painter for the outer rectangle
	@SuppressWarnings("unused")
	private final Paint mOutlinePaint = new Paint();

	/**
	 * A green 4-pixel stroke used for both the box and its markers.
	 */
	private Paint mPaint = new Paint();

	// drawable to be drawn for height resizing
	private Drawable mResizeDrawableHeight;

	// drawable to be drawn for width resizing
	private Drawable mResizeDrawableWidth;

	// store painted rectangle
	Rect mDrawRect;

	// selected rectangle in image coordinates
	RectF mCropRect;

	/**
	 * setAvailability sets this and mVisible together, while setVisibility changes only mVisible.
	 */
	private boolean mAvailable = true;

	private boolean mVisible = true;

	/**
	 * Screen-space corners, not kept in any order; they are what onDraw draws.
	 */
	Point start = null;

	Point end = null;

	/**
	 * Must be set by the caller before growBy, which dereferences it.
	 */
	ResizeMarkers selectedMarker = null;

	public HighlightView(View ctx) {
		mContext = ctx;
	}

	public void setAvailability(boolean availability) {
		mAvailable = availability;
		mVisible = availability;
	}

	public void setVisibility(boolean visibility) {
		mVisible = visibility;
	}

	public boolean isAvailable() {
		return mAvailable;
	}

	// get DrawRect
	private Rect computeLayout() {
		// Works on a copy, because mapRect changes its argument in place and mCropRect must stay
		// in image coordinates.
		RectF r = new RectF(mCropRect.left, mCropRect.top, mCropRect.right,
				mCropRect.bottom);
		mMatrix.mapRect(r);
		// Values are rounded to the nearest pixel, so 10.5 becomes 11.
		return new Rect(Math.round(r.left), Math.round(r.top),
				Math.round(r.right), Math.round(r.bottom));
	}

	public void invalidate() {
		mDrawRect = computeLayout();
	}

	/**
	 * Values are truncated, not rounded, so 10.9 becomes 10.
	 */
	public Rect getCropRect() {
		return new Rect((int) mCropRect.left, (int) mCropRect.top,
				(int) mCropRect.right, (int) mCropRect.bottom);
	}

	public void setup(Matrix m, Rect imageRect, RectF cropRect) {
		mMatrix = new Matrix(m);
		// Stored by reference, so moveBy and growBy write their results into the caller's RectF.
		mCropRect = cropRect;
		mImageRect = new RectF(imageRect);
		mDrawRect = computeLayout();

		// The corners start at the mapped rectangle's top-left and bottom-right.
		start = new Point(mDrawRect.left, mDrawRect.top);
		end = new Point(mDrawRect.right, mDrawRect.bottom);

		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4F);

		mFocusPaint.setARGB(125, 50, 50, 50);
		mOutlinePaint.setStrokeWidth(3F);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setAntiAlias(true);
	}

	/**
	 * Returns the live object, not a copy.
	 */
	public RectF getCropRectF() {
		return mCropRect;
	}

	void handleMotion(float mode, float edge) {
	}

	/**
	 * Despite the name, the four values are absolute corners, not offsets. mCropRect is set from
	 * the same points that start and end hold, mapped back into image coordinates.
	 */
	void moveBy(int x1, int y1, int x2, int y2) {
		start.x = x1;
		start.y = y1;
		end.x = x2;
		end.y = y2;
		RectF r = new RectF(start.x, start.y, end.x, end.y);
		mCropRect.set(toImage(r));
		mDrawRect = computeLayout();
		mContext.invalidate();
	}

	/**
	 * The touch point is truncated to int. selectedMarker must be set before this is called.
	 */
	void growBy(float x, float y) {
		Point touchPoint = new Point((int) x, (int) y);
		selectedMarker.adjustPoints(touchPoint, start, end);
		RectF r = new RectF(start.x, start.y, end.x, end.y);
		mCropRect.set(toImage(r));
		mDrawRect = computeLayout();
		mContext.invalidate();
	}

	/** Maps a rectangle of screen points through the inverse of mMatrix into image coordinates. */
	private RectF toImage(RectF r) {
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		// mapRect rewrites r in place, and that same object is returned.
		inverse.mapRect(r);
		return r;
	}

	protected void onDraw(Canvas canvas) {
		if(mVisible){
			// The box is drawn from start and end rather than from mDrawRect.
			canvas.drawRect(start.x, start.y, end.x, end.y, mPaint);
			for (ResizeMarkers marker : ResizeMarkers.values()) {
				int[] coordinates = marker.getCoordinates(start, end);
				canvas.drawRect(coordinates[0], coordinates[1], coordinates[2],
						coordinates[3], mPaint);

			}
		}
	}
}
