/*
 * Pairs a bitmap with a display rotation and reports the size and transform for drawing it turned.
 * Rotation is reduced modulo 360 whenever it is set. The width, height and matrix getters all read
 * the same bitmap and rotation, so they stay consistent after either setter.
 */
package com.ixletra.to.pdf.trial;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap together with the rotation, in degrees clockwise, that it is shown with. Width and
 * height are those of the bitmap as shown, so a quarter turn swaps them.
 */
public class RotateBitmap {
	private Bitmap mBitmap;
	private int mRotation;

	public RotateBitmap(Bitmap bitmap, int rotation) {
		mBitmap = bitmap;
		// Java's remainder keeps the sign, so -90 stays -90 and 450 becomes 90.
		mRotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public int getRotation() {
		return mRotation;
	}

	public void setRotation(int rotation) {
		mRotation = rotation % 360;
	}

	/**
	 * Turns the bitmap about its centre and moves it so that the turned picture starts at (0, 0).
	 */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (mRotation != 0) {
			// The bitmap's own size centres it on the origin before the turn, while the shown size
			// places it afterwards: a 100x50 bitmap at 90 degrees moves by (-50, -25), turns, then
			// moves by (25, 50), filling a 50x100 area.
			matrix.preTranslate(-mBitmap.getWidth() / 2F, -mBitmap.getHeight() / 2F);
			matrix.postRotate(mRotation);
			matrix.postTranslate(getWidth() / 2F, getHeight() / 2F);
		}
		return matrix;
	}

	/**
	 * True for odd multiples of 90, negative ones included: 270/90 = 3 and -90/90 = -1, both odd.
	 * Angles between quarter turns, such as 45, count as unturned.
	 */
	private boolean isOrientationChanged() {
		return (mRotation / 90) % 2 != 0;
	}

	public int getWidth() {
		if (mBitmap == null) {
			return 0;
		}
		return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
	}

	public int getHeight() {
		if (mBitmap == null) {
			return 0;
		}
		return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
	}

	/**
	 * After this the getters report 0 by 0, but getRotateMatrix still reads the bitmap when the
	 * rotation is not zero.
	 */
	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
