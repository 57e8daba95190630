/*
 * Shows one bitmap through an image matrix made of two parts. The base matrix turns the bitmap and
 * fits it, centred, into the view, and is recomputed on every layout; the supplementary matrix
 * holds the user's zoom and pan. Every change rebuilds their product into the display matrix and
 * applies it. A bitmap set before the view has a size waits in a runnable until onLayout, and a
 * replaced bitmap goes to the Recycler, which decides whether to recycle it.
 */
package com.ixletra.to.pdf.trial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a RotateBitmap fitted into the view and lets it be zoomed and panned.
 * The base matrix turns the bitmap and fits it into the view; the supplementary matrix holds the
 * user's zoom and pan on top of it. A scale of 1 means "fitted", and zooming stays between 1 and
 * mMaxZoom.
 */
public class ImageViewTouchBase extends ImageView {

	/**
	 * Receives each bitmap that the view stops showing, so its owner can recycle it.
	 */
	public interface Recycler {
		void recycle(Bitmap b);
	}

	/**
	 * Each zoomIn or zoomOut step multiplies or divides by 1.25: two steps in from 1 reach 1.5625.
	 */
	private static final float SCALE_RATE = 1.25F;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused to avoid allocating; getImageViewMatrix returns this shared instance, so callers must
	 * not keep it across changes.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null, 0);

	float mMaxZoom;

	private Recycler mRecycler;

	// Set when a bitmap arrives before the view has a size; run by onLayout.
	private Runnable mOnLayoutRunnable;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setRecycler(Recycler r) {
		mRecycler = r;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cleared before it runs, because it calls setImageRotateBitmapResetBase again, which now
		// finds a width and must not be queued once more.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		}
		// A new size refits the base matrix, while the user's zoom and pan in the supplementary
		// matrix are kept.
		if (mBitmapDisplayed.getBitmap() != null) {
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
			mMaxZoom = maxZoom();
		}
	}

	/**
	 * Back zooms a zoomed image out to the fitted size; it returns false when there was nothing
	 * to undo.
	 */
	public boolean onBackKeyPressed() {
		if (getScale() > 1F) {
			zoomTo(1F);
			return true;
		}
		return false;
	}

	private void setImageBitmap(Bitmap bitmap, int rotation) {
		// The view is given the new bitmap first, so it no longer draws the old one when that one
		// may be recycled.
		super.setImageBitmap(bitmap);
		Bitmap old = mBitmapDisplayed.getBitmap();
		mBitmapDisplayed.setBitmap(bitmap);
		mBitmapDisplayed.setRotation(rotation);
		// Setting the same bitmap again does not hand it to the recycler.
		if (old != null && old != bitmap && mRecycler != null) {
			mRecycler.recycle(old);
		}
	}

	/**
	 * Shows the bitmap fitted into the view. With resetSupp the zoom and pan go back to the fitted
	 * view, otherwise they are kept. Before the view has a size this waits for onLayout.
	 */
	public void setImageRotateBitmapResetBase(final RotateBitmap bitmap, final boolean resetSupp) {
		// Before the first layout the width is 0; only the latest such call waits, replacing any
		// earlier pending one.
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageRotateBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}

		if (bitmap.getBitmap() != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
			setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
		} else {
			mBaseMatrix.reset();
			setImageBitmap(null, 0);
		}

		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		mMaxZoom = maxZoom();
	}

	/**
	 * Drops the shown bitmap (handing it to the recycler) and any zoom and pan.
	 */
	public void clear() {
		mOnLayoutRunnable = null;
		setImageBitmap(null, 0);
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		setImageMatrix(getImageViewMatrix());
		mMaxZoom = maxZoom();
	}

	/**
	 * Centres the image on the axes where it is smaller than the view, and elsewhere moves it so
	 * that no empty band shows at an edge.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		if (mBitmapDisplayed.getBitmap() == null) {
			return;
		}

		// The bitmap's bounds are mapped through the full matrix to get where the image lies in
		// view coordinates.
		RectF rect = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(),
				mBitmapDisplayed.getBitmap().getHeight());
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			// In an 800-high view, a 600-high image with its top at 50 moves by (800 - 600) / 2 -
			// 50 = 50, to top 100; a 1200-high image with its top at 30 moves up by 30.
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	// Turns the bitmap and fits it into the view, centred.
	private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// In a 480 by 800 view, a 960 by 1280 bitmap gets min(0.5, 0.625) = 0.5, becomes 480 by
		// 640 and sits 80 from the top.
		float scale = Math.min(viewWidth / w, viewHeight / h);

		matrix.reset();
		// The steps apply in order: the turn first, then the scale, then the centring shift.
		matrix.postConcat(bitmap.getRotateMatrix());
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	// The base matrix followed by the user's zoom and pan.
	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * Four times the scale that shows the bitmap pixel for pixel, and at least three times the
	 * fitted size.
	 */
	private float maxZoom() {
		if (mBitmapDisplayed.getBitmap() == null) {
			return 1F;
		}
		// A 2400-wide bitmap in a 480-wide view gives 5 and a limit of 20; a bitmap no bigger than
		// the view gets the floor of 3.
		float fw = (float) mBitmapDisplayed.getWidth() / getWidth();
		float fh = (float) mBitmapDisplayed.getHeight() / getHeight();
		return Math.max(Math.max(fw, fh) * 4F, 3F);
	}

	protected float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// The supplementary matrix holds only scale and translation, so its X scale is the zoom, 1
		// meaning fitted.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms about the given view point to the given scale, at most mMaxZoom.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		if (mBitmapDisplayed.getBitmap() == null) {
			return;
		}
		// Capped only from above; zoomOut keeps the scale at 1 or more.
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		}

		// Scales by the ratio to the current zoom, about the given point, so that point stays in
		// place before centring.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		// Store the scale itself, so that repeated steps in and out come back to exactly 1.
		mSuppMatrix.getValues(mMatrixValues);
		mMatrixValues[Matrix.MSCALE_X] = scale;
		mMatrixValues[Matrix.MSCALE_Y] = scale;
		mSuppMatrix.setValues(mMatrixValues);
		setImageMatrix(getImageViewMatrix());
		// Centring afterwards keeps a zoomed-out image inside the view despite the chosen centre
		// point.
		center(true, true);
	}

	/**
	 * Zooms step by step over durationMs milliseconds, one step each time the view's message
	 * queue comes round.
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY,
			final float durationMs) {
		// Linear in time: going from 1 to 3 over 300 ms aims at 2 after 150 ms, and the last step,
		// clamped to durationMs, lands exactly on the target.
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();

		post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				float target = oldScale + (incrementPerMs * currentMs);
				zoomTo(target, centerX, centerY);

				if (currentMs < durationMs) {
					// Each step posts the next one until the duration has passed.
					post(this);
				}
			}
		});
	}

	protected void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
	}

	/**
	 * Brings the given view point to the centre and zooms about it.
	 */
	protected void zoomToPoint(float scale, float pointX, float pointY) {
		float cx = getWidth() / 2F;
		float cy = getHeight() / 2F;

		// The pan is not clamped; the zoom that follows centres the image in the end.
		panBy(cx - pointX, cy - pointY);
		zoomTo(scale, cx, cy);
	}

	protected void zoomIn() {
		if (mBitmapDisplayed.getBitmap() == null || getScale() >= mMaxZoom) {
			return;
		}
		zoomTo(Math.min(getScale() * SCALE_RATE, mMaxZoom), getWidth() / 2F, getHeight() / 2F);
	}

	protected void zoomOut() {
		if (mBitmapDisplayed.getBitmap() == null || getScale() <= 1F) {
			return;
		}
		// Dividing is clamped at 1, so zooming out never goes below the fitted size.
		zoomTo(Math.max(getScale() / SCALE_RATE, 1F), getWidth() / 2F, getHeight() / 2F);
	}

	protected void postTranslate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
	}

	protected void panBy(float dx, float dy) {
		// Unlike ImageViewTouch.postTranslateCenter, the image is not pulled back inside the view
		// here.
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
}
