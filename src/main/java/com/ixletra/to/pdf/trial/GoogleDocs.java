/*
 * Runs in one of two modes chosen from the start intent. With a "progress" extra it only shows
 * upload progress, fed by broadcast events. Otherwise it takes a file path from the EXTRA_STREAM
 * extra or the intent data and signs in, using the first stored account row or the login dialog.
 * The authenticator runs on a worker thread and answers through callbackHandler. On success,
 * callbackHandler stores the encrypted credentials, checks the document list and starts
 * GoogleDocsUpLoadService with title, token, path, resource id and document id. The receiver is
 * registered only between onResume and onPause.
 */
package com.ixletra.to.pdf.trial;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixletra.to.pdf.trial.providers.Documents;
import com.ixletra.to.pdf.trial.upload.gdoc.GoogleDocsAuthenticator;
import com.ixletra.to.pdf.trial.upload.gdoc.GoogleDocsUpLoadService;
import com.ixletra.to.pdf.trial.upload.gdoc.GoogleDocsUploader;
import com.ixletra.to.pdf.trial.util.Encryption;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Google Docs uploader activity. Handles authentication and
 * uploading of a single document.
 * 
 */
public class GoogleDocs extends Activity {

	private static final String TAG = "GoogleDocsActivity";

	/**
	 * The key used to pass the auth token.
	 */
	public static String KEY_AUTH_TOKEN = "Authentication_token";

	/**
	 * Extra key used both when reading the share intent in onCreate and when building the service
	 * intent in uploadFile; if it is absent from the share intent, mDocId becomes -1.
	 */
	public static String KEY_DOC_ID = "doc_id";

	/**
	 * uploadFile passes the title to the service under this key, while onCreate reads the incoming
	 * title under KEY_DOCUMENT_TITLE.
	 */
	public static String KEY_TITLE = "Title";

	public static String KEY_RESOURCE_ID = "resource_id";

	public static String KEY_FILE_PATH = "file_path";

	public static final String KEY_DOCUMENT_TITLE = "doc_title";

	/**
	 * Fallback source of the path when the activity starts with no extras and no usable data URI;
	 * if it is null there as well, the activity finishes.
	 */
	private static File file;

	/**
	 * Column order matters: authenticate reads the id at index 0, the username at 1 and the
	 * password at 2.
	 */
	public static String[] PROJECTIONS = { "_id",
			"username", "password", };

	private String mUser;

	/**
	 * Holds the password as typed; it is encrypted only when written to the account row.
	 */
	private String mPassword;

	private String mTitle;

	private String mFilePath;

	private int mDocId;

	/**
	 * Set by authenticate when an account row exists; after a successful login it decides whether
	 * the credentials are updated in place or inserted as a new row.
	 */
	private Uri mAccountUri;

	/**
	 * Stays open for the activity's lifetime and is closed in onDestroy.
	 */
	private Cursor mCursor;

	/**
	 * Non-null only in the progress-showing mode, which is why the receiver can use null to ignore
	 * events.
	 */
	private ProgressDialog mProgressDialog;

	private ProgressDialog authenticationProgressDialog;

	private Dialog mLoginDialog;

	/**
	 * Sent to the service only if the fetched document list contains it; otherwise uploadFile
	 * clears it to null.
	 */
	private String mResourceId;

	private GoogleDocsAuthenticator mAuthenticator;

	/**
	 * Set by callbackHandler before uploadFile runs, which reads it for both the uploader and the
	 * service intent.
	 */
	private String mAuthToken;

