/*
 * Drives DocumentActivity and DocumentScanner under Robolectric and checks that the Documents
 * provider rows, the files on the card and the views agree. Each test mounts the card through
 * TestSupport and seeds its data, either with rows written through the ContentResolver or with an
 * ADD_DOC intent carrying a picture. It then clicks buttons and dialog buttons, and waits with
 * TestSupport.waitForPdf wherever a PDF is rewritten. Finally it reads values back with column.
 * The helpers picture, rename and clickDialogButton replay the user's steps, idling the main
 * looper so that posted work ends before each assertion.
 */
package com.ixletra.to.pdf.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.providers.Documents;
import com.ixletra.to.pdf.trial.util.DocUtil;
import com.valririx.docscanner.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

/** A picture becomes a document and its PDF; its pages change; it is renamed. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
    /**
     * The actions are written out literally, so the tests check the exact strings the activities
     * send and receive.
     */
    private static final String ADD_DOC = "com.ixletra.to.pdf.trial.ADD_DOC";
    private static final String ADD_PAGE = "com.ixletra.to.pdf.trial.ADD_PAGE";
    /**
     * Every query and insert in these tests goes through the application's resolver, which reaches
     * the same provider the activities use.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** A JPEG where the app keeps its pictures. */
    private static File picture(String name, int width, int height) throws Exception {
        // initDir runs before the path is built, so the directory exists when TestSupport.picture
        // writes into it.
        DocUtil.initDir();
        // DocUtil.createNamebyTime turns the name plus ".jpg" into a path, and TestSupport.picture
        // writes a JPEG of the given size there.
        return TestSupport.picture(new File(DocUtil.createNamebyTime(name + ".jpg")), width, height, "jpg");
    }

    /** The column's values over the rows, in the rows' order. */
    private String column(Uri uri, String column, String order) {
        // Values are joined with commas and nothing is added before the first one. Rows "a" and
        // "b" give "a,b", and no rows give an empty string.
        StringBuilder out = new StringBuilder();
        // A null order leaves the provider's default. The page assertions below expect that
        // default to list pages as first, second.
        Cursor cursor = resolver.query(uri, new String[] {column}, null, null, order);
        while (cursor.moveToNext()) {
            // Index 0 is the only column, because the projection asks for just one.
            out.append(out.length() == 0 ? "" : ",").append(cursor.getString(0));
        }
        cursor.close();
        return out.toString();
    }

    /**
     * The button is pressed on whichever AlertDialog was shown last, then the looper is idled so
     * the handler's posted work has run.
     */
    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processedPictureBecomesDocumentWithPageThumbnailAndPdf() throws Exception {
        TestSupport.mountCard();
        // commit, not apply, so the values are on disk before the activity is built. The page-size
        // and orientation assertions below depend on them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_pdf_size", "1").putString("key_pdf_orientation", "1").commit();
        // Processed pictures carry the turn the user gave them as their EXIF orientation: 90 degrees.
        File picture = picture("-job7", 300, 400);
        // The orientation tag is written into the file itself and only reaches it through
        // saveAttributes. The activity must honour it when laying out the PDF page.
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute("Orientation", "6");
        exif.saveAttributes();

        // setup runs create, start and resume. The ADD_DOC intent with a file URI makes the
        // activity create a new document from that picture.
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(ADD_DOC, Uri.fromFile(picture))).setup().get();
        // The PDF is written off the main thread, so the rows and file are read only after it
        // finishes.
        TestSupport.waitForPdf();

        Cursor doc = resolver.query(Documents.Document.CONTENT_URI, null, null, null, null);
        assertEquals(1, doc.getCount());
        assertTrue(doc.moveToFirst());
        long id = doc.getLong(doc.getColumnIndexOrThrow("_id"));
        String title = doc.getString(doc.getColumnIndexOrThrow("doc_title"));
        String pdfPath = doc.getString(doc.getColumnIndexOrThrow("_data"));
        // Only the prefix is checked, because the title is default_title followed by a part that
        // varies.
        assertTrue(title, title.startsWith(activity.getString(R.string.default_title)));
        // The PDF path is derived from the title, which is why a rename must also move the file.
        assertEquals(DocUtil.createPdfPath(title), pdfPath);
        assertEquals(1, doc.getInt(doc.getColumnIndexOrThrow("num_pages")));
        byte[] thumb = doc.getBlob(doc.getColumnIndexOrThrow("doc_thum"));
        assertTrue(thumb != null && thumb.length > 0);
        doc.close();

        // docUri(id) lists only this document's page rows.
        Uri pages = Documents.Image.docUri(id);
        assertEquals(picture.getPath(), column(pages, "_data", null));
        assertEquals("1", column(pages, "page_number", null));
        assertTrue(new File(column(pages, "thum_path", null)).exists());

        // One Letter page turned to landscape, as the settings ask, the turned picture (400 x 300)
        // fitted in it and centred: 792 x 594 points at 0, 9, drawn turned.
        assertEquals(1, TestSupport.pdfPages(pdfPath));
        // The pattern accepts 792 or 792.0 with any spacing. A 792 x 612 point box is a Letter
        // page turned to landscape.
        assertTrue(Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+792(\\.0+)?\\s+612(\\.0+)?\\s*\\]")
                .matcher(TestSupport.pdf(pdfPath)).find());
        // The matrix sends the unit square to x from 0 to 792 and y from 603 down to 9. The
        // picture turned to 400 x 300 is scaled by 792 / 400 = 1.98, so it is 594 high. It is
        // centred with (612 - 594) / 2 = 9 below it, and 603 = 9 + 594.
        assertTrue(TestSupport.pdf(pdfPath).contains("0 -594 792 0 0 603 cm"));
        assertEquals(title, ((TextView) activity.findViewById(R.id.doc_title)).getText().toString());
        assertEquals(1, ((ListView) activity.findViewById(R.id.doc_list_view)).getCount());
    }

    @Test
    public void pagesAddedAndDeletedKeepRowsCountAndPdfInStep() throws Exception {
        TestSupport.mountCard();
        File first = picture("-first", 200, 300);
        File second = picture("-second", 300, 200);
        ContentValues values = new ContentValues();
        // The PDF path comes from createPdfPath("Trip"), the same rule the activity applies to
        // titles.
        values.put(Documents.Document.TITLE, "Trip");
        values.put(Documents.Document._DATA, DocUtil.createPdfPath("Trip"));
        long id = ContentUris.parseId(resolver.insert(Documents.Document.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Documents.Image._DATA, first.getPath());
        // The seeded page is number 1, so the camera's page must arrive as number 2.
        values.put(Documents.Image.PAGE_NUM, 1);
        values.put(Documents.Image.DOCUMENT_ID, id);
        resolver.insert(Documents.Image.CONTENT_URI, values);
        Uri docUri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, id);
        Uri pages = Documents.Image.docUri(id);

        // ACTION_VIEW with the document's URI opens an existing document rather than creating one.
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(Intent.ACTION_VIEW, docUri)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.doc_list_view);
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.doc_title)).getText().toString());

        // The gallery's pick goes to ImageActivity to be processed as a page.
        activity.findViewById(R.id.btn_gallery).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only newer
        // starts.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers RESULT_OK with the picked URI to the activity's onActivityResult
        // for the pick request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // A gallery pick is not stored as a page directly. It is passed on to ImageActivity with
        // ADD_PAGE and the same URI.
        assertEquals(ImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ADD_PAGE, edit.getAction());
        assertEquals(picked, edit.getData());

        // The camera's page comes back as the processed picture's file.
        activity.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraApi.class.getName(), camera.getComponent().getClassName());
        assertEquals(ADD_PAGE, camera.getAction());
        // The camera result carries a file URI, and that file becomes page 2 as it is.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        TestSupport.waitForPdf();
        assertEquals(first.getPath() + "," + second.getPath(), column(pages, "_data", null));
        assertEquals("1,2", column(pages, "page_number", null));
        // Descending page order puts the newest page's thumbnail first. That is the one the camera
        // step should have created.
        assertTrue(new File(column(pages, "thum_path", "page_number DESC").split(",")[0]).exists());
        assertEquals("2", column(docUri, "num_pages", null));
        // The PDF path is read from the row so the same file can be followed through the deletion.
        String pdfPath = column(docUri, "_data", null);
        assertEquals(2, TestSupport.pdfPages(pdfPath));
        assertEquals(2, list.getCount());

        // Deleting the first page asks first, then renumbers and rewrites.
        list.getChildAt(0).findViewById(R.id.delete_page_item).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.page_delete_dialog_message),
                shadowOf(ask).getMessage().toString());
        // Nothing is deleted until the confirmation's positive button is pressed.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitForPdf();
        assertEquals(second.getPath(), column(pages, "_data", null));
        assertEquals("1", column(pages, "page_number", null));
        // Deleting a page also removes its picture file, and the remaining page moves from 2 to 1.
        assertFalse(first.exists());
        assertEquals("1", column(docUri, "num_pages", null));
        assertEquals(1, TestSupport.pdfPages(pdfPath));
        assertEquals(1, list.getCount());

        // A tap on the page row opens the page viewer at that row's position.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(pages, view.getData());
        // The default of -1 makes a missing position extra fail the assertion.
        assertEquals(0, view.getIntExtra("CURRENT_POSITION", -1));

        // The PDF button hands the file's URI to a viewer with the PDF MIME type.
        activity.findViewById(R.id.btn_pdf).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(new File(pdfPath)), open.getData());
    }

    @Test
    public void renameFromListMovesPdfAndRefusesUnusableTitles() throws Exception {
        TestSupport.mountCard();
        DocUtil.initDir();
        File old = new File(DocUtil.createPdfPath("Old"));
        // The file only has to exist. Its few header bytes are enough for the rename to have
        // something to move.
        Files.write(old.toPath(), "%PDF-1.4".getBytes(StandardCharsets.ISO_8859_1));
        ContentValues values = new ContentValues();
        values.put(Documents.Document.TITLE, "Old");
        values.put(Documents.Document._DATA, old.getPath());
        Uri docUri = resolver.insert(Documents.Document.CONTENT_URI, values);
        // DocumentScanner shows the one document at row 0, which rename targets.
        DocumentScanner scanner = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        ListView list = (ListView) scanner.findViewById(R.id.doc_list_view);

        // Empty, no file name, or the name of another document's PDF.
        Files.write(new File(DocUtil.createPdfPath("Taken")).toPath(), new byte[] {'%'});
        // Each rejected title must leave both the row and the old file untouched and show
        // rename_error_msg.
        for (String title : new String[] {"   ", "a/b", "Taken"}) {
            rename(list, title);
            assertEquals(scanner.getString(R.string.rename_error_msg),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("Old", column(docUri, "doc_title", null));
            assertTrue(old.exists());
        }

        // The field keeps no more than a file name should: 50 characters.
        String title = "Receipts of the year 2024, kept for the tax office in April";
        // The typed title is longer than 50 characters. The field cuts it, so the stored title is
        // its first 50 characters.
        rename(list, title);
        title = title.substring(0, 50);
        // The expected new path follows from the cut title, and the old PDF must no longer exist.
        File renamed = new File(DocUtil.createPdfPath(title));
        assertEquals(title, column(docUri, "doc_title", null));
        assertEquals(renamed.getPath(), column(docUri, "_data", null));
        assertFalse(old.exists());
        assertTrue(renamed.exists());
        // The list row shows the new title straight after the dialog closes.
        assertEquals(title, ((TextView) list.getChildAt(0).findViewById(R.id.document_text)).getText().toString());
    }

    /** The list's context menu, Rename, the title typed, OK. */
    private void rename(ListView list, String title) {
        // In Robolectric the row's context menu appears as an AlertDialog holding a list.
        list.showContextMenuForChild(list.getChildAt(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The Rename entry is found by its text, so the test does not depend on the menu's item
        // order.
        int item = 0;
        while (!menu.getListView().getItemAtPosition(item).toString()
                .equals(list.getContext().getString(R.string.menu_title_rename))) {
            item++;
        }
        shadowOf(menu).clickOnItem(item);
        // Idling lets the rename dialog appear before its field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_dialog_edit)).setText(title);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
