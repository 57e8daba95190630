/*
 * Adds panning to the zoomable base view: a finger move shifts the user's matrix, and then center
 * pulls the page back inside the view.
 */
package com.ixletra.to.pdf.trial;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page viewer's image view: a zoomed page is panned by the finger, and kept against the view's
 * edges.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public ImageViewTouch(Context context) {
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves the image by the given distance, then back as far as needed to leave no empty band at
	 * an edge (and centred where it is smaller than the view).
	 */
	public void postTranslateCenter(float dx, float dy) {
		postTranslate(dx, dy);
		// center also applies the matrix, so no separate setImageMatrix is needed after the move.
		center(true, true);
	}
}
