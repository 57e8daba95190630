/*
 * Lets the requester choose, for each offset, whether a thumbnail or a full image is loaded and at
 * what size. Results arrive in loadOrder order, the thumbnail before the full image, and completed
 * comes last.
 */
package com.ixletra.to.pdf.trial;

/**
 * What an ImageGetter request loads and where the loaded images go. pos is the requested position
 * and offset the place of a page relative to it, as listed by loadOrder.
 */
public interface ImageGetterCallback {
	boolean wantsThumbnail(int pos, int offset);

	boolean wantsFullImage(int pos, int offset);

	int fullImageSizeToUse(int pos, int offset);

	int[] loadOrder();

	void imageLoaded(int pos, int offset, RotateBitmap bitmap, boolean isThumb);

	void completed();
}
