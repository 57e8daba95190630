/*
 * Reads the device log on a worker thread while a cancellable spinner is shown, then builds a
 * message from optional extra text, a device summary line and the log. That message goes to
 * whatever app the user picks from a chooser. Cancelling the spinner finishes the activity, and
 * the pending result then sends nothing because sendLog checks isFinishing first. Every field
 * except the dialog and handler is filled once from the starting intent in onCreate.
 */
package com.ixletra.to.pdf.trial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Collects the application's log with logcat, in the format and with the extras that
 * DocumentScanner.collectAndSendLog puts, and sends it through a chooser with the send action.
 */
public class SendLogActivity extends Activity
{
  private static final String TAG = "SendLogActivity";
  /**
   * These keys must match the ones the sender puts on the intent; any extra left out reads as null
   * here.
   */
  private static final String EXTRA_SEND_INTENT_ACTION = "com.ixletra.to.pdf.trial.intent.extra.SEND_INTENT_ACTION";
  private static final String EXTRA_DATA = "com.ixletra.to.pdf.trial.intent.extra.DATA";
  private static final String EXTRA_ADDITIONAL_INFO = "com.ixletra.to.pdf.trial.intent.extra.ADDITIONAL_INFO";
  private static final String EXTRA_FORMAT = "com.ixletra.to.pdf.trial.intent.extra.FORMAT";

  private String mSendAction;
  private Uri mData;
  private String mAdditionalInfo;
  private String mSubject;
  private String mFormat;
  /**
   * Cancelling it finishes the activity, which is how a user abandons a slow read.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Created during construction on the UI thread, so the runnables posted to it run on the main
   * thread.
   */
  private Handler mHandler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    mSendAction = intent.getStringExtra(EXTRA_SEND_INTENT_ACTION);
    // Becomes the data of the outgoing intent, so it can steer which apps the chooser offers.
    mData = intent.getParcelableExtra(EXTRA_DATA);
    mAdditionalInfo = intent.getStringExtra(EXTRA_ADDITIONAL_INFO);
    mSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
    mFormat = intent.getStringExtra(EXTRA_FORMAT);

    mProgressDialog = new ProgressDialog(this);
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressDialog.setMessage(getString(R.string.log_acquiring_log_progress_dialog_message));
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialog)
      {
        finish();
      }
    });
    mProgressDialog.show();

    // logcat is read off the UI thread; the result is sent from the UI thread.
    new Thread()
    {
      public void run()
      {
        // logcat can take a while to print its whole buffer, so it is read here rather than on the
        // UI thread.
        final String log = readLog();
        // sendLog touches the dialog and starts an activity, so it must run on the main thread.
        mHandler.post(new Runnable()
        {
          public void run()
          {
            sendLog(log);
          }
        });
      }
    }.start();
  }

  /**
   * Runs "logcat -d -v <format>" and returns what it prints, or null when it cannot be read.
   */
  private String readLog()
  {
    // "-d" makes logcat print the current buffer and exit instead of following new lines, so the
    // read loop below ends.
    ArrayList<String> command = new ArrayList<String>();
    command.add("logcat");
    command.add("-d");
    // With no format given, logcat's default line format is used.
    if (mFormat != null)
    {
      command.add("-v");
      command.add(mFormat);
    }
    try
    {
      Process process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuilder log = new StringBuilder();
      String line;
      // The whole output is drained before waitFor, so logcat is not left blocked writing to a
      // full pipe.
      while ((line = reader.readLine()) != null)
      {
        log.append(line);
        // Each line gets the app's separator back because readLine strips line endings.
        log.append(DocApplication.LINE_SEPARATOR);
      }
      reader.close();
      // A nonzero exit status discards the text even if some lines were read.
      if (process.waitFor() != 0)
      {
        Log.e(TAG, "logcat failed");
        return null;
      }
      return log.toString();
    }
    catch (IOException e)
    {
      Log.e(TAG, "Cannot run logcat", e);
    }
    catch (InterruptedException e)
    {
      Log.e(TAG, "Interrupted while reading the log", e);
    }
    // Reached only after an exception; both failure kinds lead to the same toast in sendLog.
    return null;
  }

  private void sendLog(String log)
  {
    // True when the user cancelled the spinner, since that called finish; nothing is shown or sent
    // then.
    if (isFinishing())
    {
      return;
    }
    mProgressDialog.dismiss();
    if (log == null)
    {
      Toast.makeText(this, R.string.log_failed_to_get_log_message, Toast.LENGTH_LONG).show();
    }
    else
    {
      // Message order: extra text if any, then the version, manufacturer, model and release line,
      // then the log.
      StringBuilder text = new StringBuilder();
      if (mAdditionalInfo != null)
      {
        text.append(mAdditionalInfo);
        text.append(DocApplication.LINE_SEPARATOR);
      }
      text.append(getString(R.string.log_device_info_fmt, getVersionName(), Build.MANUFACTURER,
          Build.MODEL, Build.VERSION.RELEASE));
      text.append(DocApplication.LINE_SEPARATOR);
      text.append(log);

      Intent intent = new Intent(mSendAction);
      intent.setData(mData);
      intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
      intent.putExtra(Intent.EXTRA_TEXT, text.toString());
      // The chooser lets the user pick the target app each time instead of using a saved default.
      startActivity(Intent.createChooser(intent, getString(R.string.log_chooser_title)));
    }
    // Reached on both success and failure, so this screen never stays open after the log is
    // handled.
    finish();
  }

  private String getVersionName()
  {
    try
    {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // A placeholder so the device line is still built.
      return "?";
    }
  }
}
