/*
 * Runs one background thread that waits for the latest request and loads its pages. setPosition,
 * cancelCurrent and stop are called from another thread and replace or drop the request under the
 * object's lock. Requests are not queued: a newer one overwrites the fields. A serial compared
 * before each load and again on delivery makes stale work stop and stale bitmaps get recycled.
 * Bitmaps reach the callback only through the request's GetterHandler, so imageLoaded and
 * completed run on that handler's thread.
 */
package com.ixletra.to.pdf.trial;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Loads page images on a thread of its own. A request names a position, the pages and a callback:
 * for each offset of the callback's load order that falls inside the pages, the thumbnail and then
 * the full image that the callback wants are loaded and handed, through the handler, to
 * imageLoaded on the handler's thread; completed follows the last one. A new request, or
 * cancelCurrent, drops whatever the previous one has not delivered yet.
 */
public class ImageGetter {

	private final Thread mGetterThread;

	// Each request gets the next serial; loads and deliveries of an older serial are dropped.
	private int mRequestSerial;

	// The request waiting for the thread, if any.
	private boolean mHasRequest;
	private int mPosition;
	private ImageGetterCallback mCallback;
	private ArrayList<Image> mPages;
	private GetterHandler mHandler;

	private boolean mDone;

	/**
	 * The pages are read from their own files (see Image), so the resolver is not kept.
	 */
	public ImageGetter(ContentResolver cr) {
		mGetterThread = new Thread(new ImageGetterRunnable());
		mGetterThread.setName("ImageGetter");
		mGetterThread.start();
	}

	private class ImageGetterRunnable implements Runnable {
		public void run() {
			while (true) {
				// The request is copied into locals under the lock, so load works on one
				// consistent request even while setPosition replaces the fields.
				final int serial;
				final int position;
				final ImageGetterCallback cb;
				final ArrayList<Image> pages;
				final GetterHandler handler;
				synchronized (ImageGetter.this) {
					// The loop re-checks after every wake-up; an interrupt ends the thread.
					while (!mDone && !mHasRequest) {
						try {
							ImageGetter.this.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (mDone) {
						return;
					}
					// Cleared here, so the next pass waits unless a newer request has arrived
					// meanwhile.
					mHasRequest = false;
					serial = mRequestSerial;
					position = mPosition;
					cb = mCallback;
					pages = mPages;
					handler = mHandler;
				}
				load(serial, position, cb, pages, handler);
			}
		}
	}

	private void load(final int serial, final int position, final ImageGetterCallback cb,
			ArrayList<Image> pages, GetterHandler handler) {
		for (int offset : cb.loadOrder()) {
			// Offsets falling outside the pages are skipped: at position 0 with load order {0, 1,
			// -1}, offset -1 is dropped.
			int index = position + offset;
			if (index < 0 || index >= pages.size()) {
				continue;
			}
			Image image = pages.get(index);

			if (cb.wantsThumbnail(position, offset)) {
				// Checked before each decode, so a replaced request stops at its next image
				// instead of finishing the whole order.
				if (!isCurrent(serial)) {
					return;
				}
				Bitmap b = image.thumbBitmap();
				deliver(serial, position, offset, new RotateBitmap(b, image.getDegreesRotated()),
						true, cb, handler);
			}

			if (cb.wantsFullImage(position, offset)) {
				if (!isCurrent(serial)) {
					return;
				}
				int size = cb.fullImageSizeToUse(position, offset);
				Bitmap b = image.fullSizeBitmap(size, size * size * 4);
				deliver(serial, position, offset, new RotateBitmap(b, image.getDegreesRotated()),
						false, cb, handler);
			}
		}

		handler.postDelayedGetterCallback(new Runnable() {
			public void run() {
				// completed is delivered only while the request is still current, after all of its
				// images, since the handler runs its messages in order.
				if (isCurrent(serial)) {
					cb.completed();
				}
			}
		}, 0);
	}

	private void deliver(final int serial, final int position, final int offset,
			final RotateBitmap bitmap, final boolean isThumb, final ImageGetterCallback cb,
			GetterHandler handler) {
		handler.postDelayedGetterCallback(new Runnable() {
			public void run() {
				if (isCurrent(serial)) {
					cb.imageLoaded(position, offset, bitmap, isThumb);
				} else {
					// A stale bitmap reaches no callback, so it is recycled here on the handler's
					// thread.
					bitmap.recycle();
				}
			}
		}, 0);
	}

	private synchronized boolean isCurrent(int serial) {
		return serial == mRequestSerial;
	}

	/**
	 * Starts loading around position, in place of any earlier request.
	 */
	public synchronized void setPosition(int position, ImageGetterCallback cb,
			ArrayList<Image> pages, GetterHandler handler) {
		// The new serial makes a load in progress stop at its next check and its pending
		// deliveries recycle their bitmaps.
		mRequestSerial++;
		mPosition = position;
		mCallback = cb;
		mPages = pages;
		mHandler = handler;
		mHasRequest = true;
		notifyAll();
	}

	/**
	 * Drops the current request: nothing more of it is loaded or delivered.
	 */
	public synchronized void cancelCurrent() {
		// The thread is not woken here: mHasRequest is false, so it goes on waiting once its
		// current load stops.
		mRequestSerial++;
		mHasRequest = false;
		mCallback = null;
		mPages = null;
		mHandler = null;
	}

	/**
	 * Ends the thread, after the image it may be loading.
	 */
	public void stop() {
		synchronized (this) {
			mRequestSerial++;
			mHasRequest = false;
			mDone = true;
			notifyAll();
		}
		try {
			// Blocks the caller until the image being decoded is finished and the thread has
			// returned.
			mGetterThread.join();
		} catch (InterruptedException e) {
			// The thread ends by itself once it sees mDone.
		}
	}
}
