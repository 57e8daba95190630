/*
 * Exercises the document list in DocumentScanner, with its popup quick actions and options menu,
 * along with SettingActivity, SendLogActivity and the storage checks. Tests seed rows with
 * insertDocument and files with file under the external storage directory. They reach the UI
 * through helpers. quickAction taps a row and then a popup entry found by its text. menu fills a
 * RoboMenu through onCreateOptionsMenu and selects an item by title. clickPreference finds a
 * settings row by its Preference object. Every helper idles the main looper, so the activity's
 * posted work ends before assertions read the provider, the files, toasts or dialogs.
 */
package com.ixletra.to.pdf.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.providers.Documents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

/** The document list, its quick actions, settings, menus, storage watch. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Every picture, PDF and thumbnail these tests create lives under this directory.
     */
    private final File card = Environment.getExternalStorageDirectory();

    /**
     * A null pdf stores a null path, for rows that are only listed. A null thumb leaves the row to
     * show the default drawable.
     */
    private Uri insertDocument(String title, int pages, long modified, File pdf, byte[] thumb) {
        ContentValues values = new ContentValues();
        values.put(Documents.Document.TITLE, title);
        values.put(Documents.Document.PAGES, pages);
        values.put(Documents.Document.MODIFIED_DATE, modified);
        values.put(Documents.Document._DATA, pdf == null ? null : pdf.getPath());
        values.put(Documents.Document.THUMB_DATA, thumb);
        return resolver.insert(Documents.Document.CONTENT_URI, values);
    }

    /**
     * Parent directories are created first, because Files.write does not create them. Only the
     * file's existence matters to the tests.
     */
    private static File file(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {'%', 'P', 'D', 'F'});
        return file;
    }

    /**
     * The cursor is closed once its count is read, so callers can pass a query result straight in.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's row, then the quick action with this title. */
    private static void quickAction(DocumentScanner activity, int position, int title) {
        ListView list = (ListView) activity.findViewById(R.id.doc_list_view);
        // The row tap opens the quick-action popup instead of the document.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<View>();
        // The label is found by text in the popup's content view. get(0) fails the test if no
        // entry has that title.
        popup.findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle();
    }

    /** Opens the options menu and selects its item with this title. */
    private static void menu(Activity activity, int title) {
        // A RoboMenu is filled by calling onCreateOptionsMenu directly, so no menu panel is ever
        // shown.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                // FEATURE_OPTIONS_PANEL routes the selection to the activity's options-item
                // handling.
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** Taps the settings row of the preference with this key. */
    private static void clickPreference(SettingActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Identity comparison works here because the list's items are the Preference objects
            // themselves.
            if (list.getItemAtPosition(i) == settings.findPreference(key)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void listsDocumentsNewestFirstWithPagesDateAndThumbnail() throws Exception {
        TestSupport.mountCard();
        // A 30 x 40 JPEG's bytes are stored as one row's thumbnail blob.
        byte[] jpeg = Files.readAllBytes(TestSupport.picture(new File(card, "t.jpg"), 30, 40, "jpg").toPath());
        // Rows are inserted out of date order. The list must show them as New (1300000000000),
        // Middle (1200000000000), Old (1000000000000).
        insertDocument("Old", 2, 1000000000000L, null, null);
        insertDocument("New", 5, 1300000000000L, null, jpeg);
        insertDocument("Middle", 1, 1200000000000L, null, null);

        DocumentScanner activity = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.doc_list_view);
        assertEquals(3, list.getChildCount());
        String[][] rows = {{"New", "5", "1300000000000"}, {"Middle", "1", "1200000000000"}, {"Old", "2", "1000000000000"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.document_text)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.document_pagenum)).getText().toString());
            // The date shown is the default DateFormat date-time rendering of the row's modified
            // millis.
            assertEquals(DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(rows[i][2]))),
                    ((TextView) row.findViewById(R.id.update_time)).getText().toString());
        }
        Bitmap stored = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.document_icon)).getDrawable()).getBitmap();
        // Decoding the blob keeps its 30 x 40 size, so the stored thumbnail is shown and not a
        // resized copy.
        assertEquals(30, stored.getWidth());
        assertEquals(40, stored.getHeight());
        Bitmap standard = ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.document_icon)).getDrawable()).getBitmap();
        // A row with no thumbnail shows default_doc_thumb.
        assertEquals(R.drawable.default_doc_thumb, shadowOf(standard).getCreatedFromResId());
    }

    @Test
    public void deleteFromQuickActionRemovesDocumentPagesAndFiles() throws Exception {
        TestSupport.mountCard();
        File pdf = file(new File(card, "ScanToPDF_Free/Gone.pdf"));
        File page = file(new File(card, "ScanToPDF_Free/images/gone.jpg"));
        File thumb = file(new File(card, "ScanToPDF_Free/thumbnails/gone.jpg"));
        File kept = file(new File(card, "ScanToPDF_Free/Kept.pdf"));
        // Kept's modified time of 2000 is newer than Gone's 1000, so Kept is row 0 and Gone is row
        // 1.
        insertDocument("Kept", 1, 2000L, kept, null);
        long id = ContentUris.parseId(insertDocument("Gone", 1, 1000L, pdf, null));
        ContentValues values = new ContentValues();
        values.put(Documents.Image._DATA, page.getPath());
        values.put(Documents.Image.THUMB_DATA, thumb.getPath());
        values.put(Documents.Image.DOCUMENT_ID, id);
        values.put(Documents.Image.PAGE_NUM, 1);
        resolver.insert(Documents.Image.CONTENT_URI, values);

        DocumentScanner activity = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        // Position 1 targets Gone, and the confirmation's positive button carries out the delete.
        quickAction(activity, 1, R.string.menu_title_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Uri doc = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, id);
        // Deleting a document removes its row, its page rows, its PDF, the page picture and the
        // page thumbnail. Kept and its PDF remain.
        assertEquals(0, count(resolver.query(doc, null, null, null, null)));
        assertEquals(0, count(resolver.query(Documents.Image.docUri(id), null, null, null, null)));
        assertFalse(pdf.exists());
        assertFalse(page.exists());
        assertFalse(thumb.exists());
        assertTrue(kept.exists());
        assertEquals(1, ((ListView) activity.findViewById(R.id.doc_list_view)).getCount());
    }

    @Test
    public void shareFromQuickActionSendsThePdf() throws Exception {
        TestSupport.mountCard();
        File pdf = file(new File(card, "ScanToPDF_Free/Shared.pdf"));
        insertDocument("Shared", 1, 1000L, pdf, null);

        DocumentScanner activity = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        quickAction(activity, 0, R.string.menu_title_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is wrapped in a chooser, so the real send intent is read from EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.parse("file://" + pdf.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void settingsShowPreferencesAndBuiltinCameraChangesTheCameraButton() {
        TestSupport.mountCard();
        // Registers TestSupport.PhoneMediaStore under the MediaStore authority, so the capture
        // intent gets an output URI from it.
        Robolectric.setupContentProvider(TestSupport.PhoneMediaStore.class, MediaStore.AUTHORITY);
        DocumentScanner activity = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        // Before the setting changes, the camera button opens the app's own CameraApi.
        activity.findViewById(R.id.new_doc_from_camera).performClick();
        assertEquals(CameraApi.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.doc_settings).performClick();
        // SettingActivity is built from the exact intent the settings button started.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        // With nothing changed, the entries read A4 and Portrait, and the stored size value is
        // "3".
        assertEquals("A4", ((ListPreference) settings.findPreference("key_pdf_size")).getEntry());
        assertEquals("Portrait", ((ListPreference) settings.findPreference("key_pdf_orientation")).getEntry());
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(settings).getString("key_pdf_size", null));

        // Toggling key_use_builtin_camera switches the button to the system capture action,
        // writing to PhoneMediaStore.STORED.
        clickPreference(settings, "key_use_builtin_camera");
        activity.findViewById(R.id.new_doc_from_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(TestSupport.PhoneMediaStore.STORED, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    /** Processes the picture in ImageActivity without the crop box; returns the left (dark) half's tone. */
    private static int processedDarkTone(File picture) throws Exception {
        // The same ADD_DOC action that starts a new document is sent to ImageActivity explicitly,
        // with the picture's file URI.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, new Intent("com.ixletra.to.pdf.trial.ADD_DOC",
                Uri.fromFile(picture), RuntimeEnvironment.getApplication(), ImageActivity.class)).setup().get();
        CropImageView view = (CropImageView) image.findViewById(R.id.image_scan_view);
        // The crop highlight is set up asynchronously, so the buttons are pressed only after it
        // exists.
        TestSupport.idleUntil(() -> view.getHighlightView() != null);
        image.findViewById(R.id.btn_bound_image).performClick();
        image.findViewById(R.id.btn_process_image).performClick();
        // Processing ends by starting the next activity with the processed file's URI, so the test
        // waits for that start.
        TestSupport.idleUntil(() -> shadowOf(image).peekNextStartedActivity() != null);
        File processed = new File(shadowOf(image).getNextStartedActivity().getData().getPath());
        BufferedImage out = ImageIO.read(processed);
        // The pixel at a quarter of the width and half the height lies in the left half. Its low
        // byte is the blue channel, read as the tone.
        return out.getRGB(out.getWidth() / 4, out.getHeight() / 2) & 0xff;
    }

    @Test
    public void settingsEnhanceImageOffKeepsTheProcessedTones() throws Exception {
        TestSupport.mountCard();
        File picture = TestSupport.picture(new File(card, "in/page.jpg"), 200, 100, "jpg");
        DocumentScanner activity = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        activity.findViewById(R.id.doc_settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With the default settings, enhancement pushes the dark half below 0x10.
        assertTrue(processedDarkTone(picture) < 0x10);
        clickPreference(settings, "key_enhance_image");
        // With enhancement off, the tone stays at 0x40 within 6, that is between 58 and 70.
        assertEquals(0x40, processedDarkTone(picture), 6);
    }

    @Test
    public void settingsLogOffBlanksTheAccountAndAboutOpens() {
        TestSupport.mountCard();
        ContentValues account = new ContentValues();
        account.put(Documents.Account.USERNAME, "someone");
        account.put(Documents.Account.PASSWORD, "secret");
        Uri row = ContentUris.withAppendedId(Documents.Account.CONTENT_URI, 1);
        // The update must touch exactly one row, so account row 1 already exists before any
        // sign-in.
        assertEquals(1, resolver.update(row, account, null, null));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        clickPreference(settings, "key_log_off_gdoc");
        // Logging off asks first, and the positive button blanks the account.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Cursor cursor = resolver.query(row, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The account row stays, and its username and password become empty strings.
        assertEquals("", cursor.getString(cursor.getColumnIndexOrThrow(Documents.Account.USERNAME)));
        assertEquals("", cursor.getString(cursor.getColumnIndexOrThrow(Documents.Account.PASSWORD)));
        cursor.close();

        clickPreference(settings, "key_about");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(settings.getString(R.string.app_about), shadowOf(about).getMessage().toString());
    }

    @Test
    public void sendLogMailsTheLogOfTheRun() {
        TestSupport.mountCard();
        DocumentScanner activity = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        // nanoTime makes the marker unique, so finding it proves the mail holds this run's log.
        String marker = "written during the run " + System.nanoTime();
        Log.i("DocumentListTest", marker);

        menu(activity, R.string.menu_send_log);
        // The send-log item asks for confirmation before starting SendLogActivity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent start = shadowOf(activity).getNextStartedActivity();
        final SendLogActivity sender = Robolectric.buildActivity(SendLogActivity.class, start).setup().get();
        // SendLogActivity reads the log in the background and finishes once the mail is handed
        // off, so the test waits for isFinishing.
        TestSupport.idleUntil(sender::isFinishing);

        Intent chooser = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.feedback_mail)), mail.getData());
        assertEquals(activity.getString(R.string.log_collector_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body opens with log_collector_additional_info, followed by the log that holds
        // the marker.
        assertTrue(text.startsWith(activity.getString(R.string.log_collector_additional_info)));
        assertTrue(text.contains(marker));

        // A log that cannot be read (logcat refuses the format) is told, and nothing is sent.
        start.putExtra("com.ixletra.to.pdf.trial.intent.extra.FORMAT", "no-such-format");
        final SendLogActivity failed = Robolectric.buildActivity(SendLogActivity.class, start).setup().get();
        TestSupport.idleUntil(failed::isFinishing);
        assertEquals(failed.getString(R.string.log_failed_to_get_log_message), ShadowToast.getTextOfLatestToast());
        // On failure only the toast is shown and no chooser is started.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void menusRateGetFullVersionAndTellAFriend() {
        TestSupport.mountCard();
        DocumentScanner activity = Robolectric.buildActivity(DocumentScanner.class).setup().get();

        menu(activity, R.string.menu_rate_this_app);
        // Rating asks first. Getting the full version and telling a friend start their intents
        // directly.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ixletra.to.pdf.trial", rate.getDataString());

        menu(activity, R.string.menu_get_full_version);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, full.getAction());
        assertEquals("market://search?q=pname:com.ixletra.to.pdf", full.getDataString());

        menu(activity, R.string.menu_tel_friend);
        Intent tell = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tell.getAction());
        assertEquals("text/plain", tell.getType());
        assertEquals(activity.getString(R.string.tel_friend_message), tell.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lowSpaceWarnsAndCardRemovedShowsStorageError() {
        TestSupport.mountCard();
        ActivityController<DocumentScanner> controller = Robolectric.buildActivity(DocumentScanner.class).setup();
        DocumentScanner activity = controller.get();

        // The card reports 100000 blocks with only 10 free and available, which counts as low
        // storage.
        ShadowStatFs.registerStats(card, 100000, 10, 10);
        // The space check runs on resume, so a pause and resume brings up the not_enough_space
        // toast.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.not_enough_space), ShadowToast.getTextOfLatestToast());
        // Mounting the card again and resuming clears the low-storage flag DocApplication keeps.
        TestSupport.mountCard();
        controller.pause().resume();
        assertFalse(DocApplication.isLowExternalStorage());

        // The storage state changes before the broadcast, so the receiver sees the card as
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(card)));
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.check_sdcard_error_title), shadowOf(error).getTitle().toString());
        // The error dialog's neutral button finishes the activity with RESULT_FIRST_USER.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        // The finished activity goes away as on a phone, taking DocUtil's shared error dialog with it.
        controller.pause().stop().destroy();
        assertFalse(error.isShowing());
    }
}
