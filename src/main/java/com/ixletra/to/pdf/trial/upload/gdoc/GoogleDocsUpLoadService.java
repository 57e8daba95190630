/*
 * Runs a Google Docs upload for each start request and shows its state in one notification slot.
 * onStart reads the title, file path, auth token and an optional resource id from the intent
 * extras, posts the initial progress notification, then builds a GoogleDocsUploader and runs its
 * upload on a new thread. The uploader reports back through callbackHandler. It saves start data
 * in preferences, turns progress into a 0 to 100 value for the notification and a broadcast, and
 * on error or completion swaps in a final notification and stops the service. Stopping leads to
 * onDestroy, which interrupts the uploader held in mUploader.
 */
package com.ixletra.to.pdf.trial.upload.gdoc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixletra.to.pdf.trial.GoogleDocs;
import com.ixletra.to.pdf.trial.R;
import com.ixletra.to.pdf.trial.util.DocUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class GoogleDocsUpLoadService extends Service {
	
	private static final String TAG = "GoogleDocsUpLoadService";

	/**
	 * Every notification this service posts uses this id, so each one replaces the one before it
	 * in the same slot.
	 */
	public static final int NOTIFICATION_ID = 1; 
	
	/**
	 * Upper bound of the progress scale shared by the progress bar, mUploadProgress and the
	 * broadcast extra.
	 */
	private static final int MAX_PROGRESS = 100;
	
	private NotificationManager mNM;
	
	private String mAuthToken = null;
	private String mTitle;
	private String filePath;
	/**
	 * Only read in the SUCCESS_RESPONSE case, where a non-null value selects saving the resource
	 * id to this file instead of finishing.
	 */
	private String resourceIDFilePath;

	private GoogleDocsUploader mUploader;

	/**
	 * Set from the start extras only when they carry a resource id, so otherwise an earlier value
	 * stays. It is passed to the uploader, and when it is non-null a success finishes the service.
	 */
	private String mResourceId;

	/**
	 * Only compared against 0xFFFF when the resource id text is built; larger values add the doc
	 * id to that text.
	 */
	private int mDocId;

	/**
	 * The progress case edits this object's content view and flags in place. showNotification must
	 * therefore build it before progress messages arrive, and onStart ensures this by calling it
	 * before starting the upload thread.
	 */
	private Notification notification;

	public static final String BROADCAST_ACTION = "com.google.docs.GoogleDocsUploadEvent";

	/**
	 * One intent is reused for every progress broadcast; each send overwrites its progress extra
	 * with the latest value.
	 */
	private final Intent broadcast = new Intent(BROADCAST_ACTION);
	
	/*
	 * key value to use in broadcast msgs. This key is for getting the progress value from 
	 * a broadcast msg.
	 */
	public static final String KEY_UPLOAD_PROGRESS = "progress";
	
	/*
	 * the upload progress, 0 to 100; 100 = upload complete
	 */
	public int mUploadProgress;

	/**
	 * Returned to every client from onBind; clients reach this instance through
	 * LocalBinder.getService.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	/*
	 * Handler for the asynchronous upload call
	 */
	final Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			
			// Posts the failure notification with auto-cancel so a tap dismisses it, then stops
			// the service, whose onDestroy interrupts the uploader.
			case GoogleDocsUploader.ERROR_RESPONSE : {
				/* upload failed: replace the notification and stop the service */
				
				notification = new Notification(R.drawable.notification_icon, 
						getString(R.string.notification_gdocs_upload_failed), System.currentTimeMillis());
				Intent playIt = new Intent(GoogleDocsUpLoadService.this, DoNothingService.class);
				PendingIntent contentIntent = PendingIntent.getActivity(GoogleDocsUpLoadService.this, 
						0, playIt, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.setLatestEventInfo(GoogleDocsUpLoadService.this, 
						getString(R.string.notification_gdocs_upload_failed),
						String.format(getString(R.string.notification_gdocs_upload_failed_text), mTitle), 
						contentIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				mNM.notify(NOTIFICATION_ID, notification);
				
				GoogleDocsUpLoadService.this.stopSelf();
				
				Toast.makeText(GoogleDocsUpLoadService.this, 
						String.format(getString(R.string.notification_gdocs_upload_failed_text), mTitle), 
						Toast.LENGTH_SHORT).show();
				
				break;
			}
			
			case GoogleDocsUploader.START_MESSAGE : {
				/* upload started: the message object is a HashMap of String, String */
				SharedPreferences prefs = getSharedPreferences("default", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				
				@SuppressWarnings("unchecked")
				HashMap<String, String> data = (HashMap<String, String>) msg.obj;
				
				// Saves the uploader's file path and upload URL under fixed keys in the private
				// "default" preferences; commit writes synchronously before the toast is shown.
				editor.putString("filePath", data.get("filePath"));
				editor.putString("fileUploadUrl", data.get("fileUploadUrl"));
				editor.commit();
				
				Toast.makeText(GoogleDocsUpLoadService.this, 
						String.format(
								getString(R.string.notification_gdocs_upload_started_text), 
								mTitle), 
								Toast.LENGTH_SHORT).show();
				
				break;
			}
			
			case GoogleDocsUploader.PROGRESS_MESSAGE : {
				/* upload progress */
				int completed = msg.arg1;
				int total = msg.arg2;
				// Equal counts map straight to 100; otherwise integer division truncates, e.g. 37
				// of 200 gives 3700 / 200 = 18, so the bar reads 100 only when completed equals
				// total.
				if (completed == total)
					mUploadProgress = MAX_PROGRESS;
				else
					mUploadProgress = completed * MAX_PROGRESS / total;
				Intent notificationIntent = new Intent(GoogleDocsUpLoadService.this, GoogleDocs.class);
				/* publishing the progress value in the extra field*/
				notificationIntent.putExtra(KEY_UPLOAD_PROGRESS, mUploadProgress);
				// The content intent is rebuilt with the new progress extra and request code 0 on
				// each progress message.
				notification.contentIntent = PendingIntent.getActivity(GoogleDocsUpLoadService.this, 0, notificationIntent, 0);
				/* keep the notification ongoing and not clearable */
				notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT; 
				
				// Moves the bar in the custom view that showNotification set, then reposts under
				// the same id so the existing notification is redrawn.
				notification.contentView.setProgressBar(R.id.upload_progress, MAX_PROGRESS, mUploadProgress, false);
				mNM.notify(NOTIFICATION_ID, notification);
				
				// Listeners for BROADCAST_ACTION get the same 0 to 100 value under
				// KEY_UPLOAD_PROGRESS.
				broadcast.putExtra(KEY_UPLOAD_PROGRESS, mUploadProgress);
				sendBroadcast(broadcast);
				
				break;
			}
			
			case GoogleDocsUploader.SUCCESS_RESPONSE : {
				/* upload finished: the message object is the resource id */
				String resourceId = (String) msg.obj;
				// When a resource id file is set and this start carried no resource id, the new id
				// is saved to that file and the service keeps running; in every other case the
				// upload is treated as finished.
				if (resourceIDFilePath != null && mResourceId == null) {
					String resource_id_data = String.format("%s : %s", GoogleDocs.KEY_RESOURCE_ID, resourceId);
					// The saved text is "<KEY_RESOURCE_ID> : <id>"; when mDocId exceeds 0xFFFF it
					// becomes "<KEY_DOC_ID> : <mDocId> <that text>, " instead.
					if (mDocId > 0xFFFF)
						resource_id_data = String.format("%s : %d %s, ", GoogleDocs.KEY_DOC_ID, mDocId, resource_id_data);
					
					File ridFile = new File(resourceIDFilePath);
					
					File parent_dir = ridFile.getParentFile();
					// mkdirs creates any missing parent directories so the write below can create
					// the file; getParentFile is null for a bare file name, so that step is
					// skipped.
					if (parent_dir != null)
						parent_dir.mkdirs();
					
					// An existing file has the text appended, otherwise a new file is written;
					// write failures are only logged and the handler carries on.
					if (ridFile.exists()) {
						try {
							DocUtil.appendToTextFile(ridFile, resource_id_data);
						} catch (IOException e) {
							Log.e(TAG, "error while writing resource id to file : "+e.getMessage());
							e.printStackTrace();
						}
					} else {
						try {
							DocUtil.write(ridFile, resource_id_data);
						} catch (IOException e) {
							Log.e(TAG, "error while writing resource id to file : "+e.getMessage());
							e.printStackTrace();
						}
					}
				} else {
					/* upload is complete: show the finished notification and stop the service */
						
					notification = new Notification(R.drawable.notification_icon, 
							getString(R.string.notification_gdocs_upload_finished), System.currentTimeMillis());
					Intent playIt = new Intent(GoogleDocsUpLoadService.this, DoNothingService.class);
					PendingIntent contentIntent = PendingIntent.getActivity(GoogleDocsUpLoadService.this, 
							0, playIt, 0);
					notification.setLatestEventInfo(GoogleDocsUpLoadService.this, 
							getString(R.string.notification_gdocs_upload_finished),
							String.format(getString(R.string.notification_gdocs_upload_finished_text), mTitle), 
							contentIntent);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					mNM.notify(NOTIFICATION_ID, notification);

					// Same finishing sequence as the error case, but with the finished texts and
					// no FLAG_CANCEL_CURRENT on the PendingIntent.
					GoogleDocsUpLoadService.this.stopSelf();
					
					Toast.makeText(GoogleDocsUpLoadService.this, 
							String.format(getString(R.string.notification_gdocs_upload_finished_text), mTitle), 
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			
			}
		}
	};

	public class LocalBinder extends Binder {
		/**
		 * Package-private, so only code in this package can get the service from the binder.
		 */
		GoogleDocsUpLoadService getService() {
			return GoogleDocsUpLoadService.this;
		}
	}
	
	/**
	 * Last value set by the progress case; 0 before any progress message arrives.
	 */
	public int getUploadProgress() {
		return mUploadProgress;
	}
	
	public void interruptUpload() {
		// Acts on the uploader from the latest onStart, since each start replaces mUploader.
		mUploader.interruptUpload();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the service, as the error and finished cases do, ends here and interrupts the
		// current upload.
		interruptUpload();
	}

	/**
	 * Builds the ongoing, non-clearable progress notification with a custom layout, the bar at 1
	 * of 100 and a content intent carrying progress 0; the progress case later updates this same
	 * object.
	 */
	private void showNotification() {
		
		CharSequence title = mTitle;
		
		long when = System.currentTimeMillis();
		
		notification = new Notification(R.drawable.notification_icon, getString(R.string.notification_gdocs_upload), when);
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.file_upload_notification);
		contentView.setImageViewResource(R.id.file_upload_logo, R.drawable.notification_icon);
        contentView.setTextViewText(R.id.upload_service_name, String.format(
        		getString(R.string.notification_gdocs_upload_process), title));
        contentView.setProgressBar(R.id.upload_progress, MAX_PROGRESS, 1, false);
        notification.contentView = contentView;
        
        /* intent opened from the notification, carrying the current progress */
        Intent notificationIntent = new Intent(this, GoogleDocs.class); 
        notificationIntent.putExtra(KEY_UPLOAD_PROGRESS, 0);
        notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT; 
         
		mNM.notify(NOTIFICATION_ID, notification);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Without extras the fields keep their values from any earlier start, and the upload runs
		// with those values.
		Bundle extras = intent.getExtras();
		
		if (extras != null) {
			mTitle = extras.getString(GoogleDocs.KEY_TITLE);
			filePath = extras.getString(GoogleDocs.KEY_FILE_PATH);
			mAuthToken = extras.getString(GoogleDocs.KEY_AUTH_TOKEN);
			String ridString = extras.getString(GoogleDocs.KEY_RESOURCE_ID);
			if (ridString != null)
				mResourceId = ridString;
			
			extras.remove(GoogleDocs.KEY_TITLE);
			extras.remove(GoogleDocs.KEY_FILE_PATH);
			extras.remove(GoogleDocs.KEY_AUTH_TOKEN);
			extras.remove(GoogleDocs.KEY_RESOURCE_ID);
		}

		showNotification();

		// A new uploader is built for each start and fully configured before its thread starts, so
		// upload sees the handler, resource id, path and title.
		mUploader = new GoogleDocsUploader(mAuthToken);
		mUploader.setCallbackHandler(callbackHandler);
		mUploader.setResourceId(mResourceId);
		mUploader.setFilePath(filePath);
		mUploader.setTitle(mTitle);
		// The upload runs off the main thread. Its results return as Messages to callbackHandler,
		// which was created with the service on the main thread. The thread keeps its own uploader,
		// even if another start replaces mUploader first.
		final GoogleDocsUploader uploader = mUploader;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				uploader.upload();
			}
		});
		t.start();
	}
}
