/*
 * Provides a service that ends itself as soon as it is started and refuses binding, giving a
 * notification a target whose only effect is dismissing it.
 */
package com.ixletra.to.pdf.trial.upload.gdoc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Target of the finished and failed upload notifications: opening one does nothing more than
 * dismiss it, so this service stops as soon as it is started.
 */
public class DoNothingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service can only be started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Stopping by this start id lets a later start request that is already queued still run
		// before the service ends.
		stopSelf(startId);
	}
}
