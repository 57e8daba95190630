/*
 * Shows a text message in a separate window that floats at the bottom centre, above the camera
 * preview, until it is cancelled. makeText builds the view and window settings once; show and
 * cancel add or remove that same view. Whether the view has a parent is the only record of whether
 * the hint is on screen, so repeated show or cancel calls do nothing.
 */
package com.ixletra.to.pdf.trial.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.R;

/**
 * A message shown over the camera preview in a window of its own, like a toast that stays until
 * it is cancelled.
 */
public class OnScreenHint {
	private final WindowManager mWindowManager;
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private final View mView;

	/**
	 * Private so that makeText is the only way to build one, which guarantees text is set before
	 * showing.
	 */
	private OnScreenHint(Context context) {
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Inflated with no parent, so getParent stays null until show adds it to a window.
		mView = View.inflate(context, R.layout.on_screen_hint, null);
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The hint neither takes the focus nor the touches: the preview stays usable under it.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.format = PixelFormat.TRANSLUCENT;
		// The window manager uses this style to animate the hint in and out.
		mParams.windowAnimations = R.style.Animation_OnScreenHint;
		mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// With bottom gravity, y is an offset upward from the bottom edge, read from a dimension
		// resource so it scales with screen density.
		mParams.y = context.getResources().getDimensionPixelSize(
				R.dimen.hint_y_offset);
		mParams.setTitle("OnScreenHint");
	}

	public static OnScreenHint makeText(Context context, String text) {
		OnScreenHint hint = new OnScreenHint(context);
		hint.setText(text);
		return hint;
	}

	/**
	 * Works while the hint is shown; the visible text changes in place.
	 */
	public void setText(String text) {
		((TextView) mView.findViewById(R.id.message)).setText(text);
	}

	/**
	 * Adds the hint's window; a hint already shown stays as it is.
	 */
	public void show() {
		if (mView.getParent() == null) {
			mWindowManager.addView(mView, mParams);
		}
	}

	/**
	 * Calling this on a hint that is not shown does nothing, and a cancelled hint can be shown
	 * again.
	 */
	public void cancel() {
		if (mView.getParent() != null) {
			mWindowManager.removeView(mView);
		}
	}
}
