/*
 * Shows one document's title and page list, and keeps its provider rows and PDF file in step with
 * its pages. An ADD_DOC intent first inserts a new document row; any other intent names an
 * existing row by Uri, and mDocId then drives every query. Adding pages (camera or gallery,
 * through child activities) and deleting them run on a worker thread in updateInBackground. That
 * thread renumbers the pages, updates the document row and rewrites the PDF, then posts
 * DOCUMENT_UPDATED so that mHandler closes the progress dialog and requeries. Renaming checks the
 * title, then moves the PDF to the path derived from it.
 */
package com.ixletra.to.pdf.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletra.to.pdf.trial.broadcastreceiver.ExternalStorageStateReceiver;
import com.ixletra.to.pdf.trial.broadcastreceiver.InternalStorageStateReceiver;
import com.ixletra.to.pdf.trial.providers.Documents;
import com.ixletra.to.pdf.trial.util.DocUtil;
import com.valririx.docscanner.pdf.PDFManager;
import com.valririx.docscanner.pdf.PageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One document: its pages, adding and deleting pages, its PDF (kept in step with the pages),
 * viewing, sharing and renaming it. A new document arrives as ADD_DOC with its first picture.
 */
public class DocumentActivity extends Activity implements OnClickListener
{
  private static final String TAG = "DocumentActivity";
  private static final String ACTION_ADD_DOC = "com.ixletra.to.pdf.trial.ADD_DOC";
  private static final String ACTION_ADD_PAGE = "com.ixletra.to.pdf.trial.ADD_PAGE";

  /** Characters that a file name on the card cannot hold. */
  private static final String FORBIDDEN_CHARS = "/\\:*?\"<>|";

  /**
   * Ids for showDialog; each dialog is built once in onCreateDialog and reused on later shows.
   */
  private static final int DIALOG_RENAME = 310;
  private static final int DIALOG_DELETE_PAGE = 311;
  private static final int DIALOG_CREATE_PDF = 312;

  /**
   * Request codes that onActivityResult tells apart; ADD_PAGE_REQUEST is shared by the camera and
   * by ImageActivity, which answer alike.
   */
  private static final int PICK_IMAGE = 100;
  private static final int ADD_PAGE_REQUEST = 101;
  private static final int VIEW_PAGE_REQUEST = 102;

  /**
   * Sent by the worker thread once a page change is stored and the PDF written, and handled on the
   * main thread.
   */
  protected static final int DOCUMENT_UPDATED = 1000;

  /**
   * _id is needed by the cursor adapter and also tags each row's delete button; thum_path feeds
   * bindView.
   */
  private static final String[] PAGE_PROJECTION = {"_id", "page_number", "thum_path"};
  /**
   * Only page_number is bound by SimpleCursorAdapter itself; the thumbnail and the delete button
   * are set in PageListAdapter.bindView.
   */
  private String[] mAdapterFrom = {"page_number"};
  private int[] mAdapterTo = {R.id.num_page_item};

  /**
   * Row id of the shown document, set by openIntent or newDocument; the worker thread reads it for
   * the inserts and the sync.
   */
  private long mDocId;
  /** Row id of the page whose delete button was pressed; the delete dialog reads it. */
  private long mPageId;
  private TextView mTitleView;
  private ListView mPageListView;
  private SimpleCursorAdapter mAdapter;
  private EditText mRenameEdit;

