/*
 * Holds one page's number, id, and the paths to its full image and its thumbnail. Bitmaps are
 * decoded afresh through DocUtil on each call. When decoding gives null, an immutable RGB_565 copy
 * of the shared default thumbnail is returned, so setDefault must have run before that happens.
 */
package com.ixletra.to.pdf.trial;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixletra.to.pdf.trial.util.DocUtil;

/**
 * A document page image, referenced by its data path and thumbnail path.
 * Falls back to a default bitmap when a path cannot be decoded.
 */
public class Image {
	String mThumb;
	String mData;
	int mPageNumber;
	long mId;
	Bitmap mBitmap;

	public static Bitmap mDefaultImage;
	public static void setDefault(Resources resources) {
		mDefaultImage = BitmapFactory.decodeResource(resources,
				R.drawable.default_page_thumb);
	}

	public Image(int pageNo, String dataPath, String thumbPath, long id) {
		super();
		this.mPageNumber = pageNo;
		this.mData = dataPath;
		this.mThumb = thumbPath;
		this.mId = id;
	}

	public int getDegreesRotated() {
		// Always reports no rotation.
		return 0;
	}

	/**
	 * Both limits are passed straight to DocUtil.makeBitmap for the full-size image path.
	 */
	public Bitmap fullSizeBitmap(int minSideLength, int maxNumOfPixels){
		Bitmap b = DocUtil.makeBitmap(mData, minSideLength, maxNumOfPixels);
		if (b == null) {
			b = mDefaultImage.copy(Bitmap.Config.RGB_565, false);
		}
		return b;
	}

	public Bitmap thumbBitmap()  {
		Bitmap bitmap = DocUtil.makeBitmap(mThumb);
		if (bitmap == null) {
			bitmap = mDefaultImage.copy(Bitmap.Config.RGB_565, false);
		}
		return bitmap;
	}

	public long id() {
		return mId;
	}

	public String path() {
		return mData;
	}
}
