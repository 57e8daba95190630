/*
 * Lists the stored documents from the Documents content provider and lets the user act on them or
 * start new ones. A tap opens a QuickAction popup, and a long press opens a context menu. Both
 * offer open, rename, delete, upload and share. New documents begin at the camera or gallery
 * buttons, and the resulting image URI goes through onActivityResult to ImageActivity with the
 * ADD_DOC action. The id of the chosen row is kept in mItemId, so the managed rename and delete
 * dialogs can act on it after they are shown. The list cursor is re-queried on every resume and
 * after each delete.
 */
package com.ixletra.to.pdf.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.to.pdf.trial.adapters.DocumentListAdapter;
import com.ixletra.to.pdf.trial.broadcastreceiver.ExternalStorageStateReceiver;
import com.ixletra.to.pdf.trial.broadcastreceiver.InternalStorageStateReceiver;
import com.ixletra.to.pdf.trial.providers.Documents;
import com.ixletra.to.pdf.trial.util.DocUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class DocumentScanner extends Activity implements OnClickListener
{
  private static final String TAG = "DocumentScanner";
  /**
   * Opened by mCommentClick, with the web page from resources as the fallback.
   */
  private static final String MARKET_LINK = "market://search?q=pname:com.ixletra.to.pdf.trial";
  private static final int DIALOG_FREE_VERSION = 214;
  
  /**
   * Item ids for the options and context menus. onContextItemSelected and onOptionsItemSelected
   * switch on them, so they must stay distinct; all fourteen values here differ.
   */
  private final int MENU_ABOUT = 3;
  private final int MENU_ACTIVATE = 13;
  private final int MENU_DELETE = 6;
  private final int MENU_HELP = 4;
  private final int MENU_MOREAPP = 12;
  private final int MENU_OPEN = 9;
  private final int MENU_RENAME = 5;
  private final int MENU_SETTING = 2;
  private final int MENU_SHARE = 8;
  private final int MENU_UPLOAD = 7;
  private final int MENU_TEL_FRIEND = 14;
  private final int MENU_RATE_THIS_APP=15;
  private final int MENU_GET_FULL_VERSION=16;
  private final int MENU_SEND_LOG=17;
  
  private Animation mInAnimation;
  private ListView mDocListView;
  /**
   * Ids passed to showDialog, which onCreateDialog and onPrepareDialog switch on. They do not
   * overlap DIALOG_FREE_VERSION.
   */
  private final int DIALOG_ABOUT = 212;
  private final int DIALOG_DELETE = 211;
  private final int DIALOG_RENAME = 210;
  private final int DIALOG_INIT = 215;
  /**
   * When a message with this value reaches mHandler, the list is refreshed, the DIALOG_INIT
   * spinner is dismissed and the camera hint is shown. Being protected static, the value can be
   * read outside this class.
   */
  protected static final int QSINIT_FINISHED = 1000;
  
  /**
   * Request codes that onActivityResult tells apart: PICK_IMAGE for the gallery and
   * PICK_IMAGE_CAMERA_BUILTIN for the system camera. A DEFAULT_REQUEST result matters only when it
   * comes back as RESULT_FIRST_USER.
   */
  private final int DEFAULT_REQUEST = 101;
  private DocumentListAdapter mAdapter;
  private final int PICK_IMAGE = 100;
  private final int PICK_IMAGE_CAMERA_BUILTIN = 102;
  /**
   * Row id of the document last tapped or long-pressed. The rename and delete dialogs read it when
   * their buttons are pressed, so it must be set before showDialog is called.
   */
  private long mItemId;
  private Animation mOutAnimation;
  /**
   * Title loaded when the rename dialog is prepared; the OK handler saves nothing when the entered
   * title equals it.
   */
  private String mOriginalTitle;
  private TextView mCameraHint;
  /**
   * File URI the system camera is told to write to; onActivityResult hands it to ImageActivity
   * once the capture returns RESULT_OK.
   */
  private Uri mFileCameraBuiltin;
  /**
   * Created while the activity is constructed, so it is bound to that thread's looper. Both the
   * QSINIT_FINISHED message and the delayed hint Runnable run there.
   */
  private Handler mHandler = new initHandler();
  
  /**
   * Overrides dispatchMessage rather than handleMessage, so QSINIT_FINISHED is caught before any
   * callback is considered.
   */
  private class initHandler extends Handler 
  {
  	
  	@Override
  	public void dispatchMessage(Message msg) 
  	{
  		
  		switch(msg.what)
  		{
  		  case QSINIT_FINISHED:
  		    updateAdapter();
  		    // dismissDialog expects DIALOG_INIT to have been opened with showDialog on this
  		    // activity; otherwise the platform throws IllegalArgumentException.
  		    dismissDialog(DIALOG_INIT);
  		    showCameraBtnHint();
  		    break;
  		  // Runnables posted with postDelayed arrive with what 0 and land here;
  		  // super.dispatchMessage is what actually runs them.
  		  default:
  		    super.dispatchMessage(msg);
  		    break;
  		}
  		
  	}
  }
  
  
  /**
   * Column names matched by position with the view ids below: doc_title fills document_text, and
   * num_pages fills document_pagenum. Both arrays must keep the same length and order.
   */
  private String[] mAdapterFrom = {"doc_title", "num_pages"};
  private int[] mAdapterTo = {R.id.document_text, R.id.document_pagenum};

  private DialogInterface.OnClickListener mCommentClick = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      Uri uri;
      try
      {
        uri = Uri.parse(MARKET_LINK);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
        // No market app, open the web page instead
        uri = Uri.parse(getString(R.string.scanner_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
    }
  };

  /**
   * Shares a plain-text recommendation, with the app name as subject and recommend_msg as body.
   */
  private DialogInterface.OnClickListener mRecommendClick = new DialogInterface.OnClickListener()
  {
    public void onClick(DialogInterface dialog, int which)
    {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
      intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_msg));
      intent.setType("text/plain");
      startActivity(intent);
    }
  };

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // requestWindowFeature must run before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.main_layout);
    
    // DocUtil.initDir reports false when the document directories cannot be prepared, and the
    // storage error is then shown.
    boolean dirCheckOk = DocUtil.initDir();
    if (dirCheckOk == false)
    {
      DocUtil.showStorageErrorAndFinish(this);
    }
    
    mOutAnimation = AnimationUtils.loadAnimation(this, 
        R.anim.push_up_out);
    mInAnimation = AnimationUtils.loadAnimation(this, 
        R.anim.push_down_in);
    
    mDocListView = (ListView) findViewById(R.id.doc_list_view);
    
    // The adapter starts with a null cursor, so no rows appear until updateAdapter runs in
    // onResume or on QSINIT_FINISHED.
    initDocsView();

    // This activity is the click listener for all three buttons; onClick switches on their view
    // ids.
    findViewById(R.id.new_doc_from_camera).setOnClickListener(this);
    findViewById(R.id.new_doc_from_gallery).setOnClickListener(this);
    findViewById(R.id.doc_settings).setOnClickListener(this);
  }
  
  /**
   * Queries every document with the provider's default projection and sort order. changeCursor
   * closes the previous cursor, so only the newest one stays open. mAdapter must already exist,
   * which onCreate ensures before onResume.
   */
  void updateAdapter()
  {
    Cursor cursor = getContentResolver().query(Documents.Document.CONTENT_URI, null, null, 
        null, null);
    mAdapter.changeCursor(cursor);
  }
  
  private void initDocsView()
  {
    mDocListView.setVisibility(View.VISIBLE);
    mAdapter = new DocumentListAdapter(this, R.layout.doc_doc_list_item, null, mAdapterFrom, 
        mAdapterTo);
    mDocListView.setOnItemClickListener(mItemClick);
    // Long presses on rows are routed to onCreateContextMenu in this activity.
    mDocListView.setOnCreateContextMenuListener(this);
    mDocListView.setAdapter(mAdapter);
  }
  
  /**
   * Stores the tapped row id, then builds and shows a QuickAction popup anchored at the tapped
   * row.
   */
  private OnItemClickListener mItemClick = new OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
      mItemId = id;
      QuickAction qa = new QuickAction (v);
      getAction(id,qa);

    	qa.setAnimStyle(4);
    	qa.show();
    }

    
  };
  
  
  /**
   * Undoes the two registrations made in onStart. unregisterReceiver throws
   * IllegalArgumentException for a receiver that is not registered, so the start/stop pairing must
   * be kept.
   */
  @Override
  protected void onStop()
  {
    unregisterReceiver(mExStorageReceiver);
    unregisterReceiver(mInStorageReceiver);
    super.onStop();
  }
  
  
  /**
   * Built in field initializers, so both exist before onStart registers them; the external one is
   * given this activity.
   */
  private ExternalStorageStateReceiver mExStorageReceiver = new ExternalStorageStateReceiver(this);
  private InternalStorageStateReceiver mInStorageReceiver = new InternalStorageStateReceiver();
  
  @Override
  protected void onStart()
  {
    registerReceiver(mExStorageReceiver, mExStorageReceiver.getIntentFilter());
    registerReceiver(mInStorageReceiver, mInStorageReceiver.getIntentFilter());
    super.onStart();
  }
  

  /**
   * Adds five action items (open, rename, delete, upload, share), each of which dismisses the
   * popup after acting. Unlike the context menu, all five are added regardless of low internal
   * storage. The uri is fixed from the tapped id when the popup is built.
   */
  private void getAction(final long id, final QuickAction  qa){
	  final Uri uri=ContentUris.withAppendedId(Documents.Document.CONTENT_URI, id);
	  ActionItem openAction=new ActionItem();
	  openAction.setTitle(getString(R.string.menu_title_open));
	  openAction.setIcon(getResources().getDrawable(R.drawable.ic_edit));
	  openAction.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
		        Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, id);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri, DocumentScanner.this, DocumentActivity.class);
		        // Started for a result, so a RESULT_FIRST_USER from DocumentActivity also finishes
		        // this activity through onActivityResult.
		        startActivityForResult(intent, DEFAULT_REQUEST);
		        qa.dismiss();
		}
	});
	  qa.addActionItem(openAction);
	  
	  ActionItem renameAction= new ActionItem();
	  renameAction.setTitle(getString(R.string.menu_title_rename));
	  renameAction.setIcon(getResources().getDrawable(R.drawable.ic_rename));
	  renameAction.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
	        // The dialog reads mItemId, which onItemClick set to this row before the popup
	        // appeared.
	        showDialog(DIALOG_RENAME);
	        qa.dismiss();
		  
		}
	});
	  qa.addActionItem(renameAction);

	  ActionItem deleteAction = new ActionItem();
	  deleteAction.setTitle(getString(R.string.menu_title_delete));
	  deleteAction.setIcon(getResources().getDrawable(R.drawable.ic_delete));
	  deleteAction.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
	        showDialog(DIALOG_DELETE);
	        qa.dismiss();
		}
	});
	  qa.addActionItem(deleteAction);
	  
	  ActionItem uploadAction = new ActionItem();
	  uploadAction.setTitle(getString(R.string.menu_title_upload));
	  uploadAction.setIcon(getResources().getDrawable(R.drawable.ic_upload));
	  uploadAction.setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
	        String projections[] = new String[] {"_id", "_data", "doc_title"};
	        Cursor cursor = getContentResolver().query(uri, projections, null, null, null);
	        if (cursor.moveToNext())
	        {
	          String path = cursor.getString(1);
	          Uri uri2 = Uri.parse("file://" + path);
	          Intent intent = new Intent(DocumentScanner.this, GoogleDocs.class);
	          intent.setAction(Intent.ACTION_SEND);
	          intent.setType("application/pdf");
	          intent.putExtra(Intent.EXTRA_STREAM, uri2);
	          startActivity(intent);
	        }
	        cursor.close();
		  qa.dismiss();
		}
	});
	  qa.addActionItem(uploadAction);
	  
	  ActionItem shareAction = new ActionItem();
	  shareAction.setTitle(getString(R.string.menu_title_share));
	  shareAction.setIcon(getResources().getDrawable(R.drawable.ic_share));
	  shareAction.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
			        // Column 0 is the path and column 1 the title. The list holds at most one
			        // item, so shareDocuments normally uses ACTION_SEND. With no matching row the
			        // list is empty and goes out as ACTION_SEND_MULTIPLE with no streams.
			        String projects[] = new String[] { "_data", "doc_title" };
			        Cursor cursor = getContentResolver().query(uri, projects, null, null, null);
			        ArrayList<DocumentListItem> docsList = new ArrayList<DocumentListItem>();
			        if (cursor.moveToNext())
			        {
			          String path = cursor.getString(0);
			          String title = cursor.getString(1);
			          DocumentListItem docItem = new DocumentListItem(id, path, title);
			          docsList.add(docItem);
			        }
			        cursor.close();
			        shareDocuments(docsList);

	    	  qa.dismiss();
	    }
	});
	  qa.addActionItem(shareAction);
	  

}
  
  @Override
  protected void onResume() 
  {
    // Storage is checked on every return to the screen, and the list is then re-queried so that
    // documents added, renamed or deleted in child activities show up.
    if (DocUtil.hasStorage(false) == false)
    {
      DocUtil.showStorageErrorAndFinish(this);
    }
    DocUtil.checkLowExternalStorageAndFinish(this);
    DocUtil.checkLowInternalStorageAndFinish(this);
    updateAdapter();
    super.onResume();
    
  }

  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {

    // Only the adapter's current cursor can still be open, because changeCursor already closed the
    // earlier ones.
    Cursor cursor = mAdapter.getCursor();
    if (cursor != null && cursor.isClosed() == false)
    {
      cursor.close();
    }
    
    super.onDestroy();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)
  {
    // The menu is registered on the ListView, so menuInfo is an AdapterContextMenuInfo whose id is
    // the row id of the pressed document.
    AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, info.id);
    ContentResolver resolver = getContentResolver();
    Cursor cursor = resolver.query(uri, new String[] {"doc_title"}, null, null,
        null);
    // The header shows the document title only if the row still exists.
    if (cursor.moveToFirst())
    {
      String title = cursor.getString(cursor.getColumnIndexOrThrow("doc_title"));
      menu.setHeaderTitle(title);
    }
    cursor.close();
    
    // Open is always offered. Rename, delete, upload and share are added only while internal
    // storage is not low.
    menu.add(0, MENU_OPEN, 0, R.string.menu_title_open);
    if (DocApplication.isLowInternalStorage() == false)
    {
      menu.add(0, MENU_RENAME, 0, R.string.menu_title_rename);
      menu.add(0, MENU_DELETE, 0, R.string.menu_title_delete);
      menu.add(0, MENU_UPLOAD, 0, R.string.menu_title_upload);
      menu.add(0, MENU_SHARE, 0, R.string.menu_title_share);
    }
    super.onCreateContextMenu(menu, view, menuInfo);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.d("ImageActivity", "(data == nul)=? "+(data == null));    
    // The gallery branch needs data because the picked image URI comes from it. The camera branch
    // does not read data, since the image went to the EXTRA_OUTPUT file. Both start ImageActivity
    // with the ADD_DOC action and the image URI.
    if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null)
    {
      Uri uri = data.getData();
      Intent intent = new Intent("com.ixletra.to.pdf.trial.ADD_DOC", uri, this, ImageActivity.class);
      startActivity(intent);
    }
    else if(requestCode == PICK_IMAGE_CAMERA_BUILTIN && resultCode == RESULT_OK)
    {
      Intent intent = new Intent("com.ixletra.to.pdf.trial.ADD_DOC", mFileCameraBuiltin, this, ImageActivity.class);
      startActivity(intent);
      
    }
    // A child activity returning RESULT_FIRST_USER closes this one too
    else if(resultCode == RESULT_FIRST_USER)
    {
      setResult(RESULT_FIRST_USER);
      finish();
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean result = true;
    AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
    long id = menuInfo.id;
    Log.d("DocumentScannerActivity", "id " + id);
    // Set here too, so that a rename or delete chosen from the context menu acts on this row.
    mItemId = id;
    Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, id);

    switch (item.getItemId())
    {
      case MENU_OPEN:
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, DocumentActivity.class);
        startActivityForResult(intent, DEFAULT_REQUEST);
        return true;
      }
      case MENU_RENAME:
      {
        showDialog(DIALOG_RENAME);
        return true;
      }
      case MENU_DELETE:
      {
        showDialog(DIALOG_DELETE);
        return true;
      }
      case MENU_SHARE:
      {
        String projects[] = new String[] { "_data", "doc_title" };
        Cursor cursor = getContentResolver().query(uri, projects, null, null, null);
        ArrayList<DocumentListItem> docsList = new ArrayList<DocumentListItem>();
        if (cursor.moveToNext())
        {
          String path = cursor.getString(0);
          String title = cursor.getString(1);
          DocumentListItem docItem = new DocumentListItem(id, path, title);
          docsList.add(docItem);
        }
        cursor.close();
        shareDocuments(docsList);
        
        
        return true;
      }
      case MENU_UPLOAD:
      {
        String projections[] = new String[]
        {"_id", "_data", "doc_title"};
        Cursor cursor = getContentResolver().query(uri, projections, null, null, null);
        if (cursor.moveToNext())
        {
          String path = cursor.getString(1);
          Uri uri2 = Uri.parse("file://" + path);
          Intent intent = new Intent(this, GoogleDocs.class);
          intent.setAction(Intent.ACTION_SEND);
          intent.setType("application/pdf");
          intent.putExtra(Intent.EXTRA_STREAM, uri2);
          startActivity(intent);
        }
        cursor.close();
        return true;
      }
      default:
      {
        // Unknown ids fall to the platform, whose result is returned.
        result = super.onContextItemSelected(item);
      }
    }
    return result;
  }
  
  /**
   * Repeats initDocsView step for step. Calling it installs a fresh adapter with a null cursor, so
   * the list stays empty until updateAdapter runs again.
   */
  private void setupViews()
  {
    mDocListView.setVisibility(View.VISIBLE);
    mAdapter = new DocumentListAdapter(this, R.layout.doc_doc_list_item, null, mAdapterFrom, 
        mAdapterTo);
    mDocListView.setOnItemClickListener(mItemClick);
    mDocListView.setOnCreateContextMenuListener(this);
    mDocListView.setAdapter(mAdapter);
  }  
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.new_doc_from_camera:
      {
        
        // As for the gallery, the camera opens only when neither storage is low.
        if (DocApplication.isLowInternalStorage())
        {
          DocUtil.checkLowInStorageFinished(this);
          break;
        }
        if (DocApplication.isLowExternalStorage())
        {
          DocUtil.checkLowExStorageFinished(this);
          break;
        }
        // key_use_builtin_camera defaults to false, which selects the in-app CameraApi activity.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean useBuiltinCamera = preferences.getBoolean("key_use_builtin_camera", false);
        if (useBuiltinCamera)
        {
          // The path from DocUtil.createNamebyTime under DIR_TEMP is passed to the camera as
          // EXTRA_OUTPUT. It is kept in mFileCameraBuiltin because onActivityResult needs it once
          // the camera returns.
          String fileName = DocUtil.createNamebyTime(".jpg", DocUtil.DIR_TEMP);
          mFileCameraBuiltin = Uri.fromFile(new File(fileName));
          Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
          i.putExtra(MediaStore.EXTRA_OUTPUT, mFileCameraBuiltin);
          startActivityForResult(i, PICK_IMAGE_CAMERA_BUILTIN);
        }
        else
        {
          Intent intent = new Intent(this, CameraApi.class);
          intent.setAction("com.ixletra.to.pdf.trial.ADD_DOC");
          startActivityForResult(intent, DEFAULT_REQUEST);
        }
        break;
      }
      case R.id.new_doc_from_gallery:
      {
        // Internal storage is checked first, so at most one low-storage message appears per click.
        if (DocApplication.isLowInternalStorage())
        {
          DocUtil.checkLowInStorageFinished(this);
        }
        else if (DocApplication.isLowExternalStorage())
        {
          DocUtil.checkLowExStorageFinished(this);
        }
        else
        {
          // The chosen image comes back to onActivityResult under PICK_IMAGE.
          Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          intent.setType("image/*");
          startActivityForResult(intent, PICK_IMAGE);
        }
        break;
      }
      case R.id.doc_settings:
      {
        startActivity(new Intent(this, SettingActivity.class));
        break;
      }
      default:
        break;
    }
  }
  
  /**
   * Shows the camera button hint for four seconds
   */
  void showCameraBtnHint()
  {
    // Looked up on each call and kept in a field so the delayed Runnable can hide the same view.
    mCameraHint = (TextView) findViewById(R.id.camera_btn_hint);
    mCameraHint.setVisibility(View.VISIBLE);
    
    mHandler.postDelayed(new Runnable()
    {
      public void run()
      {
        mCameraHint.setVisibility(View.GONE);
      }
    }, 4000);
  }
  
  /**
   * showDialog calls this once per id and then reuses the dialog, so anything that depends on the
   * selected document is filled in by onPrepareDialog instead.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
      case DIALOG_RENAME:
      {
        View view = LayoutInflater.from(this).inflate(R.layout.rename_dialog, null);
        final EditText titleText = (EditText)view.findViewById(R.id.rename_dialog_edit);
        // Left empty here; onPrepareDialog writes the current title each time the dialog opens.
        titleText.setText(null);
        InputFilter[] inputFilter = { new MaxCharFilter() };
        titleText.setFilters(inputFilter);
        dialog = (new AlertDialog.Builder(this))
            .setTitle(R.string.rename_dialog_text)
            .setView(view)
            .setPositiveButton(R.string.rename_dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
              // The input is trimmed before comparing. For example, with the original title
              // "Invoice", typing " Invoice " trims to an equal string, so nothing is saved and
              // the field is reset.
              String title = titleText.getText().toString().trim();
              if(!title.equals(mOriginalTitle))
              {
                // DocumentActivity.checkDocTitle decides validity; for an invalid title nothing is
                // written here.
                boolean isValid = DocumentActivity.checkDocTitle(title, DocumentScanner.this);
                if (isValid)
                {
                  // The file path is read from _data and passed with the new title to
                  // DocumentActivity.updateDocTitle.
                  Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, mItemId);
                  Cursor cursor = getContentResolver().query(uri, new String[] {"_data"}, 
                      null, null, null);
                  String path = "";
                  if (cursor.moveToFirst())
                  {
                    path = cursor.getString(0);
                  }
                  cursor.close();
                  DocumentActivity.updateDocTitle(mItemId, title, path, DocumentScanner.this);
                }
              }
              else
              {
                titleText.setText(mOriginalTitle);
              }

            }
          })
            .setNegativeButton(R.string.rename_dialog_cancel, null)
            .create();
        // Its views are built now, so onPrepareDialog finds the field even when it runs first.
        dialog.create();
        break;
      }
      case DIALOG_DELETE:
      {
        // The message set here is replaced in onPrepareDialog before every showing, so
        // delete_dialog_message_normal is the text the user sees.
        dialog = (new AlertDialog.Builder(this))
            .setTitle(R.string.delete_dialog_alert)
            .setMessage(getResources().getString(R.string.delete_dialog_message_multi))
            .setPositiveButton(R.string.delete_dialog_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                // mItemId is read when the button is pressed, and the list is re-queried after the
                // provider delete.
                Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, mItemId);
                Log.d(TAG, "URI = " + uri);
                getContentResolver().delete(uri, null, null);
              updateAdapter();
            }
          })
            .setNegativeButton(R.string.delete_dialog_cancel, null)
            .create();
        break;
      }
      case DIALOG_INIT: 
      {
      	
      	// Not cancelable, so the spinner stays up until the QSINIT_FINISHED message dismisses it.
      	ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.init_dialog_msg));
        return progressDialog;
      	
      }
      default:
      {
        // For ids without a case, the platform's result is returned.
        dialog = super.onCreateDialog(id);
        break;
      }
    }
    return dialog;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    // Built from mItemId before the switch; only the rename case uses it.
    Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, mItemId);
    switch (id)
    {
      case DIALOG_ABOUT:
      {
        // Fills TextView01 with about_version formatted with the full_version string.
        TextView tv = (TextView) dialog.findViewById(R.id.TextView01);
        String about = getString(R.string.about_version, getString(R.string.full_version));
        tv.setText(about);
        
        
        
        break;
      }
      case DIALOG_DELETE:
      {
        AlertDialog dlg = (AlertDialog) dialog;
        dlg.setMessage(getResources().getString(R.string.delete_dialog_message_normal));
        break;
      }
      case DIALOG_RENAME:
      {
        // The query uses a null projection, so doc_title is found by name; getColumnIndexOrThrow
        // throws IllegalArgumentException if that column is missing.
        Cursor cursor = getContentResolver().query(uri, null, null, null,
            null);
        final EditText renameDialogEdit = 
          (EditText) dialog.findViewById(R.id.rename_dialog_edit);
        if (cursor.moveToFirst())
        {
          mOriginalTitle = cursor.getString(cursor.getColumnIndexOrThrow("doc_title"));
          renameDialogEdit.setText(mOriginalTitle);
          // With all text selected, typing replaces the whole old title.
          renameDialogEdit.selectAll();
          renameDialogEdit.requestFocus();

          // The soft keyboard is requested 500 ms later, once the dialog has been shown; the
          // request goes through the Timer's own thread, which ends with it.
          final Timer timer = new Timer();
          timer.schedule(new TimerTask()
          {
            @Override
            public void run()
            {
              // Show the soft keyboard after a short delay
              InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(renameDialogEdit, InputMethodManager.SHOW_IMPLICIT);              
              timer.cancel();
            }
          }, 500);

        }
        cursor.close();
        break;
      }
    }
    super.onPrepareDialog(id, dialog);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
   // The order arguments 1 to 5 set the display order. Returning true lets the menu show.
   menu.add(0, MENU_SETTING, 1, R.string.menu_setting).setIcon(R.drawable.ic_menu_preferences);
   menu.add(0, MENU_RATE_THIS_APP, 2, R.string.menu_rate_this_app).setIcon(R.drawable.ic_menu_rate_me);
   menu.add(0, MENU_GET_FULL_VERSION, 3, R.string.menu_get_full_version).setIcon(R.drawable.ic_menu_full_version);
   menu.add(0, MENU_TEL_FRIEND, 4, R.string.menu_tel_friend).setIcon(R.drawable.ic_menu_tel_friend);
   menu.add(0, MENU_SEND_LOG, 5, R.string.menu_send_log).setIcon(R.drawable.ic_menu_log_error);
   return true;
    
  }
  
  
  @Override
  public View onCreatePanelView (int featureId)
  {
    LinearLayout layout;
    
    // Returning null for the options panel lets the window build its standard menu panel.
    if (featureId == Window.FEATURE_OPTIONS_PANEL)
    {
      layout = new LinearLayout(this);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(320, 100);
      layout.setLayoutParams(layoutParams);
      
      return null;
    }
    
    // Other panels use the default
    return super.onCreatePanelView (featureId);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Ids without a case return false without consulting the platform.
    boolean handled = false;
    switch (item.getItemId())
    {
      case MENU_SETTING:
      {
        startActivity(new Intent(this, SettingActivity.class));
        handled = true;
        break;
      }
      case MENU_RATE_THIS_APP: {
    	  DocUtil.showRateApplicationDialog(DocumentScanner.this);
        handled = true;
        break;
      }
      case MENU_SEND_LOG: {
          collectAndSendLog();
          handled = true;
          break;
        }
    	case MENU_GET_FULL_VERSION: 
    	{
    		DocUtil.getFullVersionFromMarket(DocumentScanner.this);
    		handled = true;
    		break;	

    	}
    	case MENU_TEL_FRIEND: {
  		  DocUtil.launchTellFriendIntent(DocumentScanner.this);
          handled = true;
          break;
    	}
    }
    return handled;
  }
  
  
  void shareDocuments(List<DocumentListItem> list)
  {
    try
    {
      ArrayList<Uri> listUris = new ArrayList<Uri>();
      Intent intent = new Intent();
      intent.setType("application/pdf");
      Uri uri;
      for (DocumentListItem item : list)
      {
        uri = Uri.parse("file://" + item.path());
        listUris.add(uri);
      }
      if (list.size() == 1)
      {
        intent.setAction(Intent.ACTION_SEND);
        uri = Uri.parse("file://" + list.get(0).path());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
      }
      else
      { 
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUris);
      }
      Intent chooser = Intent.createChooser(intent, getText(R.string.sendDocument));
      startActivity(chooser);
    }
    catch (ActivityNotFoundException e)
    {
      // No app can handle the share
      Toast.makeText(this, R.string.no_way_to_share_document, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Asks the user first, with the feedback address substituted into the message. OK starts
   * SendLogActivity in a new task, passing the SENDTO action, the feedback address as a data URI,
   * extra info, a subject and the format "time" as extras.
   */
  private void collectAndSendLog(){

      new AlertDialog.Builder(this)
          .setTitle(getString(R.string.app_name))
          .setIcon(android.R.drawable.ic_dialog_info)
          .setMessage(String.format(getString(R.string.log_collector_message), getString(R.string.feedback_mail)))
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int whichButton) {
                  Intent intent = new Intent(DocumentScanner.this, SendLogActivity.class);
                  intent.setAction("com.ixletra.to.pdf.trial.intent.action.SEND_LOG");
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.putExtra("com.ixletra.to.pdf.trial.intent.extra.SEND_INTENT_ACTION",
                          Intent.ACTION_SENDTO);
                  intent.putExtra("com.ixletra.to.pdf.trial.intent.extra.DATA", Uri.parse(getString(R.string.feedback_mail)));
                  intent.putExtra("com.ixletra.to.pdf.trial.intent.extra.ADDITIONAL_INFO", getString(R.string.log_collector_additional_info));
                  intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.log_collector_subject));
                  intent.putExtra("com.ixletra.to.pdf.trial.intent.extra.FORMAT", "time");
                  startActivity(intent);
              }
         })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /*
   * Shows a dialog offering to send the log
   */
  private void displayLog(){
      ScrollView _svLogs = new ScrollView(this);
      _svLogs.setPadding(10, 10, 10, 10);

      LinearLayout _llLogs = new LinearLayout(this);
      _llLogs.setOrientation(LinearLayout.VERTICAL);
      _svLogs.addView(_llLogs);

      TextView tlog = new TextView(this);

      TextView header = new TextView(this);
      header.setText(getString(R.string.display_log_dialog_header));
      tlog.setTextColor(Color.WHITE);
      header.setTextColor(Color.WHITE);
      _llLogs.addView(header);
      _llLogs.addView(tlog);

      AlertDialog alert = new AlertDialog.Builder(this).create();
      alert.setTitle(getString(R.string.app_name) +  getString(R.string.display_log_dialog_error_report));
      alert.setIcon(R.drawable.icon);
      alert.setView(_svLogs);
      // The button labels are literal strings, not resources.
      alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Continuer", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              startActivity(new Intent(DocumentScanner.this, SendLogActivity.class));
          }
      });
          alert.setButton(AlertDialog.BUTTON_POSITIVE,
                "Annuler", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

      alert.show();
  }

}