  /**
   * Built as a field, so it belongs to the main thread that creates the activity; the worker's
   * message is therefore handled where dialogs and views may be touched.
   */
  private Handler mHandler = new Handler()
  {
    @Override
    public void dispatchMessage(Message msg)
    {
      switch (msg.what)
      {
        case DOCUMENT_UPDATED:
          // The dialog was shown by updateInBackground before the worker started, so there is
          // always one to dismiss.
          dismissDialog(DIALOG_CREATE_PDF);
          updateViews();
          break;
        default:
          super.dispatchMessage(msg);
          break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.document_layout);

    mTitleView = (TextView) findViewById(R.id.doc_title);
    mPageListView = (ListView) findViewById(R.id.doc_list_view);
    // Starts without a cursor; updateViews supplies the first one.
    mAdapter = new PageListAdapter(this, R.layout.doc_page_list_item, null, mAdapterFrom,
        mAdapterTo);
    mPageListView.setAdapter(mAdapter);
    mPageListView.setOnItemClickListener(mPageClick);

    findViewById(R.id.rename_doc).setOnClickListener(this);
    findViewById(R.id.btn_camera).setOnClickListener(this);
    findViewById(R.id.btn_gallery).setOnClickListener(this);
    findViewById(R.id.btn_pdf).setOnClickListener(this);
    findViewById(R.id.btn_share).setOnClickListener(this);

    openIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    // Started again with FLAG_ACTIVITY_SINGLE_TOP while on top: the new picture makes its own
    // document.
    super.onNewIntent(intent);
    setIntent(intent);
    openIntent(intent);
  }

  private void openIntent(Intent intent)
  {
    // ADD_DOC carries the first picture's file Uri as data, and its path becomes the first page.
    if (ACTION_ADD_DOC.equals(intent.getAction()))
    {
      newDocument(intent.getData().getPath());
      // From now on this screen shows that document, also when it is made again.
      setIntent(new Intent(Intent.ACTION_VIEW,
          ContentUris.withAppendedId(Documents.Document.CONTENT_URI, mDocId)));
    }
    else
    {
      // Any other intent must carry a document Uri whose last path segment is the row id.
      mDocId = ContentUris.parseId(intent.getData());
    }
    updateViews();
  }

  /**
   * Stores a new document with a title made from the time and the settings' page size and
   * orientation; its first page and its PDF follow in the background.
   */
  private void newDocument(String picture)
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // The time uses dots, not colons, because a colon is in FORBIDDEN_CHARS and the title also
    // names the PDF file.
    String title = getString(R.string.default_title) + " "
        + DateFormat.format("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis());
    ContentValues values = new ContentValues();
    values.put(Documents.Document.TITLE, title);
    values.put(Documents.Document._DATA, DocUtil.createPdfPath(title));
    // The preferences hold these values as strings, so they are parsed; the given defaults apply
    // when a key is absent.
    values.put(Documents.Document.PAGE_SIZE,
        Integer.parseInt(preferences.getString("key_pdf_size", "3")));
    values.put(Documents.Document.PAGE_ORIENTATION,
        Integer.parseInt(preferences.getString("key_pdf_orientation", "0")));
    Uri uri = getContentResolver().insert(Documents.Document.CONTENT_URI, values);
    // mDocId must be set before the worker starts, because addPageRow and syncDocument read it.
    mDocId = ContentUris.parseId(uri);
    // -1 means that no page is to be deleted.
    updateInBackground(picture, -1);
  }

  /** Shows the title and reloads the pages in page order. */
  void updateViews()
  {
    // Runs the queries on the main thread; the title cursor is closed here, while the page cursor
    // goes to the adapter.
    Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, mDocId);
    Cursor cursor = getContentResolver().query(uri, new String[] {"doc_title"}, null, null,
        null);
    // With no row for mDocId, the old title stays on screen.
    if (cursor.moveToFirst())
    {
      mTitleView.setText(cursor.getString(0));
    }
    cursor.close();
    // changeCursor closes the cursor it replaces, so only the last one is left for onDestroy to
    // close.
    mAdapter.changeCursor(getContentResolver().query(Documents.Image.docUri(mDocId),
        PAGE_PROJECTION, null, null, Documents.Image.DEFAULT_SORT_ORDER));
  }

