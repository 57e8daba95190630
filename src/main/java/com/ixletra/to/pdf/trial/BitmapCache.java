/*
 * Keeps a fixed number of page bitmaps by position in a small array, newest first. put adds at the
 * front and lets the last slot fall off, while getBitmap and hasBitmap search by position. recycle
 * is called by image views as their Recycler, and it recycles only bitmaps the cache no longer
 * holds. Every public method locks the cache, so loader and UI threads can share it.
 */
package com.ixletra.to.pdf.trial;

import android.graphics.Bitmap;

/**
 * Keeps the bitmaps of a few pages, by position. The oldest entry makes room for a new one. As the
 * recycler of the image views, it recycles a dropped bitmap unless it still holds it.
 */
public class BitmapCache implements ImageViewTouchBase.Recycler {

	private static class Entry {
		int mPos;
		Bitmap mBitmap;

		Entry(int pos, Bitmap bitmap) {
			mPos = pos;
			mBitmap = bitmap;
		}
	}

	private final Entry[] mCache;

	public BitmapCache(int size) {
		mCache = new Entry[size];
	}

	private Entry findEntry(int pos) {
		for (Entry e : mCache) {
			if (e != null && e.mPos == pos) {
				return e;
			}
		}
		return null;
	}

	public synchronized Bitmap getBitmap(int pos) {
		Entry e = findEntry(pos);
		return e == null ? null : e.mBitmap;
	}

	public synchronized boolean hasBitmap(int pos) {
		return findEntry(pos) != null;
	}

	/**
	 * Replaces the bitmap kept for pos, or drops the oldest entry to keep it. A dropped bitmap is
	 * not recycled here: a view may still show it, and hands it back through recycle.
	 */
	public synchronized void put(int pos, Bitmap bitmap) {
		Entry e = findEntry(pos);
		if (e != null) {
			e.mBitmap = bitmap;
			return;
		}
		// The size must be at least 1, or the copy and the store below throw. The copy shifts
		// every entry one slot back so the oldest falls off: with size 3 holding 7, 6, 5, putting
		// 8 leaves 8, 7, 6.
		int last = mCache.length - 1;
		System.arraycopy(mCache, 0, mCache, 1, last);
		mCache[0] = new Entry(pos, bitmap);
	}

	/**
	 * Empties the cache and recycles every bitmap it kept.
	 */
	public synchronized void clear() {
		for (int i = 0; i < mCache.length; i++) {
			if (mCache[i] != null && mCache[i].mBitmap != null) {
				mCache[i].mBitmap.recycle();
			}
			mCache[i] = null;
		}
	}

	public synchronized void recycle(Bitmap b) {
		for (Entry e : mCache) {
			// Identity comparison: only this very bitmap object counts as held, so a view's bitmap
			// that was already replaced in the cache gets recycled.
			if (e != null && e.mBitmap == b) {
				return;
			}
		}
		b.recycle();
	}
}
