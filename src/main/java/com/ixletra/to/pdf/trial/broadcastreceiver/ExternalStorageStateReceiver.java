/*
 * Reacts to external storage media broadcasts on behalf of one activity. The constructor builds
 * the filter, and getIntentFilter hands it to whoever registers this receiver. onReceive sends
 * each of the three loss actions to DocUtil.showStorageErrorAndFinish with the held activity. On a
 * mount it dismisses the storage error dialog and then runs the low-storage check.
 */
package com.ixletra.to.pdf.trial.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixletra.to.pdf.trial.util.DocUtil;

public class ExternalStorageStateReceiver extends BroadcastReceiver {

	private IntentFilter mFilter;
	private Activity mActivity;

	public ExternalStorageStateReceiver(Activity activity) {
		mActivity = activity;
		mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: data URI, and a filter with no data scheme does not match
		// intents that have data.
		mFilter.addDataScheme("file");
	}

	public IntentFilter getIntentFilter() {
		return mFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			DocUtil.showStorageErrorAndFinish(mActivity);
		} else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
			DocUtil.showStorageErrorAndFinish(mActivity);
		} else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			DocUtil.showStorageErrorAndFinish(mActivity);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// The dialog is dismissed before the check runs, so the check never sees it still
			// open.
			DocUtil.dismissStorageErrorDialog();
			DocUtil.checkLowExternalStorageAndFinish(context);
		}
	}
}
