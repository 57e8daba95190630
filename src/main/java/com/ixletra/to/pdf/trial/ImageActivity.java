/*
 * Copies a picked, shared or captured image into a working JPEG, shows a reduced preview with a
 * crop rectangle, and lets the user turn it, toggle the crop and then crop and contrast-adjust it
 * with ImageProcessor. Loading and processing run on worker threads that never touch views; they
 * post codes to mHandler, which updates the view, progress dialogs and navigation on the thread
 * that created the activity. The loader must fill mJpgPath, mThumb, mImageWidth, mImageHeight and
 * mRotation before LOAD_FINISH, because LOAD_FINISH builds mRotateBitmap, which the turn buttons
 * and processing use. Rotation is never applied to pixels here; it is written as the EXIF
 * orientation of the working file before the URI is handed on.
 */
package com.ixletra.to.pdf.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valririx.docscanner.ExifInterface;
import com.valririx.docscanner.imageprocessing.ImageProcessor;
import com.ixletra.to.pdf.trial.util.DocUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageActivity - used for editing images captured or imported. Allows to crop
 * the images and apply different transformations (enhace, rotate...)
 * 
 */
public class ImageActivity extends Activity implements View.OnClickListener {

	private static final int SELECT_ENHANCE_MODE_DIALOG = 900;

	private static final String TAG = "ImageActivity";
	private static final String URI_FILE = "file";
	private static final String URI_CONTENT = "content";

	/**
	 * Index picked in the enhance-mode dialog minus one, so the dialog shows it back as mEnhance +
	 * 1.
	 */
	private int mEnhance = 0;
	private RotateBitmap mRotateBitmap;
	/**
	 * Rotation in degrees, kept in 0..359 in steps of 90; it comes from the file's EXIF and is
	 * then changed by the turn buttons.
	 */
	private int mRotation = 0;
	/**
	 * Full-size pixel dimensions of the working file; they are floats so that thumbnail-to-image
	 * scaling divides in floating point.
	 */
	private float mImageWidth;
	private float mImageHeight;
	/**
	 * Preview width over full width, for example 480 / 1920 = 0.25; it is float division because
	 * mImageWidth is a float.
	 */
	private float mScale = 1f;
	/**
	 * Starts as the intent data or EXTRA_STREAM and is replaced by a file URI of the working copy
	 * once it is copied. Processing reads and writes mUri.getPath(), so it must be a file URI by
	 * then.
	 */
	private Uri mUri;
	public boolean mSaving;
	private CropImageView mImageView;
	/**
	 * Bytes read per step by the copy loops in ImgLoader.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

	private Bitmap mThumb;

	/**
	 * Dialog ids and handler message codes share this number space; FILE_LOAD_ERROR serves as
	 * both.
	 */
	private static final int BACKGROUND_PROGRESS_DIALOG = 800;
	protected static final int FILE_LOAD_ERROR = 1000;
	protected static final int LOAD_FINISH = 1001;
	protected static final int LOAD_ERROR = 1002;
	protected static final int FIND_BOUND = 1003;
	protected static final int PROCESS_START = 1009;
	protected static final int PROCESS_FINISH = 1008;
	protected static final int PROGRESS_STEP_CHANGED = 1007;
	protected static final int PROCESS_END = 1010;
	protected static final int PROGRESS_CHANGED = 1011;
	protected static final int PROCESS_IMAGE_DIALOG = 1012;
	protected static final int STEP_CHANGED = 1013;

	/**
	 * Step keys compared with the text ImageProcessor passes to onStepChanged, to pick the
	 * progress dialog title.
	 */
	private static final String ENHANCING_IMAGE_STEP = "enhance";

	private static final String CROPPING_IMAGE_STEP = "crop";

	boolean fromCamera;

	/**
	 * Path of the working JPEG that is previewed, processed and tagged with EXIF; for camera input
	 * it is the camera file itself.
	 */
	private String mJpgPath;

	private ProgressBar mProgressBar;

	private TextView mProcessStepText;

	private ProgressDialog mProgressDialog;

	private SharedPreferences mPreferences;

	private static final int MENU_ENHANCE_MODE = 1;

	private static final int MENU_GET_FULL_VERSION = 4;

	private static final int MENU_TEL_FRIEND = 2;

	private static final int MENU_RATE_THIS_APP = 3;

	private View mEditPanel;