  /**
   * Adds the picture as the last page (when not null) or deletes the page row (when not -1), then
   * brings the document row and the PDF in step, behind the progress dialog.
   */
  private void updateInBackground(final String picture, final long deletedPage)
  {
    // Shown before the thread starts; since it cannot be cancelled, no second change can begin
    // until DOCUMENT_UPDATED.
    showDialog(DIALOG_CREATE_PDF);
    new Thread()
    {
      public void run()
      {
        // Adding and deleting come first, so that syncDocument sees the final set of pages.
        if (picture != null)
        {
          addPageRow(picture);
        }
        if (deletedPage != -1)
        {
          // The provider's trigger deletes the page's picture and thumbnail.
          getContentResolver().delete(
              ContentUris.withAppendedId(Documents.Image.CONTENT_URI, deletedPage), null, null);
        }
        syncDocument(getContentResolver(), mDocId);
        mHandler.sendEmptyMessage(DOCUMENT_UPDATED);
      }
    }.start();
  }

  private void addPageRow(String picture)
  {
    ContentResolver resolver = getContentResolver();
    // The new page takes number count + 1: with three pages stored it becomes 4, after the others
    // in page order.
    Cursor cursor = resolver.query(Documents.Image.docUri(mDocId), new String[] {"_id"}, null,
        null, null);
    int count = cursor.getCount();
    cursor.close();
    ContentValues values = new ContentValues();
    values.put(Documents.Image._DATA, picture);
    values.put(Documents.Image.THUMB_DATA, DocUtil.makeThumbnail(picture));
    values.put(Documents.Image.PAGE_NUM, count + 1);
    values.put(Documents.Image.DOCUMENT_ID, mDocId);
    resolver.insert(Documents.Image.CONTENT_URI, values);
  }

  /**
   * Numbers the pages 1..n in their order, stores the page count, the first page's thumbnail as
   * the document's and the PDF path, then writes the PDF.
   */
  private static void syncDocument(ContentResolver resolver, long docId)
  {
    // Called on the worker thread; every step goes through the resolver, so it needs no activity
    // state.
    Uri docUri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, docId);
    Cursor cursor = resolver.query(docUri, new String[] {"doc_title", "pdf_size",
        "pdf_orientation"}, null, null, null);
    // When the document row is gone, there is nothing to sync.
    if (cursor.moveToFirst() == false)
    {
      cursor.close();
      return;
    }
    // The path is rebuilt from the current title, so a failed move in updateDocTitle is mended
    // here too.
    String pdfPath = DocUtil.createPdfPath(cursor.getString(0));
    int pageSize = cursor.getInt(1);
    int orientation = cursor.getInt(2);
    cursor.close();

    List<String> pictures = new ArrayList<String>();
    String firstThumb = null;
    cursor = resolver.query(Documents.Image.docUri(docId), new String[] {"_id", "page_number",
        "_data", "thum_path"}, null, null, Documents.Image.DEFAULT_SORT_ORDER);
    while (cursor.moveToNext())
    {
      // The n-th row in the default order gets number n: pages numbered 1, 3, 4 after deleting
      // page 2 become 1, 2, 3, and rows already right are not written.
      int number = cursor.getPosition() + 1;
      if (cursor.getInt(1) != number)
      {
        ContentValues values = new ContentValues();
        values.put(Documents.Image.PAGE_NUM, number);
        resolver.update(ContentUris.withAppendedId(Documents.Image.CONTENT_URI,
            cursor.getLong(0)), values, null, null);
      }
      if (number == 1)
      {
        firstThumb = cursor.getString(3);
      }
      pictures.add(cursor.getString(2));
    }
    cursor.close();

    ContentValues values = new ContentValues();
    values.put(Documents.Document.PAGES, pictures.size());
    values.put(Documents.Document._DATA, pdfPath);
    // thumb is null when there are no pages or the thumbnail file cannot be decoded.
    Bitmap thumb = firstThumb == null ? null : BitmapFactory.decodeFile(firstThumb);
    values.put(Documents.Document.THUMB_DATA, DocUtil.bitmapToByteArray(thumb));
    resolver.update(docUri, values, null, null);

