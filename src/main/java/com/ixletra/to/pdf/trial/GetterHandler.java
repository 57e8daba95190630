/*
 * Runs the Runnables that ImageGetter posts from its loading thread on the thread that created
 * this handler. They all share one message code, so removeAllGetterCallbacks drops every pending
 * delivery and leaves other messages alone.
 */
package com.ixletra.to.pdf.trial;

import android.os.Handler;
import android.os.Message;

/**
 * The handler that page images are delivered through. Its getter callbacks are marked apart from
 * its other messages, so they can all be removed at once.
 */
public class GetterHandler extends Handler {
	private static final int IMAGE_GETTER_CALLBACK = 1;

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case IMAGE_GETTER_CALLBACK:
			((Runnable) message.obj).run();
			break;
		default:
			super.handleMessage(message);
			break;
		}
	}

	public void postDelayedGetterCallback(Runnable callback, long delay) {
		// A zero delay still queues the callback behind the messages already waiting.
		Message message = obtainMessage(IMAGE_GETTER_CALLBACK, callback);
		sendMessageDelayed(message, delay);
	}

	public void removeAllGetterCallbacks() {
		removeMessages(IMAGE_GETTER_CALLBACK);
	}
}