	/**
	 * Bound to the looper of the thread that builds the activity, so every case runs there.
	 * dispatchMessage is overridden, so the handled codes skip handleMessage and only unknown
	 * codes reach the default handling.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FINISH:
				// First assignment of mRotateBitmap; it pairs the preview with the EXIF rotation
				// so it shows upright.
				mRotateBitmap = new RotateBitmap(mThumb, mRotation);
				mImageView.setImageRotateBitmapResetBase(mRotateBitmap, true);
				break;
			case FILE_LOAD_ERROR:
				// arg1 is a string resource id and obj an optional exception message, appended as
				// a "Cause:" line before the fatal dialog ends the activity.
				dismissDialog(BACKGROUND_PROGRESS_DIALOG);
				String cause = "";
				if (msg.obj != null) {
					cause = "\nCause:" + msg.obj.toString();
				}
				String dMessage = getString(msg.arg1) + cause;
				DocUtil.showFatalErrorAndFinish(ImageActivity.this,
						getString(R.string.error_title), dMessage);
				break;
			case FIND_BOUND:
				// obj is a RectF in preview pixels. The loading dialog is dismissed here rather
				// than on LOAD_FINISH, so it stays up until the first crop region exists.
				RectF rect = (RectF) msg.obj;
				mImageView.setRegion(rect, true);
				dismissDialog(BACKGROUND_PROGRESS_DIALOG);
				break;

			case PROGRESS_STEP_CHANGED:
				mProcessStepText.setText(msg.arg1);
				mProgressBar.setProgress(0);
				break;
			case PROCESS_FINISH:
				// Reuses the same RotateBitmap with the current preview and rotation and turns the
				// crop region off. Hiding the edit panel also hides the options menu through
				// onPrepareOptionsMenu.
				mRotateBitmap.setBitmap(mThumb);
				mRotateBitmap.setRotation(mRotation);
				mImageView.setImageRotateBitmapResetBase(mRotateBitmap, false);
				mImageView.setRegionAvailability(false);
				mImageView.center(true, true);
				mEditPanel.setVisibility(View.INVISIBLE);
				mProgressBar.setProgress(0);
				break;
			case PROCESS_START:
				// Showing this dialog creates mProgressDialog through onCreateDialog. The worker
				// posts this code before any progress, so the queue handles it before
				// PROGRESS_CHANGED or STEP_CHANGED use the dialog.
				showDialog(PROCESS_IMAGE_DIALOG);
				break;
			case PROCESS_END:
				Thread cleaner = new Thread() {

					@Override
					public void run() {
						mImageView.clear();
						mImageView.setImageBitmap(null);
						mRotateBitmap.getBitmap().recycle();
						mThumb.recycle();
						mRotateBitmap.recycle();
					}
				};

				// Arrives after saveImage has finished, so the orientation tag is written into the
				// file as processed. A failure is only logged and navigation still goes ahead.
				dismissDialog(PROCESS_IMAGE_DIALOG);
				try {
					// set EXIF Orientation
					ExifInterface exif = new ExifInterface(mJpgPath);
					int orientation = DocUtil.getOrientation(mRotation);
					exif.setAttribute("Orientation",
							String.valueOf(orientation));
					exif.saveAttributes();
					Log.e(TAG, "exif-orientation saved :" + mRotation);
				} catch (IOException e) {
					Log.e(TAG, "exif-orientation set failed!");
					e.printStackTrace();
				}
				// ADD_PAGE returns the URI to the caller as its result. ADD_DOC opens
				// DocumentActivity with the same action. A share opens it with ADD_DOC, the "sent"
				// flag and SINGLE_TOP. The activity finishes in every case.
				String action = getIntent().getAction();
				if ("com.ixletra.to.pdf.trial.ADD_PAGE".equals(action)) {
					Intent intent = new Intent();
					intent.setData(mUri);
					setResult(RESULT_OK, intent);
					ImageActivity.this.finish();
				}
				if ("com.ixletra.to.pdf.trial.ADD_DOC".equals(action)) {
					Intent intent = new Intent(action, mUri,
							ImageActivity.this, DocumentActivity.class);
					ImageActivity.this.startActivity(intent);
				} else if (Intent.ACTION_SEND.equals(action)) {
					Intent intent = new Intent("com.ixletra.to.pdf.trial.ADD_DOC", mUri,
							ImageActivity.this, DocumentActivity.class);
					intent.putExtra("sent", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					ImageActivity.this.startActivity(intent);
				}
				ImageActivity.this.finish();
				break;

			case PROGRESS_CHANGED:
				// arg1 is the percentage passed to onProgress.
				mProgressDialog.setProgress(msg.arg1);
				break;
			case STEP_CHANGED:
				// Unknown or null step keys fall through to the default title.
				String message = (String) msg.obj;
				String step;
				if (CROPPING_IMAGE_STEP.equals(message)) {
					step = getString(R.string.cropping_image_step_text);
				} else if (ENHANCING_IMAGE_STEP.equals(message)) {
					step = getString(R.string.enhaning_image_step_text);
				} else {
					step = getString(R.string.default_orepation_image_step_text);
				}
				mProgressDialog.setTitle(step);

				break;
			default:
				super.dispatchMessage(msg);
				break;
			}

		}
	};

	/**
	 * Forwards ImageProcessor callbacks to mHandler, so the progress dialog is changed only on the
	 * handler's thread.
	 */
	private ImageProcessor.ProcessListener mProcessListener = new ImageProcessor.ProcessListener() {

		public void onProgress(int pourcent) {
			Message msg = mHandler.obtainMessage(PROGRESS_CHANGED, pourcent, 0);
			mHandler.sendMessage(msg);
		}

		public void onStepChanged(String message) {
			Message newMessage = mHandler.obtainMessage(STEP_CHANGED, 0, 0,
					message);
			mHandler.sendMessage(newMessage);
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String action = intent.getAction();
		setContentView(R.layout.image_scan_layout);
		// A false result means the working directory could not be prepared, and the storage error
		// is shown before the activity finishes.
		if (DocUtil.initDir() == false) {
			DocUtil.showStorageErrorAndFinish(this);
		}
		mUri = intent.getData();
		Log.e(TAG, "onCreate(): mUri = " + mUri);
		Log.e(TAG, "onCreate(): action = " + action);
		Log.e(TAG, "onCreate(): mUri = " + mUri);
		// Shares carry the image in EXTRA_STREAM instead of the intent data.
		if (mUri == null) {
			mUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		}

		// A missing or blank URI ends the activity before any view or loader is set up.
		if (mUri == null || "".equals(mUri.toString().trim())) {
			Log.e(TAG, "no file found, finish.");
			ImageActivity.this.finish();
		} else {
			Log.d(TAG, "Uri type :" + intent.getType());
			// Initialize member variables.
			mImageView = (CropImageView) findViewById(R.id.image_scan_view);
			mImageView.setActivity(this);
			// Shown before the loader starts; it is dismissed on FIND_BOUND or FILE_LOAD_ERROR.
			showDialog(BACKGROUND_PROGRESS_DIALOG);

			// check if Image is captured from camera or not
			fromCamera = intent.getBooleanExtra("camera", false);

			// preprocess the image from the uri to a temporary file
			new ImgLoader().start();

			// All buttons are routed to onClick(View), which switches on the view id.
			mEditPanel = findViewById(R.id.barnav_scan_image);
			findViewById(R.id.btn_back_image).setOnClickListener(this);
			findViewById(R.id.btn_bound_image).setOnClickListener(this);
			findViewById(R.id.btn_trun_right_image).setOnClickListener(this);
			findViewById(R.id.btn_turn_left_image).setOnClickListener(this);
			findViewById(R.id.btn_process_image).setOnClickListener(this);
			findViewById(R.id.image_scan_finish_btn).setOnClickListener(this);
		}
	}

	private class SimpleImgLoader extends Thread {
		public void run() {
			String scheme = mUri.getScheme();
			if (URI_FILE.equals(scheme)) {
				if (fromCamera) {
					mJpgPath = mUri.getPath();
				} else {
					mJpgPath = DocUtil.createNamebyTime(".jpg");
					byte[] b = new byte[10240];
					File file = new File(mJpgPath);

					FileOutputStream fos;
					try {
						File source = new File(mUri.getPath());
						if (isInAppDataDir(source)) {
							Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
									R.string.file_read_error, 0);
							mHandler.sendMessage(msg);
							return;
						}
						fos = new FileOutputStream(file);
						FileInputStream is = new FileInputStream(source);

						int n = is.read(b);
						if (n <= 0) {
							fos.flush();
							fos.close();
							is.close();

							mUri = Uri.fromFile(file);
						} else {
							fos.write(b, 1, n);
						}

					} catch (IOException e) {
						Log.e(TAG, "Image IO Exception", e);
						Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
								R.string.file_read_error, 0, e.getMessage());
						mHandler.sendMessage(msg);
					}
				}
			}
			ContentResolver resolver = getContentResolver();
			// Get the type of the uri
			if (URI_CONTENT.equals(scheme)) {

				String uriDataPath;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = resolver.query(mUri, filePathColumn, null,
						null, null);
				cursor.moveToFirst();
				uriDataPath = cursor.getString(0).toUpperCase();
				cursor.close();
				try {

					if (!uriDataPath.endsWith("jpg")
							&& !uriDataPath.endsWith("jpeg")
							&& !uriDataPath.endsWith("png")
							&& !uriDataPath.endsWith("bmp")) {
						Log.d(TAG, "Problème de format ;" + uriDataPath);
						Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
								R.string.file_format_error, 0);
						mHandler.sendMessage(msg);
					}
					mJpgPath = DocUtil.createNamebyTime(".jpg");
					File file = new File(mJpgPath);
					FileOutputStream fos = new FileOutputStream(file);
					InputStream is = resolver.openInputStream(mUri);

					byte[] buffer = new byte[10240];

					// Transfert bytes from in to out
					int n = is.read(buffer);
					if (n <= 0) {
						fos.flush();
						fos.close();
						is.close();
						mUri = Uri.fromFile(file);
					} else {
						fos.write(buffer, 0, n);
					}

				} catch (SecurityException e) {
					Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
							R.string.file_read_error, 0, e.getMessage());
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					Log.e(TAG, "Image IO Exception", e);
					Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
							R.string.file_read_error, 0, e.getMessage());
					mHandler.sendMessage(msg);
				}
			}
			int[] imageBounds = DocUtil.getImageBound(mJpgPath);
			if (imageBounds == null) {
				Message message = mHandler.obtainMessage(FILE_LOAD_ERROR,
						R.string.file_read_error, 0);
				mHandler.sendMessage(message);
			} else {
				mImageWidth = imageBounds[0];
				mImageHeight = imageBounds[1];
				mRotation = DocUtil.getImageRotation(mJpgPath);

				mThumb = DocUtil.makeBitmap(mJpgPath, 480, 384 * 1000, false);
				if (mThumb == null) {
					Message message = mHandler.obtainMessage(FILE_LOAD_ERROR,
							R.string.file_read_error, 0);
					mHandler.sendMessage(message);
				}
			}

			mScale = mThumb.getWidth() / mImageWidth;
			mHandler.sendEmptyMessage(LOAD_FINISH);
		}
	}

	/**
	 * Copies the image from the URI to a working file and prepares the
	 * preview and the initial crop region.
	 * 
	 */
	private class ImgLoader extends Thread {

		/**
		 * Resolves the URI to a working file, reads its size and rotation, decodes the preview and
		 * posts LOAD_FINISH and then FIND_BOUND. Each failure posts FILE_LOAD_ERROR.
		 */
		public void run() {

			String scheme = mUri.getScheme();
			if (scheme.equals(URI_FILE)) {
				if (fromCamera) {
					mJpgPath = mUri.getPath();
				} else {
					mJpgPath = DocUtil.createNamebyTime(".jpg");
					File file = new File(mJpgPath);
					FileOutputStream fos;
					try {
						File source = new File(mUri.getPath());
						if (isInAppDataDir(source)) {
							Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
									R.string.file_read_error, 0);
							mHandler.sendMessage(msg);
							return;
						}
						FileInputStream is = new FileInputStream(source);
						fos = new FileOutputStream(file);
						byte[] b = new byte[DEFAULT_BUFFER_SIZE];
						int n;

						// The finally block closes both streams even when a read or write fails
						// midway.
						try {
							while ((n = is.read(b)) != -1) {
								fos.write(b, 0, n);
							}
							fos.flush();
						} finally {
							fos.close();
							is.close();
						}
						// From here on, processing and saving touch only the copy, never the
						// source file.
						mUri = Uri.fromFile(file);

					} catch (IOException e) {
						Log.e(TAG, "Image IO Exception", e);
						Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
								R.string.file_read_error, 0, e.getMessage());
						mHandler.sendMessage(msg);
					}
				}
			} else if (scheme.equals(URI_CONTENT)) {
				ContentResolver resolver = getContentResolver();

				// Starts empty, so a missing cursor, column or path fails the extension test
				// below.
				String uriDataPath = "";
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = resolver.query(mUri, filePathColumn, null,
						null, null);

				// Without a cursor, the column or a path, the format cannot be told and the
				// picture is refused below.
				if (cursor != null) {
					int column = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && column >= 0 && !cursor.isNull(column)) {
						uriDataPath = cursor.getString(column).toUpperCase();
					}
					cursor.close();
				}

				// The path was upper-cased, so ".jpg" and ".JPG" both pass, for example
				// "/SDCARD/DCIM/IMG.JPEG". Any other ending, such as ".BMP", is refused with a
				// format error.
				if (!uriDataPath.endsWith("JPG")
						&& !uriDataPath.endsWith("JPEG")
						&& !uriDataPath.endsWith("PNG")) {
					Log.d(TAG, "Problème de format ," + uriDataPath);
					Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
							R.string.file_format_error, 0);
					mHandler.sendMessage(msg);
					return;
				}
				mJpgPath = DocUtil.createNamebyTime(".jpg");
				Log.d(TAG, "mJpgPath = " + mJpgPath);
				File file = new File(mJpgPath);
				FileOutputStream fos;
				try {
					InputStream is = getContentResolver().openInputStream(mUri);
					fos = new FileOutputStream(file);

					byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
					int n;
					// Transfert bytes from in to out
					try {
						while ((n = is.read(buffer)) != -1) {
							fos.write(buffer, 0, n);
						}
						fos.flush();
					} finally {
						fos.close();
						is.close();
					}
					mUri = Uri.fromFile(file);

				} catch (SecurityException e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
							R.string.file_read_error, 0, e.getMessage());
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					Log.e(TAG, "Image IO Exception", e);
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(FILE_LOAD_ERROR,
							R.string.file_read_error, 0, e.getMessage());
					mHandler.sendMessage(msg);
				}
			}
			// Null means the file's size could not be read; loading stops after reporting it.
			int[] imageBounds = DocUtil.getImageBound(mJpgPath);
			if (imageBounds == null) {
				Log.e(TAG, "imageBounds == null");
				Message message = mHandler.obtainMessage(FILE_LOAD_ERROR,
						R.string.file_read_error, 0);
				mHandler.sendMessage(message);
				return;
			} else {
				Log.e(TAG, "imageBounds != null");
			}
			mImageWidth = imageBounds[0];
			mImageHeight = imageBounds[1];
			// An unreadable rotation falls back to 0 so the image still loads.
			try {
				mRotation = DocUtil.getImageRotation(mJpgPath);
			} catch (Throwable e) {
				e.printStackTrace();
				mRotation = 0;
			}
			Log.e(TAG, "mRotation = " + mRotation);
			// A null preview ends loading with a read error, before mThumb is used for the scale.
			mThumb = DocUtil.makeBitmap(mJpgPath, 480, 384 * 1000, false);
			if (mThumb == null) {
				Message message = mHandler.obtainMessage(FILE_LOAD_ERROR,
						R.string.file_read_error, 0);
				mHandler.sendMessage(message);
				return;
			}
			// Posted before FIND_BOUND on the same queue, so the bitmap is in the view before the
			// region is set.
			mScale = mThumb.getWidth() / mImageWidth;
			mHandler.sendEmptyMessage(LOAD_FINISH);

			// create a new highlightview to crop the image
			HighlightView hv = new HighlightView(mImageView);
			final int width = mThumb.getWidth();
			final int height = mThumb.getHeight();
			Log.e(TAG, "width " + width);
			Log.e(TAG, "height " + height);
			// We make a big crop rectangle for the user to refine if
			// necessary.
			int imageWidth = Math.min(width, height);
			int cropWidth = (imageWidth * 4) / 5;
			int cropHeight = cropWidth;

			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF r = new RectF(x, y, x + cropWidth, y + cropHeight);
			Message findBound = mHandler.obtainMessage(FIND_BOUND, r);
			mHandler.sendMessage(findBound);
		}
	}

	/**
	 * Tells whether the given file lies inside this application's private
	 * data directory.
	 */
	private boolean isInAppDataDir(File file) throws IOException {
		// Both paths are canonical, so ".." parts and symbolic links are resolved before
		// comparing. Adding the separator keeps a sibling such as ".../app2" from matching
		// ".../app". An IOException here lands in the caller's catch as a read error.
		String dataDir = new File(getApplicationInfo().dataDir)
				.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals(dataDir)
				|| path.startsWith(dataDir + File.separator);
	}

	/**
	 * Maps an EXIF orientation code to the code reached after turning the
	 * image.
	 */
	private int rotate(int degres, boolean hasXChanged) {
		// Looks up the EXIF code after a quarter turn, with hasXChanged picking the other
		// direction; for example rotate(6, false) returns 3 and rotate(6, true) returns 1. Codes
		// outside 1..8 map the same way as 1.
		int orientation;
		switch (degres) {
		case 1:
			orientation = hasXChanged ? 8 : 6;
			break;
		case 2:
			orientation = hasXChanged ? 7 : 5;
			break;
		case 3:
			orientation = hasXChanged ? 8 : 6;
			break;
		case 4:
			orientation = hasXChanged ? 5 : 7;
			break;
		case 5:
			orientation = hasXChanged ? 2 : 4;
			break;
		case 6:
			orientation = hasXChanged ? 1 : 3;
			break;
		case 7:
			orientation = hasXChanged ? 4 : 2;
			break;
		case 8:
			orientation = hasXChanged ? 3 : 1;
			break;

		default:
			orientation = hasXChanged ? 8 : 6;
			break;
		}
		return orientation;
	}

	private class EnhanceModeListener implements
			DialogInterface.OnClickListener {

		/**
		 * Stores the picked index as a string under "key_enhance_image" and keeps it in mEnhance
		 * minus one.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {

			mEnhance = whichButton - 1;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ImageActivity.this);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("key_enhance_image", Integer.toString(whichButton))
					.commit();
			dialog.dismiss();
		}
	}

	public void onClick(View v) {
		Thread t;
		switch (v.getId()) {
		case R.id.btn_back_image:
			// Deletes the working file before cancelling; for camera input, that file is the
			// captured picture itself.
			File file = new File(mJpgPath);
			file.delete();
			this.setResult(RESULT_CANCELED);
			ImageActivity.this.finish();
			break;
		case R.id.btn_turn_left_image:
			// Adding 360 keeps the result non-negative, because Java's % keeps the sign: 0 becomes
			// (0 - 90 + 360) % 360 = 270.
			mRotation = (mRotation - 90 + 360) % 360;
			mRotateBitmap.setRotation(mRotation);
			mImageView.rotate(mRotateBitmap, true);
			break;
		case R.id.btn_bound_image:
			// Toggles whether the crop region is shown and used when processing.
			mImageView.setRegionAvailability(!mImageView.isRegionAvailable());
			break;
		case R.id.btn_process_image:
			// Processing runs on its own thread and reports through mHandler: PROCESS_START first,
			// progress through mProcessListener, and PROCESS_END after the save.
			t = new Thread() {
				public void run() {
					Message msgStart = mHandler.obtainMessage(PROCESS_START, 0);
					mHandler.sendMessage(msgStart);
					// Maps the region from preview pixels to full-size pixels. With a 480-wide
					// preview of a 1920-wide image, left = 96 becomes 96 * 1920 / 480 = 384.
					Rect region = mImageView.getRegion();
					RectF zoomRect = new RectF(region);
					int x1 = (int) ((zoomRect.left * mImageWidth) / mThumb
							.getWidth());
					int x2 = (int) ((zoomRect.right * mImageWidth) / mThumb
							.getWidth());
					int y1 = (int) ((zoomRect.top * mImageHeight) / mThumb
							.getHeight());
					int y2 = (int) ((zoomRect.bottom * mImageHeight) / mThumb
							.getHeight());

					// The shared processor must be used in order: allocate on the working file,
					// optionally crop and adjust contrast, save over the same path, then
					// deallocate.
					ImageProcessor processor = ImageProcessor.getInstance();

					processor.setProcessListener(mProcessListener);
					processor.allocate(mUri.getPath());
					if (mImageView.isRegionAvailable()) {
						processor.cropImage(x1, y1, x2, y2);
					}
					// Enhancement is on when the preference was never set.
					boolean isEnhanced = mPreferences.getBoolean(
							"key_enhance_image", true);
					if (isEnhanced) {
						processor.adjustContrast();
					}

					processor.saveImage(mUri.getPath());
					processor.deallocate();
					Message msg = mHandler.obtainMessage(PROCESS_END, 0);
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			break;
		case R.id.btn_trun_right_image:
			// Right turn, wrapping 270 back to 0.
			mRotation = (mRotation + 90) % 360;
			mRotateBitmap.setRotation(mRotation);
			mImageView.rotate(mRotateBitmap, false);
			break;

		// Finishes without processing: the working file keeps its pixels as loaded and gets only
		// the EXIF orientation, followed by the same routing as PROCESS_END.
		case R.id.image_scan_finish_btn:
			try {
				// set EXIF Orientation
				ExifInterface exif = new ExifInterface(mJpgPath);
				int orientation = DocUtil.getOrientation(mRotation);
				exif.setAttribute("Orientation",
						String.valueOf(orientation));
				exif.saveAttributes();
				Log.e(TAG, "exif-orientation saved :" + mRotation);
			} catch (IOException e) {
				Log.e(TAG, "exif-orientation set failed!");
				e.printStackTrace();
			}
			String action = getIntent().getAction();
			if ("com.ixletra.to.pdf.trial.ADD_PAGE".equals(action)) {
				Intent intent = new Intent();
				intent.setData(mUri);
				setResult(RESULT_OK, intent);
				ImageActivity.this.finish();
			}
			if ("com.ixletra.to.pdf.trial.ADD_DOC".equals(action)) {
				Intent intent = new Intent(action, mUri, ImageActivity.this,
						DocumentActivity.class);
				ImageActivity.this.startActivity(intent);
			} else if (Intent.ACTION_SEND.equals(action)) {
				Intent intent = new Intent("com.ixletra.to.pdf.trial.ADD_DOC", mUri,
						ImageActivity.this, DocumentActivity.class);
				intent.putExtra("sent", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ImageActivity.this.startActivity(intent);
			}
			t = new Thread() {

				public void run() {
					mImageView.clear();
					mImageView.setImageBitmap(null);
					mRotateBitmap.getBitmap().recycle();
					mThumb.recycle();
					mRotateBitmap.recycle();
				}
			};
			ImageActivity.this.finish();
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_GET_FULL_VERSION, 1, R.string.menu_get_full_version)
				.setIcon(R.drawable.ic_menu_full_version);
		menu.add(0, MENU_RATE_THIS_APP, 2, R.string.menu_rate_this_app)
				.setIcon(R.drawable.ic_menu_rate_me);
		menu.add(0, MENU_TEL_FRIEND, 3, R.string.menu_tel_friend).setIcon(
				R.drawable.ic_menu_tel_friend);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The whole menu group is hidden once the edit panel is no longer visible.
		boolean b = mEditPanel.getVisibility() == View.VISIBLE;
		menu.setGroupVisible(0, b);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_GET_FULL_VERSION) {
			DocUtil.getFullVersionFromMarket(this);
		} else if (item.getItemId() == MENU_RATE_THIS_APP) {
			DocUtil.showRateApplicationDialog(this);
		} else if (item.getItemId() == MENU_TEL_FRIEND) {
			DocUtil.launchTellFriendIntent(this);
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Acts like the back button; checking the repeat count means a held key reacts only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			File file = new File(mJpgPath);
			file.delete();
			this.setResult(RESULT_CANCELED);
			ImageActivity.this.finish();

			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Builds the single-choice enhance list with mEnhance + 1 as the checked item.
		case SELECT_ENHANCE_MODE_DIALOG:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_enhance_mode)
					.setSingleChoiceItems(R.array.entries_enhance,
							mEnhance + 1, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									Log.d(TAG, "Quel bouton = " + which);
									mEnhance = which - 1;
									SharedPreferences.Editor edit = mPreferences.edit();
									if (mEnhance == 1) {

									}
									edit.putBoolean("key_enhance_image", false)
											.commit();
									dialog.dismiss();

								}
							}).create();

			break;
		// Reuses the FILE_LOAD_ERROR code as a dialog id.
		case FILE_LOAD_ERROR:
			dialog = new AlertDialog.Builder(this).setTitle(
					getString(R.string.error_title)).setMessage(
					getString(R.string.bound_trim_error)).setPositiveButton(
					R.string.ok, null).create();
			break;
		case BACKGROUND_PROGRESS_DIALOG:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setProgressStyle(-2);
			// Not cancelable, so only the handler can dismiss it, on FIND_BOUND or
			// FILE_LOAD_ERROR.
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.dialog_processing_title));
			dialog = progress;
			break;

		case PROCESS_IMAGE_DIALOG:
			// show the dialog with a progressbar
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(R.string.default_orepation_image_step_text);
			mProgressDialog.setCancelable(false);
			dialog = mProgressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
