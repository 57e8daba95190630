/*
 * Defines a camera shutter button that turns the view's pressed state into focus events and its
 * click into a capture event for one listener. drawableStateChanged watches the pressed state and
 * reports only real changes, posting the release so that it follows the click. performClick adds
 * the capture event after the normal click handling. The listener is optional and may be replaced
 * at any time.
 */
package com.ixletra.to.pdf.trial.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The shutter of the in-app camera. Like the camera key it stands for, it reports focus when it
 * becomes pressed, the click that takes the picture, and focus again when it is released.
 */
public class ShutterButton extends ImageButton {

	/**
	 * Receives the shutter's events: focus with the new pressed state, once per change, and the
	 * click.
	 */
	public interface OnShutterButtonListener {
		void onShutterButtonFocus(ShutterButton button, boolean pressed);

		void onShutterButtonClick(ShutterButton button);
	}

	/**
	 * Null means events are dropped; callers may set it after the view is inflated.
	 */
	private OnShutterButtonListener mListener;
	/**
	 * The last pressed state reported, so each change produces exactly one focus call.
	 */
	private boolean mOldPressed;

	/**
	 * Only the XML inflation constructor is provided, so the button is meant to come from a
	 * layout.
	 */
	public ShutterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		mListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		// Called for any drawable state change, such as focus or enabled, not only pressing, hence
		// the comparison below.
		super.drawableStateChanged();
		final boolean pressed = isPressed();
		if (pressed == mOldPressed) {
			return;
		}
		mOldPressed = pressed;
		if (pressed) {
			callShutterButtonFocus(true);
		} else {
			// A touch is released before its click is delivered. The release is queued behind
			// the click so the listener sees focus, click, release, as with the camera key.
			post(new Runnable() {
				public void run() {
					callShutterButtonFocus(false);
				}
			});
		}
	}

	private void callShutterButtonFocus(boolean pressed) {
		if (mListener != null) {
			mListener.onShutterButtonFocus(this, pressed);
		}
	}

	@Override
	public boolean performClick() {
		// Any ordinary click listener runs first, then the shutter listener, and the platform's
		// result is returned unchanged.
		boolean result = super.performClick();
		if (mListener != null) {
			mListener.onShutterButtonClick(this);
		}
		return result;
	}
}