	/**
	 * Only the upload event's "progress" extra is read; -1 means the extra is absent. At 100 or
	 * more the dialog closes and the activity finishes. An instance that shows no upload progress
	 * (one that signs in) ignores the event.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mProgressDialog == null)
				return;
			int progress = -1;
			// Any other action leaves progress at -1, so nothing changes.
			if (intent.getAction().equals("com.google.docs.GoogleDocsUploadEvent")) {
				progress = intent.getIntExtra("progress", -1);
			}

			if (progress > -1)
				setUploadProgress(progress);
			// For example, an event with progress 100 first sets the bar to 100, then closes the
			// dialog and finishes.
			if (progress >= 100) {
				mProgressDialog.dismiss();
				finish();
			}
		}
	};

	/**
	 * Receives the authenticator's result on the thread that created this handler: SUCCESS_RESPONSE
	 * carries the auth token in obj, ERROR_RESPONSE means the login failed.
	 */
	final Handler callbackHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case GoogleDocsAuthenticator.SUCCESS_RESPONSE:
				// If login successful put credentials to database
				if (mUser != null && mPassword != null) {
					ContentValues values = new ContentValues();
					values.put("username", mUser);
					String cryptedPwd;
					try {
						cryptedPwd = Encryption.encrypt(mUser, mPassword);
					} catch (Exception e) {
						// Keep no password that could not be encrypted;
						// the login dialog asks for it next time
						cryptedPwd = "";
					}
					values.put("password", cryptedPwd);
					ContentResolver cr = getContentResolver();
					// Without an account row (see authenticate) the credentials go into a new one.
					if (mAccountUri == null)
						mAccountUri = cr.insert(Documents.Account.CONTENT_URI, values);
					else
						cr.update(mAccountUri, values, null, null);
				}
				// The dialog is closed before the upload thread starts, because the activity
				// finishes right after that thread.
				authenticationProgressDialog.dismiss();
				mAuthToken = (String) message.obj;
				// uploadFile fetches the document list, so it runs off the UI thread. The activity
				// finishes as soon as the upload service is started; progress is shown only by an
				// instance started with a "progress" extra.
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFile();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
				}).start();
				break;

			case GoogleDocsAuthenticator.ERROR_RESPONSE:
				Toast.makeText(GoogleDocs.this,
						getString(R.string.auth_failed), Toast.LENGTH_LONG)
						.show();
				// createGoogleLoginDialog reuses any existing dialog, so the fields keep their
				// earlier text for a retry.
				createGoogleLoginDialog();
				mLoginDialog.show();
				authenticationProgressDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Uses only the first row of mCursor, which is ordered by _ID ascending. If that row is
	 * missing or has an empty username or password, the login dialog is shown instead of
	 * authenticating.
	 */
	private void authenticate() {
		if (mCursor.moveToFirst()) {// Credentials in database exist
			long id = mCursor.getLong(0);
			mAccountUri = ContentUris.withAppendedId(
					Documents.Account.CONTENT_URI, id);
			String username = mCursor.getString(1);
			String password = mCursor.getString(2);
			// If row stores empty values pop up login dialog
			if ("".equals(username) || "".equals(password)) {
				createGoogleLoginDialog();
				mLoginDialog.show();
			} else {
				// Credentials exist in database, so perform authentication
				try {
					// If decryption throws, the stored string is passed on unchanged.
					password = Encryption.decrypt(username, password);
				} catch (Exception e) {
				}
				authenticate(username, password);
			}
		} else {
			createGoogleLoginDialog();
			mLoginDialog.show();
		}
	}

	/**
	 * Shows the progress dialog on the UI thread, then runs the blocking authenticate call on a
	 * new thread. The authenticator was given callbackHandler in onCreate; an IOException is
	 * posted to it here as ERROR_RESPONSE, carrying the exception.
	 */
	private void authenticate(final String userID, final String passWD) {
		authenticationProgressDialog = ProgressDialog.show(this,
				getString(R.string.dialog_tittle_working),
				getString(R.string.dialog_text_auth_gdocs));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mAuthenticator.authenticate(userID, passWD);
				} catch (IOException e) {
					callbackHandler.obtainMessage(GoogleDocsAuthenticator.ERROR_RESPONSE, e).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity shows an empty layout; all of its visible UI comes from the dialogs.
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);

		ContentResolver resolver = getContentResolver();
		Uri contentUri = Documents.Account.CONTENT_URI;
		mCursor = resolver.query(contentUri, PROJECTIONS, null, null,
				"_ID ASC");
		int progress = -1;
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// When extras exist, a "progress" value other than -1 selects the progress-only mode,
			// and no file is read.
			progress = extras.getInt("progress", -1);
			if (progress == -1) {
				mTitle = extras.getString(KEY_DOCUMENT_TITLE);
				mDocId = extras.getInt(KEY_DOC_ID, -1);
				// try to get the file to upload from the intent
				Uri stream = (Uri) extras
						.getParcelable(android.content.Intent.EXTRA_STREAM);
				// Share mode expects EXTRA_STREAM to be present; its URI path becomes the file to
				// upload.
				mFilePath = stream.getPath();
			}
		} else {
			mResourceId = null;
			try {
				Uri data = intent.getData();
				// With no data URI, getPath throws, and the catch falls back to the static file.
				mFilePath = data.getPath();
			} catch (Exception ne) {
				// Started with no file at all: there is nothing to upload.
				if (file == null) {
					finish();
					return;
				}
				mFilePath = file.getAbsolutePath();
			}
		}

		// The title defaults to the file name; for example, "/sdcard/docs/report.pdf" gives
		// "report.pdf".
		if (progress == -1) {
			if (mTitle == null) {
				File f = new File(mFilePath);
				mTitle = f.getName();
			}

			mAuthenticator = new GoogleDocsAuthenticator(this);
			// The handler must be attached before authenticate() so the sign-in result reaches
			// callbackHandler.
			mAuthenticator.setCallbackHandler(callbackHandler);
			authenticate();

		} else {
			// Progress mode opens the dialog straight at the value passed in the start intent.
			createDocumentProgressDialog();
			mProgressDialog.show();
			setUploadProgress(progress);
		}

	}

	/**
	 * Builds the dialog once and reuses it; later calls return without changes.
	 */
	private void createGoogleLoginDialog() {
		if (mLoginDialog == null) {
			mLoginDialog = new Dialog(GoogleDocs.this);
			mLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mLoginDialog.setContentView(R.layout.google_client_login);

			final EditText userIdField = (EditText) mLoginDialog
					.findViewById(R.id.user_text_field);

			final EditText passWordField = (EditText) mLoginDialog
					.findViewById(R.id.pw_text_field);

			Button bSignIn = (Button) mLoginDialog
					.findViewById(R.id.google_login_sign_in_btn);
			bSignIn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The typed credentials are kept in fields so that callbackHandler can store
					// them after a successful login.
					mLoginDialog.dismiss();
					mUser = userIdField.getText().toString();
					mPassword = passWordField.getText().toString();
					authenticate(mUser, mPassword);
				}
			});

			Button bCancel = (Button) mLoginDialog
					.findViewById(R.id.google_login_cancel_btn);
			bCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mLoginDialog.dismiss();
					Intent i = getIntent();
					// The cancel path returns RESULT_CANCELED with the original intent and
					// finishes without uploading.
					setResult(Activity.RESULT_CANCELED, i);
					finish();
				}
			});

			userIdField.requestFocus();
			// The request to show the soft keyboard is made 500 ms later, on a timer thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(GoogleDocs.INPUT_METHOD_SERVICE);
					imm.showSoftInput(userIdField,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 500);
		}
	}

	/**
	 * Runs on the worker thread that callbackHandler starts, because fetching the document list is
	 * a network call.
	 */
	private void uploadFile() {
		GoogleDocsUploader uploader = new GoogleDocsUploader(mAuthToken);
		boolean isDocinList = false;
		try {
			// If any of the three exceptions below is thrown, isDocinList stays false and
			// mResourceId is cleared.
			isDocinList = uploader.getDocumentList().contains(mResourceId);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		if (!isDocinList)
			mResourceId = null;

		Intent intent = new Intent(this, GoogleDocsUpLoadService.class);
		intent.putExtra(KEY_TITLE, mTitle);
		intent.putExtra(KEY_AUTH_TOKEN, mAuthToken);
		intent.putExtra(KEY_FILE_PATH, mFilePath);
		intent.putExtra(KEY_RESOURCE_ID, mResourceId);
		intent.putExtra(KEY_DOC_ID, mDocId);

		startService(intent);
	}

	/**
	 * Created once with a range of 0 to 100, matching the receiver, which treats 100 as done. The
	 * OK button cancels the upload notification and stops the upload service.
	 */
	public void createDocumentProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle(getString(R.string.dialog_title_gdocs_upload));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mProgressDialog.dismiss();
							Intent intent = new Intent(GoogleDocs.this,
									GoogleDocsUpLoadService.class);
							NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notificationMgr.cancel(GoogleDocsUpLoadService.NOTIFICATION_ID);
							stopService(intent);
							finish();
						}
					});
			Drawable drawable = getResources().getDrawable(
					R.drawable.progress_bar);
			mProgressDialog.setProgressDrawable(drawable);
			mProgressDialog.setMax(100);
		}
		// The bar is reset to 0 whenever the dialog is not showing, including right after
		// creation.
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.setProgress(0);
	}

	/**
	 * Reads the "_data" column of the first row; on any failure, such as an empty result or a
	 * missing column, it returns the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { "_data" };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			cursor.moveToFirst();
			int column_index = cursor
					.getColumnIndexOrThrow("_data");
			return cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
			return contentUri.getPath();
		}
	}

	/**
	 * Requires that createDocumentProgressDialog has already run.
	 */
	public void hideUploadProgress() {
		mProgressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each dialog is dismissed only if it is still showing when the activity is destroyed.
		if (mLoginDialog != null && mLoginDialog.isShowing())
			mLoginDialog.dismiss();
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (authenticationProgressDialog != null
				&& authenticationProgressDialog.isShowing())
			authenticationProgressDialog.dismiss();
		if (mCursor != null)
			mCursor.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so events are received only while the activity
		// is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter mIntentFilter = new IntentFilter("com.google.docs.GoogleDocsUploadEvent");
		registerReceiver(receiver, mIntentFilter);
	}

	/**
	 * Requires that mProgressDialog has been created.
	 */
	public void setUploadProgress(int progress) {
		mProgressDialog.setProgress(progress);
	}

	public void showUploadProgress() {
		mProgressDialog.show();
	}
}
