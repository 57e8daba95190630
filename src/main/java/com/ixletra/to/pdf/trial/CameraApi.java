/*
 * Runs a capture screen that shows a live camera preview, takes one JPEG per shot, saves it to a
 * new time-named file and then offers cancel, retake and done. onCreate opens the camera and
 * starts the preview on a worker thread, then waits for it with join. The surface callbacks and
 * onResume finish the setup through mHandler: a full setup the first time, and a lighter repeat
 * after each pause. An int focus state decides whether a snap fires at once or waits for the
 * autofocus callback. mPicturesRemaining reflects the storage state and gates both focusing and
 * snapping, and onPause releases the camera, the receiver and the tone generator.
 */
package com.ixletra.to.pdf.trial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixletra.to.pdf.trial.camera.CameraParameters;
import com.ixletra.to.pdf.trial.camera.FlashButton;
import com.ixletra.to.pdf.trial.camera.OnScreenHint;
import com.ixletra.to.pdf.trial.camera.ShutterButton;
import com.ixletra.to.pdf.trial.exceptions.CameraHardwareException;
import com.ixletra.to.pdf.trial.util.DocUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Also acts as the click listener for every button and flash popup item, the shutter listener and
 * the preview surface callback.
 */
public class CameraApi extends Activity implements View.OnClickListener,
		ShutterButton.OnShutterButtonListener, SurfaceHolder.Callback {

	private static final String TAG = "camera";

	/**
	 * Focus state: autoFocus sets FOCUSING. doSnap during FOCUSING turns it into
	 * FOCUSING_SNAP_ON_FINISH, so the AF callback then takes the shot. The callback records
	 * SUCCESS or FAIL, and the shutter callback, stopPreview or key release put it back to
	 * NOT_STARTED.
	 */
	private static final int FOCUS_NOT_STARTED = 0;
	private static final int FOCUSING = 1;
	private static final int FOCUSING_SNAP_ON_FINISH = 2;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;

	/**
	 * Only startPreview sets mStatus back to IDLE, so after a shot no further snap is possible
	 * until the preview is restarted by retake or resume.
	 */
	private static final int IDLE = 1;
	private static final int SNAPSHOT_IN_PROGRESS = 2;

	/**
	 * Message codes only need to be distinct from each other inside MainHandler.
	 */
	private static final int FIRST_TIME_INIT = 2;
	private static final int RESTART_PREVIEW = 3;
	private static final int CLEAR_SCREEN_DELAY = 4;
	private static final int SHOW_ATTACH_PANEL = 5;

	/**
	 * 2 * 60 * 1000 = 120000 ms, so the screen stays on for two minutes after each resume.
	 */
	private static final int SCREEN_DELAY = 2 * 60 * 1000;

	private int mFocusState = FOCUS_NOT_STARTED;
	private ToneGenerator mFocusToneGenerator;
	private Camera mCameraDevice;
	private int mStatus = IDLE;

	private Parameters mParameters;
	private Parameters mInitialParams;
	private boolean mPausing;

	private SurfaceView mSurfaceView;

	private int mLastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private OrientationEventListener mOrientationListener;

	private ShutterButton mShutterButton;

	private FlashButton mFlashButton;

	private PopupWindow mPopListWindow;

	/**
	 * Not a real count: checkStorage sets it to 100 with enough space, 0 when storage is low, and
	 * NO_STORAGE_ERROR (-1) when no usable storage exists; snapping needs it to be at least 1.
	 */
	private int mPicturesRemaining;

	private OnScreenHint mStorageHint;

	/**
	 * Path of the last JPEG written, or null if the write failed; Done opens it, and cancel,
	 * retake or a non-OK result delete it.
	 */
	private String mPhotoPath;

	/**
	 * When the camera's focus mode equals this, doFocus does nothing and doSnap shoots
	 * immediately.
	 */
	private static String FOCUS_MODE_INFINITY = Parameters.FOCUS_MODE_INFINITY;
	private String mFocusMode;
	private boolean mPreviewing;

	private CheckedTextView mFlashAutoBtn;
	private CheckedTextView mFlashOnBtn;
	private CheckedTextView mFlashOffBtn;

	/**
	 * True only when the camera lists at least three flash modes; it controls whether the flash
	 * button is shown and whether auto flash is applied.
	 */
	private boolean mIsFlashAvailable;

	private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
	private final ShutterCallback mShutterCallback = new ShutterCallback();
	private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	/**
	 * Created during activity construction, so it is bound to the main thread's looper and every
	 * message runs on the UI thread.
	 */
	private final Handler mHandler = new MainHandler();

	/**
	 * Set by surfaceChanged once a real surface exists and cleared when the surface is destroyed;
	 * onResume runs setup only while it is non-null.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private boolean mFirstTimeInitialized;
	/**
	 * Written by the onCreate worker thread and read after join; once true, onResume does not try
	 * to start the preview again.
	 */
	private boolean mStartPreviewFail = false;

	/**
	 * unregisterReceiver throws for a receiver that is not registered, so onPause checks this flag
	 * first.
	 */
	private boolean mDidRegister = false;

	// Receiver for SD card related events
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Whatever the broadcast action, it re-reads the current storage state.
		public void onReceive(Context context, Intent intent) {
			checkStorage(Environment.getExternalStorageState());
		}
	};

	/**
	 * Used only to gate autoFocus; onSnap applies its own checks.
	 */
	private boolean canTakePicture() {
		return isCameraIdle() && mPreviewing && mPicturesRemaining > 0;
	}

	void initializeFocusTone() {
		// Initialize the focus tone generator.
		try {
			// The constructor can throw if audio resources are unavailable; a null generator then
			// just means no focus beep. 100 is the top of ToneGenerator's 0–100 volume range.
			mFocusToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
					FOCUS_BEEP_VOLUME);
		} catch (Throwable ex) {
			Log.w(TAG, "Exception caught while creating tone generator: ", ex);
			mFocusToneGenerator = null;
		}
	}

	private boolean isCameraIdle() {
		return (mStatus == IDLE) && (mFocusState == FOCUS_NOT_STARTED);
	}

	private static final int FOCUS_BEEP_VOLUME = 100;

	private final class ShutterCallback implements Camera.ShutterCallback {
		public void onShutter() {
			// Resets focus once the shutter fires, so the next half-press starts a fresh
			// autofocus.
			Log.v(TAG, "mShutterCallback ");
			clearFocusState();
		}
	}

	private final class RawPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] rawData, Camera camera) {
			// Raw data is not used; only the JPEG callback keeps the picture.
			Log.v(TAG, "mRawShutterCallback");
		}
	}

	private final class JpegPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] jpegData, Camera camera) {
			// After onPause the camera is released and the screen is gone, so a late JPEG is
			// dropped: no file is written and no panel is shown.
			if (mPausing) {
				return;
			}
			storeImage(jpegData);
		}
	}

	public void onSnap() {
		// A second press while a shot is pending is ignored.
		if (mPausing || mStatus == SNAPSHOT_IN_PROGRESS) {
			return;
		}
		if (mPicturesRemaining < 1) {
			updateStorageHint(mPicturesRemaining);
		} else {
			// The status is set before the null check, so with no camera the status stays in
			// progress until startPreview resets it.
			mStatus = SNAPSHOT_IN_PROGRESS;
			if (mCameraDevice != null) {
				// Example: a last orientation of 0 becomes 90 before rounding. ORIENTATION_UNKNOWN
				// (-1) is passed to roundOrientation unchanged.
				int picRotation = mLastOrientation;
				if (picRotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
					picRotation += 90;
				}
				picRotation = DocUtil.roundOrientation(picRotation);
				Log.v(TAG, "mLastOrientation = " + mLastOrientation
						+ ", orientation = " + picRotation);

				// The rotation is not set on models flagged by
				// DocUtil.handleSamsungCamera().
				if (!DocUtil.handleSamsungCamera(Build.MODEL)) {
					// If the camera rejects the rotation, the picture is still taken with the
					// previous parameters.
					try {
						mParameters.setRotation(picRotation);
						mCameraDevice.setParameters(mParameters);
					} catch (Exception ex) {
						// ignore
					}
				}

				mCameraDevice.takePicture(mShutterCallback, mRawPictureCallback, // raw
						new JpegPictureCallback());
				// The camera stops its preview when it takes a picture, so the flag is cleared to
				// match. This keeps canTakePicture false until the preview is restarted.
				mPreviewing = false;
			}
		}
	}

	private void clearFocusState() {
		mFocusState = FOCUS_NOT_STARTED;
	}

	private void storeImage(byte[] data) {
		Log.i(TAG, "storeimage");
		try {
			// Each shot gets a new name; deleteOldFile removes the previous file on retake or
			// cancel.
			mPhotoPath = DocUtil.createNamebyTime(".jpg");
			File file = new File(mPhotoPath);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception while compressing image.", e);
			// No picture was kept: Done has nothing to pass on, retake and cancel still work.
			mPhotoPath = null;
		}
		Log.i(TAG, "storeimage finish");

		// Showing the panel is posted through the handler, so it happens on the activity's thread.
		// It happens whether or not the write succeeded.
		mHandler.sendEmptyMessage(SHOW_ATTACH_PANEL);
	}

	private final class AutoFocusCallback implements Camera.AutoFocusCallback {
		/**
		 * Acts only in the two focusing states. If the focus key was released before this arrives,
		 * the state is NOT_STARTED and the result is dropped.
		 */
		public void onAutoFocus(boolean focused, Camera camera) {
			if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
				// take the picture
				if (focused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}

				// The shot is taken whether focus succeeded or failed; the recorded state does not
				// block onSnap.
				onSnap();
			} else if (mFocusState == FOCUSING) {
				// User is half-pressing the focus key. Play the focus tone.
				// Do not take the picture now.
				ToneGenerator tg = mFocusToneGenerator;
				if (tg != null) {
					tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
				}
				if (focused) {
					mFocusState = FOCUS_SUCCESS;
				} else {
					mFocusState = FOCUS_FAIL;
				}
			}
		}
	}

	/**
	 * Turns a hardware failure into the fatal error dialog; the RuntimeException thrown by
	 * startPreview is not caught here.
	 */
	private void restartPreview() {
		try {
			startPreview();
		} catch (CameraHardwareException e) {
			showCameraErrorAndFinish();
		}
	}

	/**
	 * The order matters. It opens the camera if needed, reads flash support (used by
	 * setCameraParameters), stops any running preview, attaches the surface, applies parameters
	 * and then starts. While the activity is pausing or finishing it returns without doing
	 * anything.
	 */
	private void startPreview() throws CameraHardwareException {

		if (mPausing || isFinishing())
			return;

		ensureCameraDevice();
		checkSupportedParams();
		// If we're previewing already, stop the preview first (this will blank
		// the screen).
		if (mPreviewing) {
			stopPreview();
		}

		// In onCreate the holder is still null, so nothing is attached yet; surfaceChanged
		// attaches the real surface when it is created.
		setPreviewDisplay(mSurfaceHolder);
		setCameraParameters();

		try {
			Log.v(TAG, "startPreview");
			mCameraDevice.startPreview();
		} catch (Throwable ex) {
			// The camera is released and a RuntimeException is thrown rather than
			// CameraHardwareException, so the callers' catch blocks do not handle it.
			closeCamera();
			throw new RuntimeException("startPreview failed", ex);
		}
		mPreviewing = true;
		// This is the only place a finished snapshot returns to IDLE.
		mStatus = IDLE;
	}

	private void setCameraParameters() {

		// Reads fresh parameters and caches the focus mode from the raw "focus-mode" key for
		// doSnap and doFocus.
		mParameters = mCameraDevice.getParameters();
		mFocusMode = mParameters.get("focus-mode");
		Display d = getWindowManager().getDefaultDisplay();
		int dw = d.getWidth();
		int dh = d.getHeight();

		try {
			// Sizes are chosen by CameraParameters from the display width and height; a failure is
			// only logged and the preview continues with the camera defaults.
			CameraParameters.setCameraParameters(mCameraDevice, dw, dh);
		} catch (Exception ex) {
			Log.d(TAG, "Unknown preview format: ", ex);
		}

		// Auto flash is the default whenever the flash popup is offered.
		if (mIsFlashAvailable) {
			CameraParameters.setFlashMode(mParameters,
					Parameters.FLASH_MODE_AUTO);
		} else {
			// Reached when the camera lists fewer than three flash modes but still reports a flash
			// mode.
			String flash = CameraParameters.getFlashMode(mParameters);
			if (flash != null) {
				try {
					mParameters.set("video_input", "main");
				} catch (Exception ex) {
					// ignore
				}
			}
		}

		try {
			// A rejected parameter set is logged and the preview starts anyway.
			mCameraDevice.setParameters(mParameters);
		} catch (Exception ex) {
			Log.d(TAG, "setParameters error: ", ex);
		}

	}

	private void closeCamera() {
		// Does nothing when the camera is already null, so it can be called again after a failed
		// open or a repeated pause.
		if (mCameraDevice != null) {
			mCameraDevice.stopPreview();
			mCameraDevice.release();
			mCameraDevice = null;
			mPreviewing = false;
		}
		Log.d(TAG, "closeCamera");
	}

	private void ensureCameraDevice() throws CameraHardwareException {
		// Camera.open() opens the first back-facing camera; an open failure, such as another app
		// holding the camera, becomes CameraHardwareException.
		if (mCameraDevice == null) {
			try {
				mCameraDevice = Camera.open();
			} catch (RuntimeException e) {
				Log.e(TAG, "fail to connect Camera", e);
				throw new CameraHardwareException(e);
			}
			// Captured once per open, before this class changes any parameter.
			mInitialParams = mCameraDevice.getParameters();
		}
		Log.d(TAG, "ensureCameraDevice");
	}

	private void checkSupportedParams() {
		mParameters = mCameraDevice.getParameters();

		List<String> flashModes = mParameters.getSupportedFlashModes();
		// Example: [off, on, auto] has size 3 and gives true; [off] or a null list gives false.
		if (flashModes == null) {
			mIsFlashAvailable = false;
		} else {
			if (flashModes.size() < 3) {
				mIsFlashAvailable = false;
			} else {
				mIsFlashAvailable = true;
			}
		}
	}

	private void stopPreview() {
		if (mCameraDevice != null && mPreviewing) {
			Log.d(TAG, "stopPreview");
			mCameraDevice.stopPreview();
		}
		// Cleared even when no camera exists, along with the focus state, so both match a stopped
		// preview.
		mPreviewing = false;
		clearFocusState();
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.d(TAG, "surfaceChanged");
		// A callback without a surface is ignored and leaves the previous holder in place.
		if (holder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			return;
		}
		// The holder is kept even while paused, so onResume can finish setup later.
		mSurfaceHolder = holder;

		if (mPausing || mCameraDevice == null) {
			return;
		}

		// The display is attached only on the first change after creation; later size changes
		// reuse it.
		if (holder.isCreating()) {
			try {
				setPreviewDisplay(holder);
			} catch (CameraHardwareException e) {
				showCameraErrorAndFinish();
				return;
			}
		}

		if (!mFirstTimeInitialized) {
			// Posted rather than called directly, so setup runs after this callback returns;
			// initializeFirstTime ignores a duplicate post.
			mHandler.sendEmptyMessage(FIRST_TIME_INIT);
		} else {
			initializeSecondTime();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Dropping the holder keeps onResume from running setup until a new surface exists.
		stopPreview();
		mSurfaceHolder = null;
	}

	private void setPreviewDisplay(SurfaceHolder holder) throws CameraHardwareException {
		try {
			mCameraDevice.setPreviewDisplay(holder);
		} catch (Throwable ex) {
			closeCamera();
			throw new CameraHardwareException(ex);
		}
	}

	private void initializeFirstTime() {
		// FIRST_TIME_INIT can be posted from both surfaceChanged and onResume, so the flag makes
		// the second run a no-op.
		if (mFirstTimeInitialized) {
			return;
		}

		// Create orientation listener.
		mOrientationListener = new OrientationEventListener(CameraApi.this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// We keep the last known orientation. So if the user
				// first orient
				// the camera then point the camera to floor or sky, we
				// still have
				// the correct orientation.
				if (orientation != ORIENTATION_UNKNOWN) {
					// Unknown readings, such as with the device lying flat, do not overwrite the
					// last good angle that onSnap uses.
					mLastOrientation = orientation;
				}
			}
		};
		mOrientationListener.enable();

		checkStorage(null);

		mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);
		mShutterButton.setVisibility(View.VISIBLE);

		mFlashButton = (FlashButton) findViewById(R.id.flash_button);
		mFlashButton.setOnClickListener(this);
		if (mIsFlashAvailable) {
			mFlashButton.setVisibility(View.VISIBLE);
			// Fills in parameters if they were never read, so the button can show the current
			// flash mode.
			if (mParameters == null) {
				mParameters = mCameraDevice.getParameters();
			}

			mFlashButton
					.setMode(CameraParameters.getFlashMode(mParameters));
			Log.d(TAG, CameraParameters.getFlashMode(mParameters));
		} else {
			mFlashButton.setVisibility(View.GONE);
		}

		((ImageView) findViewById(R.id.capture_btn_cancel))
				.setOnClickListener(this);

		((ImageView) findViewById(R.id.capture_btn_retake))
				.setOnClickListener(this);

		((ImageView) findViewById(R.id.capture_btn_done))
				.setOnClickListener(this);
		initializeFocusTone();
		installIntentFilter();

		mFirstTimeInitialized = true;

	}

	/**
	 * Example: mounted but low on space gives 0 and the "not enough space" hint; mounted with room
	 * gives 100 and hides the hint; removed gives -1 and the "no storage" hint. The low-space
	 * check gets 5242880 bytes, which is 5 × 1024 × 1024.
	 */
	private void checkStorage(String storage) {
		if (storage == null) {
			storage = Environment.getExternalStorageState();
		}
		if (storage.equals(Environment.MEDIA_MOUNTED)) {
			// Check available space only if we are able to write to
			// the external storage.
			DocUtil.checkLowExternalStorage(5242880L);

			if (DocApplication.isLowExternalStorage()) {

				mPicturesRemaining = 0;
			} else {
				mPicturesRemaining = 100;
			}
		} else if (storage.equals(Environment.MEDIA_UNMOUNTED)
				|| storage.equals(Environment.MEDIA_REMOVED)
				|| storage.equals(Environment.MEDIA_BAD_REMOVAL)) {
			mPicturesRemaining = NO_STORAGE_ERROR;
		} else if (storage.equals(Environment.MEDIA_CHECKING)) {
			mPicturesRemaining = NO_STORAGE_ERROR;
		} else {
			mPicturesRemaining = NO_STORAGE_ERROR;
		}

		updateStorageHint(mPicturesRemaining);
	}

	private void updateStorageHint(int remaining) {
		// -1 re-reads the live state so a card still being checked shows "preparing" instead of
		// "no storage"; 0 or less shows "not enough space"; a positive value hides and discards
		// the hint.
		String noStorageText = null;

		if (remaining == NO_STORAGE_ERROR) {

			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_CHECKING.equals(state)) {
				noStorageText = getString(R.string.preparing_sd);
			} else {
				noStorageText = getString(R.string.no_storage);
			}

		} else if (remaining < 1) {
			noStorageText = getString(R.string.not_enough_space);
		}

		if (noStorageText != null) {
			// A single hint is reused and only its text is replaced.
			if (mStorageHint == null) {
				mStorageHint = OnScreenHint.makeText(this, noStorageText);
			} else {
				mStorageHint.setText(noStorageText);
			}
			mStorageHint.show();
		} else if (mStorageHint != null) {
			mStorageHint.cancel();
			mStorageHint = null;
		}
	}

	public static final int NO_STORAGE_ERROR = -1;
	public static final int CANNOT_STAT_ERROR = -2;
	public static final int NOT_ENOUGH_SPACE = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d(TAG, "onCreate");
		Log.e(TAG, Build.MODEL);
		setContentView(R.layout.camera_preview);
		// The preview starts on a worker thread, but join below blocks onCreate until it ends. The
		// join also makes mStartPreviewFail visible on this thread.
		Thread startPreviewThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mStartPreviewFail = false;
					startPreview();
				} catch (CameraHardwareException e) {
					mStartPreviewFail = true;
				}

			}
		});
		startPreviewThread.start();

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// Older platform versions need push buffers for a camera preview surface; newer ones
		// ignore the setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		try {
			startPreviewThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The error is shown only after setContentView and the surface setup have run.
		if (mStartPreviewFail) {
			showCameraErrorAndFinish();
		}
	}

	private void showCameraErrorAndFinish() {
		Resources ress = getResources();
		String title = ress.getString(R.string.camera_error_title);
		String message = ress.getString(R.string.camera_error_message);
		DocUtil.showFatalErrorAndFinish(this, title, message);
	}

	private void installIntentFilter() {
		// install an intent filter to receive SD card related events.
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		// Media broadcasts carry a file: URI, and without this scheme the filter would not match
		// them.
		intentFilter.addDataScheme("file");
		registerReceiver(mReceiver, intentFilter);
		// Paired with the unregister call in onPause through this flag.
		mDidRegister = true;
	}

	private void initializeSecondTime() {

		mOrientationListener.enable();
		initializeFocusTone();
		installIntentFilter();
		checkStorage(null);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.capture_btn_cancel:
			// Cancel removes the saved file and returns RESULT_CANCELED to the caller.
			deleteOldFile();
			doCancel();
			break;
		case R.id.capture_btn_retake:
			// Retake deletes the file, brings back the shutter and restarts the preview, which
			// also resets mStatus to IDLE.
			deleteOldFile();
			hideAttachPanel();
			restartPreview();
			break;
		case R.id.flash_button:
			showPopList();
			break;
		case R.id.capture_btn_done:
			// Done does nothing when the last write failed. With no action it uses ADD_DOC: that
			// case starts ImageActivity and finishes, and any other action waits for request 100
			// in onActivityResult.
			if (mPhotoPath != null) {
				Uri uri = Uri.fromFile(new File(mPhotoPath));
				Intent tmpIntent = getIntent();
				String action = tmpIntent.getAction();
				if (action == null) {
					action = "com.ixletra.to.pdf.trial.ADD_DOC";
				}
				Intent intent = new Intent(action, uri, this,
						ImageActivity.class);
				intent.putExtra("camera", true);
				if ("com.ixletra.to.pdf.trial.ADD_DOC".equals(action)) {
					startActivity(intent);
					finish();
				} else {
					startActivityForResult(intent, 100);
				}
			}
			break;
		case R.id.CheckedTextView_auto:
			// The flash items apply the mode, move the check mark and close the popup.
			setFlashMode(FlashButton.MODE_AUTO);
			mFlashAutoBtn.setChecked(true);
			mFlashOnBtn.setChecked(false);
			mFlashOffBtn.setChecked(false);
			mPopListWindow.dismiss();
			break;
		case R.id.CheckedTextView_on:
			setFlashMode(FlashButton.MODE_ON);
			mFlashAutoBtn.setChecked(false);
			mFlashOnBtn.setChecked(true);
			mFlashOffBtn.setChecked(false);
			mPopListWindow.dismiss();
			break;
		case R.id.CheckedTextView_off:
			setFlashMode(FlashButton.MODE_OFF);
			mFlashAutoBtn.setChecked(false);
			mFlashOnBtn.setChecked(false);
			mFlashOffBtn.setChecked(true);
			mPopListWindow.dismiss();
			break;
		}
	}

	private void doCancel() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Releasing the focus key cancels focus; the key is consumed even before setup is
		// complete.
		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized) {
				doFocus(false);
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Key repeats are ignored, so holding the key starts focus only once; the shutter
			// button is also shown as pressed.
			if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
				doFocus(true);
				if (mShutterButton.isInTouchMode()) {
					mShutterButton.requestFocusFromTouch();
				} else {
					mShutterButton.requestFocus();
				}
				mShutterButton.setPressed(true);
			}
			return true;
		case KeyEvent.KEYCODE_CAMERA:
			if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
				doSnap();
			}
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
				doFocus(true);
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onShutterButtonClick(ShutterButton button) {
		if (mPausing) {
			return;
		}
		switch (button.getId()) {
		case R.id.shutter_button:
			doSnap();
			break;
		}
	}

	// mShutterButton listener for the focus
	public void onShutterButtonFocus(ShutterButton button, boolean pressed) {
		if (mPausing) {
			return;
		}
		switch (button.getId()) {
		case R.id.shutter_button:
			doFocus(pressed);
			break;
		}
	}

	private void doSnap() {

		// Example: with infinity focus it snaps at once. After a finished focus (SUCCESS or FAIL)
		// it snaps at once. While FOCUSING it defers to the AF callback. With NOT_STARTED nothing
		// happens.
		if (FOCUS_MODE_INFINITY.equals(mFocusMode)) {

			onSnap();
		} else {
			if (mFocusState == FOCUS_SUCCESS || mFocusState == FOCUS_FAIL) {
				// Do the snap immediately.
				onSnap();
			} else if (mFocusState == FOCUSING) {
				// Half pressing the shutter (i.e. the focus
				// button event) will
				// already have requested AF for us, so just request
				// capture on
				// focus here.
				Log.d(TAG, "focusing snap after focusing");
				mFocusState = FOCUSING_SNAP_ON_FINISH;
			} else if (mFocusState == FOCUS_NOT_STARTED) {
				// Focus key down event is dropped for some reasons.
				// Just ignore.
				Log.d(TAG, "FOCUS_NOT_STARTED");
			}
		}
	}

	private void doFocus(boolean pressed) {
		if (FOCUS_MODE_INFINITY.equals(mFocusMode)) {
			return;
		}
		if (pressed) { // Focus key down.
			autoFocus();
		} else { // Focus key up.
			cancelAutoFocus();
		}
	}

	/**
	 * Only the state is changed; the camera's own autofocus is not cancelled.
	 */
	private void cancelAutoFocus() {
		// User releases half-pressed focus key.
		if (mFocusState == FOCUSING || mFocusState == FOCUS_SUCCESS
				|| mFocusState == FOCUS_FAIL) {
			Log.d(TAG, "Cancel autofocus.");
		}
		// Treat it as focus key up unless a snap is waiting for the focus
		// to finish.
		if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
			clearFocusState();
		}
	}

	private void autoFocus() {
		Log.d(TAG, "autoFocus()");
		// Focus starts only when the camera is idle, previewing and has storage; otherwise the
		// state stays NOT_STARTED and a later snap is ignored.
		if (canTakePicture()) {
			mFocusState = FOCUSING;
			mCameraDevice.autoFocus(mAutoFocusCallback);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPausing = false;
		// onPause closed the camera, so the preview is restarted and the panel hidden. After a
		// failed onCreate no retry is made.
		if (!mPreviewing && !mStartPreviewFail) {
			try {
				startPreview();
				hideAttachPanel();
			} catch (CameraHardwareException e) {
				showCameraErrorAndFinish();
			}
		}
		if (mSurfaceHolder != null) {
			if (!mFirstTimeInitialized) {
				mHandler.sendEmptyMessage(FIRST_TIME_INIT);
			} else {
				initializeSecondTime();
			}
		}
		// Restarts the two-minute keep-screen-on window.
		keepScreenOnAwhile();
	}

	@Override
	protected void onPause() {
		// Set first so late JPEG and surface callbacks see the pause and stop early.
		mPausing = true;
		stopPreview();
		// Close the camera now because other activities may need the
		// camera.
		closeCamera();

		resetScreenOn();

		if (mFirstTimeInitialized) {
			mOrientationListener.disable();
		}
		if (mDidRegister) {
			unregisterReceiver(mReceiver);
			mDidRegister = false;
		}
		if (mFocusToneGenerator != null) {
			mFocusToneGenerator.release();
			mFocusToneGenerator = null;
		}

		// Pending restart and setup messages are dropped so they do not touch the released camera.
		mHandler.removeMessages(RESTART_PREVIEW);
		mHandler.removeMessages(FIRST_TIME_INIT);
		super.onPause();
	}

	private void showAttachPanel() {
		View attachPage = findViewById(R.id.capture_btn_done);
		((View) attachPage.getParent()).setVisibility(View.VISIBLE);
		attachPage.requestFocus();
		((View) findViewById(R.id.capture_btn_retake).getParent())
				.setVisibility(View.VISIBLE);
		mShutterButton.setVisibility(View.GONE);
		if (mIsFlashAvailable) {
			mFlashButton.setVisibility(View.GONE);
		}

	}

	private void hideAttachPanel() {
		((View) findViewById(R.id.capture_btn_retake).getParent())
				.setVisibility(View.INVISIBLE);
		((View) findViewById(R.id.capture_btn_done).getParent())
				.setVisibility(View.INVISIBLE);
		if (mShutterButton != null) {
			mShutterButton.setVisibility(View.VISIBLE);
			if (mIsFlashAvailable) {
				mFlashButton.setVisibility(View.VISIBLE);
			}
			mShutterButton.requestFocus();
		}
	}

	private void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void keepScreenOnAwhile() {
		// Removing the pending message restarts the timer instead of letting an earlier one clear
		// the flag early.
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code used by Done. OK forwards ImageActivity's data and closes;
		// anything else deletes the photo and hides the panel, and the following onResume restarts
		// the preview.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			} else {
				deleteOldFile();
				hideAttachPanel();
			}
		}
	}

	private void deleteOldFile() {
		if (mPhotoPath != null) {
			try {
				File file = new File(mPhotoPath);
				if (file.exists()) {
					// The result of delete is not checked; mPhotoPath keeps the old path until the
					// next shot.
					file.delete();
				}
			} catch (Exception e) {
				Log.d(TAG, "deleteOldFile error:", e);
			}
		}
	}

	private void setFlashMode(String flash) {
		// The button gets the FLASH_MODE_* value while the parameters get the MODE_* value. An
		// unmatched string changes nothing, but the parameters are still pushed.
		if (flash.equals(FlashButton.MODE_AUTO)) {
			mFlashButton.setMode(FlashButton.FLASH_MODE_AUTO);
			CameraParameters.setFlashMode(mParameters, FlashButton.MODE_AUTO);
		} else if (flash.equals(FlashButton.MODE_ON)) {
			mFlashButton.setMode(FlashButton.FLASH_MODE_ON);
			CameraParameters.setFlashMode(mParameters, FlashButton.MODE_ON);
		} else if (flash.equals(FlashButton.MODE_OFF)) {
			mFlashButton.setMode(FlashButton.FLASH_MODE_OFF);
			CameraParameters.setFlashMode(mParameters, FlashButton.MODE_OFF);
		}
		try {
			mCameraDevice.setParameters(mParameters);
		} catch (Exception ex) {
			Log.e(TAG, "setParameters error: ", ex);
		}
	}

	public void showPopList() {
		// The popup and its three items are built once and reused.
		if (mPopListWindow == null) {
			mPopListWindow = new PopupWindow(this);
			Drawable flashPopup = getResources().getDrawable(
					R.drawable.flash_popup);
			mPopListWindow.setBackgroundDrawable(flashPopup);
			View contentView = View.inflate(this, R.layout.flash_popup, null);
			mPopListWindow.setContentView(contentView);
			mFlashAutoBtn = (CheckedTextView) contentView
					.findViewById(R.id.CheckedTextView_auto);
			mFlashAutoBtn.setOnClickListener(this);
			mFlashOnBtn = (CheckedTextView) contentView
					.findViewById(R.id.CheckedTextView_on);
			mFlashOnBtn.setOnClickListener(this);
			mFlashOffBtn = (CheckedTextView) contentView
					.findViewById(R.id.CheckedTextView_off);
			mFlashOffBtn.setOnClickListener(this);
		}

		// The check marks are synced from the current parameters each time the popup opens.
		String flashMode = CameraParameters.getFlashMode(mParameters);
		if (flashMode.equals(FlashButton.MODE_AUTO)) {
			mFlashAutoBtn.setChecked(true);
			mFlashOnBtn.setChecked(false);
			mFlashOffBtn.setChecked(false);
		} else if (flashMode.equals(FlashButton.MODE_ON)) {
			mFlashAutoBtn.setChecked(false);
			mFlashOnBtn.setChecked(true);
			mFlashOffBtn.setChecked(false);
		} else if (flashMode.equals(FlashButton.MODE_OFF)) { 
			mFlashAutoBtn.setChecked(false);
			mFlashOnBtn.setChecked(false);
			mFlashOffBtn.setChecked(true);
		}
		mPopListWindow.setFocusable(true);
		mPopListWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopListWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// With TOP|RIGHT gravity the offsets are measured from the window's top and right edges.
		// Example: a button with right 80, top 200 and height 60 gives x 80 and y 230.
		int x = mFlashButton.getRight();
		int y = mFlashButton.getTop()
				+ mFlashButton.getHeight() / 2;

		mPopListWindow.showAtLocation(mSurfaceView, Gravity.TOP | Gravity.RIGHT, x, y);

	}

	/**
	 * Runs the deferred work posted above on the UI thread.
	 */
	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case RESTART_PREVIEW: {
				restartPreview();
				break;
			}

			case CLEAR_SCREEN_DELAY: {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			}

			case FIRST_TIME_INIT: {
				initializeFirstTime();
				break;
			}

			case SHOW_ATTACH_PANEL: {
				showAttachPanel();
				break;
			}
			}

		}
	}
}