    if (pictures.isEmpty())
    {
      // No pages, no PDF.
      new File(pdfPath).delete();
    }
    else
    {
      // The stored page-size number is turned into a size by PageSize.
      writePdf(pdfPath, pictures, PageSize.getPageSize(pageSize), orientation);
    }
  }

  /**
   * One page per picture, each fitted into the page (turned when the orientation is 1) with its
   * aspect ratio kept, centred; a picture that EXIF turns by 90 or 270 degrees is fitted turned.
   */
  private static void writePdf(String pdfPath, List<String> pictures, PageSize.Size size,
      int orientation)
  {
    // Orientation 1 swaps the sides: a size 600 wide and 800 high gives a page 800 wide and 600
    // high.
    float pageWidth = orientation == 1 ? size.height : size.width;
    float pageHeight = orientation == 1 ? size.width : size.height;
    PDFManager pdf = PDFManager.getInstance();
    // One native canvas serves the whole app.
    synchronized (pdf)
    {
      // createCanvas and releaseCanvas are paired inside the lock, so no other thread draws onto
      // this canvas meanwhile.
      pdf.createCanvas();
      for (String picture : pictures)
      {
        int[] bound = DocUtil.getImageBound(picture);
        // A picture whose size cannot be read is left out, so the PDF then has fewer pages than
        // the list.
        if (bound == null)
        {
          Log.e(TAG, "Can not read page " + picture);
          continue;
        }
        float width = bound[0];
        float height = bound[1];
        // A picture that EXIF turns by 90 or 270 degrees is measured with its sides swapped, so
        // the fit matches how it shows.
        if (DocUtil.getImageRotation(picture) % 180 != 0)
        {
          width = bound[1];
          height = bound[0];
        }
        // Fit with the aspect ratio kept: on an 800 by 600 page, a 1200 by 900 picture gets
        // min(0.667, 0.667) and fills the page, while a 1600 by 600 picture gets min(0.5, 1) = 0.5
        // and becomes 800 by 300, placed 150 from the top.
        float scale = Math.min(pageWidth / width, pageHeight / height);
        float imWidth = width * scale;
        float imHeight = height * scale;
        // The box is given in the turned page's units, while the size is passed unturned with the
        // orientation beside it.
        pdf.drawImage(picture, null, (pageWidth - imWidth) / 2, (pageHeight - imHeight) / 2,
            imWidth, imHeight, size.width, size.height, orientation);
      }
      // A non-zero result is only logged; the canvas is released either way.
      if (pdf.save2PdfFile(pdfPath) != 0)
      {
        Log.e(TAG, "Can not write " + pdfPath);
      }
      pdf.releaseCanvas();
    }
  }

  /**
   * Whether the title can name a document and its PDF file; if not, tells the user why.
   */
  public static boolean checkDocTitle(String title, Context context)
  {
    // A blank title is rejected before the loop; the loop then rejects control characters below
    // space and any of FORBIDDEN_CHARS, so "a/b" fails at the slash.
    boolean valid = title.trim().length() > 0;
    for (int i = 0; valid && i < title.length(); i++)
    {
      char c = title.charAt(i);
      valid = c >= ' ' && FORBIDDEN_CHARS.indexOf(c) == -1;
    }
    // A name already taken would overwrite another document's PDF.
    if (valid && new File(DocUtil.createPdfPath(title)).exists())
    {
      valid = false;
    }
    if (valid == false)
    {
      new AlertDialog.Builder(context)
          .setTitle(R.string.rename_error_title)
          .setMessage(R.string.rename_error_msg)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
    return valid;
  }

  /**
   * Stores the new title and moves the PDF from pdfPath to the path the title names.
   */
  public static void updateDocTitle(long id, String title, String pdfPath, Context context)
  {
    ContentValues values = new ContentValues();
    values.put(Documents.Document.TITLE, title);
    String newPath = DocUtil.createPdfPath(title);
    // When the move fails (for example, no PDF exists yet), only the title is stored and _DATA
    // keeps the old path until syncDocument rebuilds it from the title.
    if (new File(pdfPath).renameTo(new File(newPath)))
    {
      values.put(Documents.Document._DATA, newPath);
    }
    else
    {
      Log.e(TAG, "Can not move " + pdfPath + " to " + newPath);
    }
    Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, id);
    context.getContentResolver().update(uri, values, null, null);
  }

  private String getPdfPath()
  {
    Uri uri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, mDocId);
    Cursor cursor = getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
    // With no row for mDocId the path is empty, and the view and share buttons then pass an empty
    // file Uri.
    String path = "";
    if (cursor.moveToFirst())
    {
      path = cursor.getString(0);
    }
    cursor.close();
    return path;
  }

  private OnItemClickListener mPageClick = new OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
      Intent intent = new Intent(DocumentActivity.this, ViewImageActivity.class);
      // The viewer gets the Uri of the document's pages and the tapped list position, and loads
      // the pages itself.
      intent.setData(Documents.Image.docUri(mDocId));
      intent.putExtra("CURRENT_POSITION", position);
      startActivityForResult(intent, VIEW_PAGE_REQUEST);
    }
  };

  private OnClickListener mDeletePageClick = new OnClickListener()
  {
    public void onClick(View v)
    {
      // The row id was stored as a Long tag by bindView. It is kept in a field because the reused
      // delete dialog reads it only when confirmed.
      mPageId = (Long) v.getTag();
      showDialog(DIALOG_DELETE_PAGE);
    }
  };

  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.rename_doc:
      {
        showDialog(DIALOG_RENAME);
        break;
      }
      case R.id.btn_camera:
      {
        // The camera is started with ADD_PAGE and answers with the picture's file Uri, which
        // onActivityResult adds as a page.
        Intent intent = new Intent(this, CameraApi.class);
        intent.setAction(ACTION_ADD_PAGE);
        startActivityForResult(intent, ADD_PAGE_REQUEST);
        break;
      }
      case R.id.btn_gallery:
      {
        // A picked image first goes through ImageActivity, in onActivityResult, before it becomes
        // a page.
        Intent intent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
        break;
      }
      case R.id.btn_pdf:
      {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The viewer is found by the PDF MIME type; when none is installed, a toast says so.
        intent.setDataAndType(Uri.fromFile(new File(getPdfPath())), "application/pdf");
        try
        {
          startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
          Toast.makeText(this, R.string.open_pdf, Toast.LENGTH_SHORT).show();
        }
        break;
      }
      case R.id.btn_share:
      {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getPdfPath())));
        try
        {
          startActivity(Intent.createChooser(intent, getText(R.string.sendDocument)));
        }
        catch (ActivityNotFoundException e)
        {
          Toast.makeText(this, R.string.no_way_to_share_document, Toast.LENGTH_SHORT).show();
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A child returning RESULT_FIRST_USER closes this one too, and the list under it.
    if (resultCode == RESULT_FIRST_USER)
    {
      setResult(RESULT_FIRST_USER);
      finish();
    }
    else if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null)
    {
      // The picked content Uri goes to ImageActivity with ADD_PAGE; its answer arrives as
      // ADD_PAGE_REQUEST.
      Intent intent = new Intent(ACTION_ADD_PAGE, data.getData(), this, ImageActivity.class);
      startActivityForResult(intent, ADD_PAGE_REQUEST);
    }
    else if (requestCode == ADD_PAGE_REQUEST && resultCode == RESULT_OK && data != null)
    {
      // CameraApi and ImageActivity both answer with the page picture's file Uri.
      updateInBackground(data.getData().getPath(), -1);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Runs once per id; the dialog is reused afterwards, so its listeners read fields such as
    // mPageId and mRenameEdit when clicked, and per-show state is set in onPrepareDialog.
    Dialog dialog = null;
    switch (id)
    {
      case DIALOG_RENAME:
      {
        View view = LayoutInflater.from(this).inflate(R.layout.rename_dialog, null);
        mRenameEdit = (EditText) view.findViewById(R.id.rename_dialog_edit);
        InputFilter[] inputFilter = { new MaxCharFilter() };
        mRenameEdit.setFilters(inputFilter);
        dialog = (new AlertDialog.Builder(this))
            .setTitle(R.string.rename_dialog_text)
            .setView(view)
            .setPositiveButton(R.string.rename_dialog_ok, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                // An unchanged title is skipped because its own PDF exists, so checkDocTitle would
                // reject it and show an error.
                String title = mRenameEdit.getText().toString().trim();
                if (!title.equals(mTitleView.getText().toString())
                    && checkDocTitle(title, DocumentActivity.this))
                {
                  // getPdfPath is read before the title changes, so the move starts from the
                  // current file.
                  updateDocTitle(mDocId, title, getPdfPath(), DocumentActivity.this);
                  updateViews();
                }
              }
            })
            .setNegativeButton(R.string.rename_dialog_cancel, null)
            .create();
        break;
      }
      case DIALOG_DELETE_PAGE:
      {
        dialog = (new AlertDialog.Builder(this))
            .setTitle(R.string.page_delete_dialog_title)
            .setMessage(R.string.page_delete_dialog_message)
            .setPositiveButton(R.string.delete_dialog_ok, new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                // Reads mPageId at confirm time, which is the page whose delete button was pressed
                // last.
                updateInBackground(null, mPageId);
              }
            })
            .setNegativeButton(R.string.delete_dialog_cancel, null)
            .create();
        break;
      }
      case DIALOG_CREATE_PDF:
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable: DOCUMENT_UPDATED dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(R.string.create_pdf_dialog_title);
        dialog = progressDialog;
        break;
      }
      default:
      {
        dialog = super.onCreateDialog(id);
        break;
      }
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    if (id == DIALOG_RENAME)
    {
      // Refilled on every show, because the reused dialog would otherwise keep the text of the
      // previous attempt.
      mRenameEdit.setText(mTitleView.getText());
      mRenameEdit.selectAll();
      mRenameEdit.requestFocus();
    }
    super.onPrepareDialog(id, dialog);
  }

  private ExternalStorageStateReceiver mExStorageReceiver = new ExternalStorageStateReceiver(this);
  private InternalStorageStateReceiver mInStorageReceiver = new InternalStorageStateReceiver();

  @Override
  protected void onStart()
  {
    // Registered in onStart and unregistered in onStop, so each registration is paired while the
    // screen is visible.
    registerReceiver(mExStorageReceiver, mExStorageReceiver.getIntentFilter());
    registerReceiver(mInStorageReceiver, mInStorageReceiver.getIntentFilter());
    super.onStart();
  }

  @Override
  protected void onStop()
  {
    unregisterReceiver(mExStorageReceiver);
    unregisterReceiver(mInStorageReceiver);
    super.onStop();
  }

  @Override
  protected void onResume()
  {
    // Storage is checked on every return to the screen, not only at start.
    if (DocUtil.hasStorage(false) == false)
    {
      DocUtil.showStorageErrorAndFinish(this);
    }
    DocUtil.checkLowExternalStorageAndFinish(this);
    DocUtil.checkLowInternalStorageAndFinish(this);
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    // Closes the adapter's last cursor; earlier ones were closed by changeCursor.
    Cursor cursor = mAdapter.getCursor();
    if (cursor != null && cursor.isClosed() == false)
    {
      cursor.close();
    }
    super.onDestroy();
  }

  /**
   * Binds each page row: its number, its thumbnail (or the default one) and its delete button.
   */
  private class PageListAdapter extends SimpleCursorAdapter
  {
    PageListAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
    {
      super(context, layout, c, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      super.bindView(view, context, cursor);
      // The thumbnail is decoded on the main thread at every bind; a missing or unreadable file
      // falls back to the default thumbnail.
      String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thum_path"));
      Bitmap bm = thumb == null ? null : BitmapFactory.decodeFile(thumb);
      if (bm == null)
      {
        bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_page_thumb);
      }
      ((ImageView) view.findViewById(R.id.image_page)).setImageBitmap(bm);
      View delete = view.findViewById(R.id.delete_page_item);
      // The row id travels on the button to mDeletePageClick, which has no other way to know the
      // row.
      delete.setTag(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
      delete.setOnClickListener(mDeletePageClick);
    }
  }
}
