/*
 * Listens for the device storage low and storage OK broadcasts and passes both to
 * DocUtil.checkLowInternalStorageAndFinish with the receiving context.
 */
package com.ixletra.to.pdf.trial.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixletra.to.pdf.trial.util.DocUtil;

public class InternalStorageStateReceiver extends BroadcastReceiver {

	private IntentFilter mFilter;

	public InternalStorageStateReceiver() {
		mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		mFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
	}

	public IntentFilter getIntentFilter() {
		return mFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
			DocUtil.checkLowInternalStorageAndFinish(context);
		} else if (action.equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
			// OK runs the same check as LOW, so the result depends on what the check finds, not on
			// which broadcast arrived.
			DocUtil.checkLowInternalStorageAndFinish(context);
		}
	}
}
