/*
 * Shows a document's page images one at a time in a swipeable, zoomable slideshow. onStart reads
 * the page rows from the intent's content URI into mPages, sorted by page number, and asks the
 * ImageGetter to load the current page. Loaded bitmaps come back through a callback that is posted
 * through mHandler and swapped into one of two slideshow views with a slide animation. Buttons,
 * flings and double taps change the page or the zoom and then refresh the page index and button
 * states. onStop stops the getter, clears the pages, cache and views and unregisters the storage
 * receivers, so mPages is set only between onStart and onStop.
 */
package com.ixletra.to.pdf.trial;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.broadcastreceiver.ExternalStorageStateReceiver;
import com.ixletra.to.pdf.trial.broadcastreceiver.InternalStorageStateReceiver;
import com.ixletra.to.pdf.trial.util.DocUtil;

import java.util.ArrayList;

public class ViewImageActivity extends Activity implements View.OnClickListener{

	/**
	 * Page rows in ascending page_number order; mCurrentPosition indexes into this list.
	 */
	ArrayList<Image> mPages;	
	Uri mPagesUri;	
	private final int MENU_UPLOAD = 1;
	private final int MENU_SHARE = 2;
	/**
	 * Two views take turns showing the page. A new page goes into the hidden view, which slides in
	 * while the other slides out. mSlideShowImageCurrent is the index of the view on screen.
	 */
	private final ImageViewTouchBase[] mSlideShowImageViews = new ImageViewTouchBase[2];
	private int mSlideShowImageCurrent = 0;
	private BitmapCache mCache;
	private ImageGetter mGetter;
	private ImageViewTouch mImageView;
	private ImageButton mNextImageView;
	private ImageButton mPrevImageView;
	private ImageButton mZoomInBtn;
	private ImageButton mZoomOutBtn;
	private TextView mPageIndex;
	private Animation mSlideShowInAnimation[];
	private Animation mSlideShowOutAnimation[];
	GestureDetector mGestureDetector;
	final GetterHandler mHandler = new GetterHandler();
	/**
	 * Zero-based index of the shown page, starting from the "CURRENT_POSITION" extra; the
	 * on-screen page index shows it plus one.
	 */
	int mCurrentPosition = 0;
	boolean mPaused = true;
	/**
	 * Hides the page index. It is posted 3000 ms after onStart and after each touch release, and
	 * removed on each touch down, so the index stays visible while a finger is down.
	 */
	public Runnable mDismissPageIndex = new Runnable() {
		public void run() {
			mPageIndex.setVisibility(View.INVISIBLE);
		}
	};
	ExternalStorageStateReceiver mExStorageReceiver = new ExternalStorageStateReceiver(this);
	InternalStorageStateReceiver mInStorageReceiver = new InternalStorageStateReceiver();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_layout); 
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        
        final Intent intent = getIntent();
        mPagesUri = intent.getData();
        mImageView = (ImageViewTouch) findViewById(R.id.image);
        mCurrentPosition = intent.getIntExtra("CURRENT_POSITION",0);			
		mCache = new BitmapCache(3); 

		// The main view and both slideshow views share this one cache as their recycler.
		mImageView.setRecycler(mCache);

		makeGetter();
		// Index 0 holds the left-slide animations, used when moving to a later page; index 1 holds
		// the right-slide animations, used when moving back.
		mSlideShowInAnimation = new Animation[] {
				makeInAnimation(R.anim.slide_left_in),
				makeInAnimation(R.anim.slide_right_in)
		};
		mSlideShowOutAnimation = new Animation[] {
				makeOutAnimation(R.anim.slide_left_out),
				makeOutAnimation(R.anim.slide_right_out)
		};
		
		mSlideShowImageViews[0] = (ImageViewTouchBase) findViewById(R.id.image1_slideShow);
		mSlideShowImageViews[1] = (ImageViewTouchBase) findViewById(R.id.image2_slideShow);
		
		final int len = mSlideShowImageViews.length;
		// Both views start hidden; the first loaded thumbnail makes one of them visible.
		for (int i = 0; i < len; i++) {
			mSlideShowImageViews[i].setVisibility(View.INVISIBLE);
			mSlideShowImageViews[i].setRecycler(mCache);
		}
		
		View imageControlView = findViewById(R.id.rootLayout);
		setupPageIndex(imageControlView);
		setupOnScreenControls(imageControlView,mImageView);
	
    }  
    
    /**
     * Offsets relative to the requested position, used by setImage: the page itself, then the next
     * page, then the previous one.
     */
    private static final int sOrderAdjacents[] = new int[] {
		0, 1, -1
	};
    
    
    // position increments / decrements 
    private void loadNextImage(final int position, long which, boolean force) {

		// Because loadOrder is sOrderSlideshow, only the requested page (offset 0) is loaded, as
		// both a thumbnail and a full image.
		ImageGetterCallback cb = new ImageGetterCallback() {
			public boolean wantsThumbnail(int pos, int offset) {
				return true;
			}

			public boolean wantsFullImage(int pos, int offset) {
				return true;
			}
			
			public int fullImageSizeToUse(int pos, int offset) {
				return 800;
			}

			public int[] loadOrder() {
				 return sOrderSlideshow;
			}

			public void imageLoaded(final int pos, int offset, final RotateBitmap bitmap, final boolean isThumb) {
				
				mHandler.postDelayedGetterCallback( new Runnable() {
					public void run() {

						// position is the page this request was made for. A bitmap for any other
						// page is recycled instead of shown.
						if ( pos != position) {
							// Stale image, no longer wanted
							bitmap.recycle();
						}
						else {
						
						 	// Only a thumbnail triggers the view swap and animation. A full image
						 	// is put into the view already on screen, replacing the thumbnail
						 	// there.
						 	if (! isThumb) {
						 		mSlideShowImageViews[mSlideShowImageCurrent].setImageRotateBitmapResetBase(bitmap, true);
						 	}
						 	else {
						 		final ImageViewTouchBase oldView = mSlideShowImageViews[mSlideShowImageCurrent];
						 		mSlideShowImageCurrent++;
						 		if (mSlideShowImageCurrent == mSlideShowImageViews.length) {
						 			mSlideShowImageCurrent = 0;
						 		}
						 		final ImageViewTouchBase newView = mSlideShowImageViews[mSlideShowImageCurrent];
						 		newView.setVisibility(View.VISIBLE);
						 		newView.setImageRotateBitmapResetBase(bitmap, true);
						 		newView.bringToFront();
					        
						 		// mCurrentPosition still holds the old page here. Going from page
						 		// 2 to 3, 2 <= 3 gives index 0 (slide left); going from 3 to 2
						 		// gives index 1 (slide right).
						 		final int index = mCurrentPosition <= position ? 0 : 1;
						 		final Animation aIn = mSlideShowInAnimation[index];
						 		newView.startAnimation(aIn);
						 		newView.setVisibility(View.VISIBLE);
						 		final Animation aOut = mSlideShowOutAnimation[index];
						 		oldView.setVisibility(View.INVISIBLE);
						 		oldView.startAnimation(aOut);
								
						 		// Must come after the direction check above, which compares
						 		// against the old position.
						 		mCurrentPosition = position;
						 		showOnScreenControls();
						 		updateZoomButtonsEnabled();
						 	}
						}
					}
				}, 0);
			}
			
			public void completed() {}
		};
		
		// mGetter is null after onStop, so a request made then is dropped.
		if (mGetter != null) {
			mGetter.setPosition( position, cb,mPages, mHandler);
		}
	}   
    
    /**
     * Only offset 0, the requested page itself.
     */
    private static final int sOrderSlideshow[] = new int[] {
		0
	};
	
	private void makeGetter() {
		mGetter = new ImageGetter(getContentResolver());
	}
	
	private Animation makeInAnimation(int id) {
		return AnimationUtils.loadAnimation(this, id);
	}
	
	private Animation makeOutAnimation(int id) {
		return AnimationUtils.loadAnimation(this, id);
	}
	
	/**
	 * There is no wrap-around. With 5 pages at position 4, delta +1 gives 5, which is not below 5,
	 * so nothing happens. mCurrentPosition changes only once the thumbnail arrives, so repeated
	 * taps before then request the same page.
	 */
	private void moveNextOrPrevious(int delta) {
		final int next = mCurrentPosition + delta;
		if ((0 <= next) && (next < mPages.size())) {
			final int newCurrent = next % mPages.size();
			loadNextImage(newCurrent, 0, false);
		}		
	}
	   
	private void setupOnScreenControls(View ctrlView, View sourceOfVisibility) {
	
		mNextImageView = (ImageButton) ctrlView.findViewById(R.id.next_image);
		mPrevImageView = (ImageButton) ctrlView.findViewById(R.id.previous_image);
		
		mNextImageView.setOnClickListener(this);
		mPrevImageView.setOnClickListener(this);		

		mZoomInBtn = (ImageButton) ctrlView.findViewById(R.id.btn_zoomin);
		mZoomOutBtn = (ImageButton) ctrlView.findViewById(R.id.btn_zoomout);

		mZoomInBtn.setOnClickListener(this);
		mZoomOutBtn.setOnClickListener(this);
		
		setupOnTouchListeners(ctrlView);
	}
		
	private void setupOnTouchListeners(View rootView) {	
		mGestureDetector = new GestureDetector(this, new MyGestureListener() );
		// Returns false so the buttons still handle their own clicks.
		final View.OnTouchListener blockTouches =new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) { return false; }
		};
		// Shows the page index while touched, hides it again a while after release,
		// and passes the touch on to the gesture detector.
		final View.OnTouchListener rootTouch =new View.OnTouchListener() {		
			// Consumes every event on the slideshow container and feeds it to the gesture
			// detector.
			public boolean onTouch(View v, MotionEvent event) {
				
				blockTouches.onTouch(v, event);
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					mPageIndex.setVisibility(View.VISIBLE);
					
					mHandler.removeCallbacks(mDismissPageIndex);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.postDelayed(mDismissPageIndex, 3000);
				}

				mGestureDetector.onTouchEvent(event);
				return true;
			}
		};
		
		mNextImageView.setOnTouchListener(blockTouches);
		mPrevImageView.setOnTouchListener(blockTouches);
		
		View slideShowControlView = rootView.findViewById(R.id.slideShowContainer);
		slideShowControlView.setOnTouchListener(rootTouch);		
	}
	
	private void setupPageIndex( View rootView) {

		mPageIndex = (TextView) rootView.findViewById(R.id.page_index);
		// Shows only the page number. After the first load, updatePageIndex replaces it with
		// "n/total".
		mPageIndex.setText(Integer.toString(mCurrentPosition + 1));
	}
	      
    private void showOnScreenControls() {
    	
    	updatePageIndex();
    	updateNextPrevControls();  	  	
		updateZoomButtonsEnabled();  	 	
	}
    
    private void updateNextPrevControls() {
    	
    	// With 3 pages, position 0 disables previous and position 2 disables next. With one page,
    	// or with none (size - 1 is -1), both are disabled.
    	final boolean displayPrev = mCurrentPosition > 0;
		final boolean displayNext = mCurrentPosition < mPages.size() - 1;
		    
		mPrevImageView.setEnabled(displayPrev);
		mNextImageView.setEnabled(displayNext);
		
		if (displayPrev) {
			mPrevImageView.setImageResource(R.drawable.btn_previous_image);
		}
		else {
			mPrevImageView.setImageResource(R.drawable.previous_image_disabled);
		}
		
		if (displayNext) {
			mNextImageView.setImageResource(R.drawable.btn_next_image);
		}
		else {
			mNextImageView.setImageResource(R.drawable.next_image_disabled);
		}
    
    }
    
    /**
     * Checks the slideshow view on screen: zoom in stays enabled while the scale is below
     * mMaxZoom, and zoom out while the scale is above 1.0.
     */
    private void updateZoomButtonsEnabled() {
    	ImageViewTouchBase img = mSlideShowImageViews[mSlideShowImageCurrent];
    	final boolean canZoomIn = img.getScale() < img.mMaxZoom;       
		final int zoomInIcon = (canZoomIn ? R.drawable.btn_zoom_in : R.drawable.zoom_in_disabled);
		    
		mZoomInBtn.setEnabled(canZoomIn);
		mZoomInBtn.setImageResource(zoomInIcon);
		    
		final boolean canZoomOut = img.getScale() > 1.0F;       
		final int zoomOutIcon = (canZoomOut ? R.drawable.btn_zoom_out : R.drawable.zoom_out_disabled);
		    
		mZoomOutBtn.setEnabled(canZoomOut);
		mZoomOutBtn.setImageResource(zoomOutIcon);
    }
    
    private void updatePageIndex() {
    	
    	// Position 0 of 12 pages gives "1/12".
    	final StringBuilder sb = new StringBuilder(String.valueOf(mCurrentPosition+1)).append("/").
    	append(mPages.size());
    	mPageIndex.setText(sb.toString());    	
    }
    
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override 
    	public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) 
    	{ 
    		// The cast needs the slideshow views in the layout to be ImageViewTouch, which
    		// provides postTranslateCenter.
    		ImageViewTouch imageView = (ImageViewTouch) mSlideShowImageViews[mSlideShowImageCurrent];
    		final float scale = imageView.getScale();
    		// Panning happens only when zoomed in; at scale 1 a scroll is consumed but does
    		// nothing.
    		if ( scale > 1F ) {
    			// Translate the image
    			imageView.postTranslateCenter(-distanceX, -distanceY);
    		}
    		return true; 
    	}

    	@Override
        public boolean onSingleTapUp(MotionEvent ev) {
    		
            return true;
        }

		@Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {	
		
			return true;
		}

    	@Override
    	public boolean onDoubleTap(MotionEvent e) {
    		ImageViewTouchBase imageView = mSlideShowImageViews[mSlideShowImageCurrent];
			float scale = imageView.getScale();
			// Toggles the zoom. Scale 1 goes to 3x around the tapped point, 3 goes back to 1, and
			// exactly 2 goes to 3.
			if ( scale > 2F ) {
				imageView.zoomTo(1f);
			} else {
				imageView.zoomToPoint(3f, e.getX(), e.getY());
			}
			updateZoomButtonsEnabled();
			
			return true; 
    	}

    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    	{
    		// A fling changes page only at exactly scale 1, so a zoomed view ignores it. A
    		// positive velocityX (fling to the right) goes back one page; any other velocity goes
    		// forward.
    		if (mSlideShowImageViews[mSlideShowImageCurrent].getScale() == 1F) {
    		
    			int delta = 1;
    			if (velocityX > 0F) {
    				delta = -1;
    			}
    			moveNextOrPrevious(delta);
    		}

    		return super.onFling(e1, e2, velocityX, velocityY);
    	}

    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Runs the internal-storage check with a 2 MiB (2097152 bytes) threshold before the flag
    	// is read. When storage is low, returning false shows no menu.
    	DocUtil.checkLowInternalStorage(2097152L);
    	if (DocApplication.isLowInternalStorage()) {
    		return false;
    	}
    	
    	menu.add(0, MENU_SHARE, 0, R.string.page_view_share).setIcon(R.drawable.ic_menu_share);
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK: {
    		// Only the first, non-repeated press is given to the shown view. If the view returns
    		// true the key is consumed; otherwise default handling runs, which for back finishes
    		// the activity.
    		if (event.getRepeatCount() == 0) {
    			ImageViewTouchBase imageViewTouchBase = mSlideShowImageViews[mSlideShowImageCurrent];
    			if(imageViewTouchBase.onBackKeyPressed()) {
    				return true;
    			}
    		}
    		break;
    	}
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	final Image pageImage = mPages.get(mCurrentPosition);
        final String pathImage = pageImage.path(); 
    	if (item.getItemId() == MENU_SHARE) {
    		final Uri uri = Uri.parse("file://"+ pathImage);
    		Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent = Intent.createChooser(intent, getString(R.string.share_img));
            startActivity(intent);
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
	
	@Override
    protected void onResume() {
    
    	/**
		 * Check if external and internal storage is available 
		 * if not show an error dialog
		 */
    	if(!(DocUtil.hasStorage(false))){
    		DocUtil.showStorageErrorAndFinish(ViewImageActivity.this);
    	}
    	DocUtil.checkLowExternalStorageAndFinish(ViewImageActivity.this);
    	DocUtil.checkLowInternalStorageAndFinish(ViewImageActivity.this);
    	super.onResume();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	ContentResolver cr = getContentResolver();
	    final String[] PAGES_IMG_PROJ = {
				"_id",
				"page_number",
				"_data",
				"thum_path"
		};
	    
	    
	    // Results are sorted by page number, and the indexes read below match the order of
	    // PAGES_IMG_PROJ: 0 _id, 1 page_number, 2 _data, 3 thum_path.
	    Cursor cursor = cr.query(mPagesUri, PAGES_IMG_PROJ, null, null, "page_number ASC");
	    final int numberOfItems = cursor.getCount();
	    mPages = new ArrayList<Image>(numberOfItems);
	    // Called before any Image is built from the rows.
	    Image.setDefault(getResources());
	    while(cursor.moveToNext()) {
	    	int pagenum = cursor.getInt(1);
	    	String data = cursor.getString(2);
	    	String thumdata = cursor.getString(3);
	    	long imgid = cursor.getLong(0);
	    	Image pageimage = new Image(pagenum, data,thumdata, imgid);
	    	mPages.add(pageimage);
	    	
	    }
	    cursor.close();
    	
	    mPaused = false;
		
		// onStop sets the getter to null, so it is rebuilt here when the activity is started
		// again.
		if(mGetter == null) {
			makeGetter();
		}
		
		final View slideShowContainer = findViewById(R.id.slideShowContainer);
		final View imageViewContainer = findViewById(R.id.image_view_container);
		// Pages display in the slideshow container. The single-image container is hidden and its
		// view cleared.
		slideShowContainer.setVisibility(View.VISIBLE);
		imageViewContainer.setVisibility(View.GONE);
		mImageView.clear();
		slideShowContainer.getRootView().requestLayout();		
		
		// A document with no pages has nothing to load: the getter skips a position past the end.
		final int position = mPages.isEmpty() ? 0 : mCurrentPosition % mPages.size();
		loadNextImage(position, 0, false );
		
		mHandler.postDelayed(mDismissPageIndex,3000);
		
		// Registered here and unregistered in onStop, so each start is matched by one stop.
		registerReceiver(mExStorageReceiver, mExStorageReceiver.getIntentFilter());
		registerReceiver(mInStorageReceiver, mInStorageReceiver.getIntentFilter());
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	mPaused = true;   	
    	
    	// The result is set only when a getter was still present.
    	if ( mGetter != null ) {
			mGetter.cancelCurrent();
			mGetter.stop();
			mGetter = null;	
			setResult(RESULT_OK);
		}
    	
		// Drops posted loader callbacks so none runs after the pages and views are cleared below.
		mHandler.removeAllGetterCallbacks();
				
		mPages.clear();
		mPages = null;
		mImageView.clear();
		mCache.clear();
		
		final int len = mSlideShowImageViews.length;
		for (int i = 0; i < len; i++) {
			mSlideShowImageViews[i].clear();		
		}
		
		unregisterReceiver(mExStorageReceiver);
		unregisterReceiver(mInStorageReceiver);
    }
    
    /**
     * Shows the cached bitmap for position at once in mImageView, then asks the getter for the
     * current, next and previous pages. Thumbnails are requested only for pages not already
     * cached, and the full image only for offset 0.
     */
    void setImage( int position ) 
	{
		mCurrentPosition = position;

		Bitmap b = mCache.getBitmap(position);
		if (b != null) {
			final RotateBitmap bitmap = new RotateBitmap(b, 0);
			mImageView.setImageRotateBitmapResetBase(bitmap, true);
			updateZoomButtonsEnabled();
		}

		ImageGetterCallback cb = new ImageGetterCallback() {
			public boolean wantsThumbnail(int pos, int offset) {
				return !mCache.hasBitmap( pos + offset );
			}

			public boolean wantsFullImage(int pos, int offset) {
				return ( offset == 0 );
			}
			
			public int fullImageSizeToUse(int pos, int offset) {
				return 800;
			}

			public int[] loadOrder() {
				 return sOrderAdjacents;
			}

			public void imageLoaded(final int pos, int offset, final RotateBitmap bitmap, final boolean isThumb) {
				// Unlike loadNextImage, this compares against mCurrentPosition, which is set at
				// the start of setImage.
				if ( pos != mCurrentPosition) {
					// Stale image, no longer wanted
					bitmap.recycle();
					return;
				}
				if ( isThumb ) {
					// Cached under the absolute page: position 4 with offset 1 is stored as 5.
					mCache.put( pos + offset, bitmap.getBitmap() );
				}
				// Only the requested page itself is put into the view; neighbours only fill the
				// cache.
				if ( offset == 0) {
					mImageView.setImageRotateBitmapResetBase( bitmap, isThumb);
					updateZoomButtonsEnabled();
				}
			}

			public void completed() {}
		};
	
		if (mGetter != null) {
			mGetter.setPosition( position, cb,mPages, mHandler);
		}
		
		showOnScreenControls();
	}

	@Override
	public void onClick(final View v) {
		// Next and previous move one page; the zoom buttons act on the slideshow view on screen
		// and then refresh the enabled states.
		switch (v.getId()) {
		
			case R.id.next_image: {
				moveNextOrPrevious(1);
				break;
			}
			case R.id.previous_image: {
				moveNextOrPrevious(-1);
				break;
			}
			case R.id.btn_zoomin: {
				mSlideShowImageViews[mSlideShowImageCurrent].zoomIn();
				updateZoomButtonsEnabled();
				break;
			}
			case R.id.btn_zoomout: {
				mSlideShowImageViews[mSlideShowImageCurrent].zoomOut();
				updateZoomButtonsEnabled();
				break;
			}
		}
	}
}
