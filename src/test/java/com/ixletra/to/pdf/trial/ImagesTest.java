/*
 * Robolectric tests that drive ImageActivity, DocumentScanner, DocumentActivity and
 * ViewImageActivity through real intents and button clicks, using TestSupport for a mounted card,
 * generated pictures and a polling wait. Loading happens off the main thread, so each helper idles
 * until the bitmap, box or dialog it needs is present, then reads CropImageView's displayed
 * bitmap, image matrix and highlight box to compare screen geometry with the files written. Every
 * picture has a dark left half and a light right half, so cropping and enhancement can be checked
 * by pixel. Gallery picks resolve through a fake media provider, and viewer tests insert a
 * document and its pages through the Documents provider before paging and zooming.
 */
package com.ixletra.to.pdf.trial;

import static com.ixletra.to.pdf.trial.TestSupport.idleUntil;
import static com.ixletra.to.pdf.trial.TestSupport.mountCard;
import static com.ixletra.to.pdf.trial.TestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.providers.Documents;
import com.ixletra.to.pdf.trial.util.DocUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Pictures into ImageActivity, editing them, and the page viewer. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * The action that ImageActivity is launched with and that it hands on to DocumentActivity; the
     * tests assert it at both steps.
     */
    private static final String ADD_DOC = "com.ixletra.to.pdf.trial.ADD_DOC";

    /**
     * Application context used for intents, string resources, the content resolver and the package
     * manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resolves a name under external storage, which mountCard reports as mounted with free space.
     */
    private static File card(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static int[] bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight without allocating pixels, so only the stored size is checked.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[] {o.outWidth, o.outHeight};
    }

    /** Starts ImageActivity as Android would and waits for the picture and its crop box. */
    private static ImageActivity openImage(Intent intent) {
        // setup runs create, start and resume, but the picture loads afterwards, so this waits
        // until both the bitmap and the crop box exist.
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        CropImageView view = a.findViewById(R.id.image_scan_view);
        idleUntil(() -> view.getHighlightView() != null && view.mBitmapDisplayed.getBitmap() != null);
        return a;
    }

    /** The picture's rectangle on screen. */
    private static RectF shown(CropImageView view) {
        RectF r = new RectF(0, 0, view.mBitmapDisplayed.getBitmap().getWidth(),
                view.mBitmapDisplayed.getBitmap().getHeight());
        // The bitmap's own rectangle is mapped through the image matrix, which includes turning
        // and scaling, so a 400x300 picture turned by 270 degrees comes out taller than wide.
        view.getImageMatrix().mapRect(r);
        return r;
    }

    private static Intent started(Activity a) {
        ShadowActivity s = shadowOf(a);
        // Peeking while waiting leaves the intent queued; getNextStartedActivity then removes it,
        // so successive calls return successive intents.
        idleUntil(() -> s.peekNextStartedActivity() != null);
        return s.getNextStartedActivity();
    }

    /** The box drawn on screen, mapped back onto the unturned picture of the given width: its width and height. */
    private static int[] boxOnPicture(CropImageView view, int pictureWidth) {
        HighlightView box = view.getHighlightView();
        // start and end are screen points; mapRect takes the bounds of the mapped corners, so the
        // result is ordered even if start lies right of or below end.
        RectF r = new RectF(box.start.x, box.start.y, box.end.x, box.end.y);
        Matrix inverse = new Matrix();
        // The inverse takes screen coordinates back into the displayed bitmap's unturned space, so
        // the box's width and height are in the picture's own orientation.
        view.getImageMatrix().invert(inverse);
        inverse.mapRect(r);
        // The displayed bitmap can be a smaller preview: an 800-wide file shown as a 400-wide
        // bitmap gives scale 2, so a 200x150 box becomes 400x300 on the file.
        float scale = (float) pictureWidth / view.mBitmapDisplayed.getBitmap().getWidth();
        return new int[] {Math.round(r.width() * scale), Math.round(r.height() * scale)};
    }

    /** A finger put down at x, y, moved by dx, dy and lifted. */
    private static void drag(View view, int x, int y, int dx, int dy) {
        // One down, one move and one up event, 10 ms apart, all with meta state 0; the single move
        // carries the whole offset.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Processes the picture and gives the written file's width and height, within 4 pixels of the box's. */
    private static File processed(ImageActivity a, int[] box) {
        // Processing hands the written file to DocumentActivity as the intent's data Uri; the
        // 4-pixel tolerance absorbs rounding between screen and file coordinates.
        a.findViewById(R.id.btn_process_image).performClick();
        Intent doc = started(a);
        assertEquals(DocumentActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(ADD_DOC, doc.getAction());
        File processed = new File(doc.getData().getPath());
        int[] size = bounds(processed.getPath());
        assertTrue(Arrays.toString(box) + " written as " + Arrays.toString(size),
                Math.abs(size[0] - box[0]) <= 4 && Math.abs(size[1] - box[1]) <= 4);
        assertTrue(a.isFinishing());
        return processed;
    }

    @Test
    public void editedPictureIsTurnedCroppedAndProcessed() throws Exception {
        mountCard();
        // Creates the app's folders, which processing writes into.
        DocUtil.initDir();
        // A landscape 400x300 picture, columns 0 to 199 dark and 200 to 399 light.
        File original = picture(card("in/page.jpg"), 400, 300, "jpg");
        ImageActivity a = openImage(new Intent(ADD_DOC, Uri.fromFile(original), context, ImageActivity.class));
        CropImageView view = a.findViewById(R.id.image_scan_view);
        assertTrue(shown(view).width() > shown(view).height());

        // Turning left records a rotation of 270; the turned picture must still fit the view's
        // width, with 1 pixel allowed for rounding.
        a.findViewById(R.id.btn_turn_left_image).performClick();
        assertEquals(270, view.mBitmapDisplayed.getRotation());
        RectF turned = shown(view);
        assertTrue(turned.height() > turned.width());
        assertTrue(turned.left >= 0 && turned.right <= view.getWidth() + 1);
        // Turning right undoes the left turn, back to rotation 0 and landscape.
        a.findViewById(R.id.btn_trun_right_image).performClick();
        assertEquals(0, view.mBitmapDisplayed.getRotation());
        assertTrue(shown(view).width() > shown(view).height());

        // The bound button toggles the crop region: the first click removes it, the second
        // restores it.
        a.findViewById(R.id.btn_bound_image).performClick();
        assertFalse(view.isRegionAvailable());
        a.findViewById(R.id.btn_bound_image).performClick();
        assertTrue(view.isRegionAvailable());

        // Untouched, the box crops what it shows.
        File processed = processed(a, boxOnPicture(view, 400));
        assertFalse(processed.equals(original));
        // Enhanced: the dark (0x40) and light (0xC0) halves are stretched apart.
        Bitmap out = BitmapFactory.decodeFile(processed.getPath());
        // Pixels are sampled at mid-height, one and two columns in from the left and right edges,
        // so they fall in the dark and light halves respectively.
        assertTrue(Color.red(out.getPixel(1, out.getHeight() / 2)) < 0x20);
        assertTrue(Color.red(out.getPixel(out.getWidth() - 2, out.getHeight() / 2)) > 0xE0);

        // A picture twice the size of its preview, turned, its box moved, then resized where it is drawn.
        a = openImage(new Intent(ADD_DOC, Uri.fromFile(picture(card("in/big.jpg"), 800, 600, "jpg")),
                context, ImageActivity.class));
        CropImageView big = a.findViewById(R.id.image_scan_view);
        a.findViewById(R.id.btn_turn_left_image).performClick();
        HighlightView box = big.getHighlightView();
        // Dragging from the box's centre moves the whole box by 10, 15.
        drag(big, (box.start.x + box.end.x) / 2, (box.start.y + box.end.y) / 2, 10, 15);
        // The box's fields are read after the first drag, so this starts at the moved right edge's
        // midpoint; moving it 40 pixels left narrows the box.
        drag(big, Math.max(box.start.x, box.end.x), (box.start.y + box.end.y) / 2, -40, 0);
        processed(a, boxOnPicture(big, 800));
    }

    /** The gallery: MediaStore rows naming each picture's file, and the pictures. The host's part. */
    private static void gallery(ContentResolver cr, Map<Uri, String> dataPaths, File content) {
        // The provider answers any query with one DATA column naming the mapped path, or null for
        // a Uri mapped to null or not mapped at all.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                row.addRow(new Object[] {dataPaths.get(uri)});
                return row;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        for (Uri uri : dataPaths.keySet()) {
            // Every Uri streams the same JPEG, so the gif and unnamed rows differ from the good
            // one only in the path their row names.
            shadowOf(cr).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(content);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    @Test
    public void galleryPickOpensPictureAndRefusesOtherFormats() throws Exception {
        mountCard();
        File jpg = picture(card("DCIM/pick.jpg"), 320, 200, "jpg");
        Uri good = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        Uri gif = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
        // A row that names no file: its format cannot be told.
        Uri unnamed = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9");
        // Map.of rejects null values, so the unnamed row's null path is added through put on a
        // HashMap.
        Map<Uri, String> paths = new HashMap<>(Map.of(good, jpg.getPath(), gif, card("DCIM/anim.gif").getPath()));
        paths.put(unnamed, null);
        gallery(context.getContentResolver(), paths, jpg);

        DocumentScanner scanner = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        for (Uri picked : new Uri[] {good, gif, unnamed}) {
            // Each round clicks the gallery button, checks that a pick was requested for a result,
            // and answers it with the picked Uri.
            scanner.findViewById(R.id.new_doc_from_gallery).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            // The scanner forwards all three Uris to ImageActivity unchanged, so refusing the
            // other formats happens inside ImageActivity.
            Intent open = shadowOf(scanner).getNextStartedActivity();
            assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(ADD_DOC, open.getAction());
            assertEquals(picked, open.getData());
            if (picked == good) {
                ImageActivity a = openImage(open);
                CropImageView view = a.findViewById(R.id.image_scan_view);
                // The displayed bitmap is as wide as the 320-pixel file.
                assertEquals(320, view.mBitmapDisplayed.getWidth());
                AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(error == null || !error.isShowing());
            } else {
                // Clears earlier dialogs, so the latest dialog seen below belongs to this
                // activity.
                ShadowAlertDialog.reset();
                ImageActivity a = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
                // ProgressDialog is a subclass of AlertDialog, so the wait passes only once
                // something other than the progress dialog is the latest.
                idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
                AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(error.isShowing());
                assertEquals(context.getString(R.string.file_format_error),
                        shadowOf(error).getMessage().toString());
                // The neutral button dismisses the error, and the activity then finishes.
                error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                idleUntil(a::isFinishing);
            }
        }
    }

    @Test
    public void sentPictureBecomesDocumentAsItIs() throws Exception {
        mountCard();
        // A fresh install: the app has not been opened, so its folders are not there.
        File folders = new File(DocUtil.DIR_TEMP);
        if (folders.exists()) {
            // Files.walk lists a folder before its contents; reverse order deletes the deepest
            // paths first, so each folder is empty when it is deleted.
            try (Stream<Path> all = Files.walk(folders.toPath())) {
                all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        assertFalse(folders.exists());
        File sent = picture(card("other/sent.png"), 300, 200, "png");
        // A share intent carrying a file Uri in EXTRA_STREAM, as another app would send it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent));
        // The manifest's intent filter brings the picture to ImageActivity.
        ResolveInfo target = context.getPackageManager().resolveActivity(send, 0);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        assertEquals(ImageActivity.class.getName(), send.getComponent().getClassName());

        ImageActivity a = openImage(send);
        a.findViewById(R.id.image_scan_finish_btn).performClick();
        Intent doc = started(a);
        assertEquals(DocumentActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(ADD_DOC, doc.getAction());
        // The extra marks the page as shared in, not scanned.
        assertTrue(doc.getBooleanExtra("sent", false));
        File kept = new File(doc.getData().getPath());
        // The picture is copied to a new path, keeping its 300x200 size.
        assertFalse(kept.equals(sent));
        assertEquals(300, bounds(kept.getPath())[0]);
        assertEquals(200, bounds(kept.getPath())[1]);
        assertTrue(a.isFinishing());

        // The PNG, kept as it is, is the one page of the document's PDF.
        Robolectric.buildActivity(DocumentActivity.class, doc).setup();
        TestSupport.waitForPdf();
        // Reads the PDF path from the first document row.
        Cursor row = context.getContentResolver().query(Documents.Document.CONTENT_URI,
                new String[] {Documents.Document._DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        String pdf = row.getString(0);
        row.close();
        assertEquals(1, TestSupport.pdfPages(pdf));
        // The page is embedded as an image object.
        assertTrue(TestSupport.pdf(pdf).contains("/Subtype /Image"));
    }

    /** A document whose page i (1..3) is 300 + 100 i pixels wide, with a small thumbnail. */
    private Uri threePages() throws Exception {
        ContentResolver cr = context.getContentResolver();
        ContentValues doc = new ContentValues();
        doc.put(Documents.Document.TITLE, "three");
        // The new document's id is the last segment of the inserted Uri.
        long docId = ContentUris.parseId(cr.insert(Documents.Document.CONTENT_URI, doc));
        for (int i = 1; i <= 3; i++) {
            ContentValues page = new ContentValues();
            // Page widths 400, 500 and 600 all exceed the thumbnail widths 40, 50 and 60, so
            // showing can tell a full image from a thumbnail.
            page.put(Documents.Image._DATA, picture(card("pages/p" + i + ".jpg"), 300 + 100 * i, 500, "jpg").getPath());
            page.put(Documents.Image.THUMB_DATA, picture(card("thumbs/p" + i + ".jpg"), 30 + 10 * i, 50, "jpg").getPath());
            page.put(Documents.Image.PAGE_NUM, i);
            page.put(Documents.Image.DOCUMENT_ID, docId);
            cr.insert(Documents.Image.CONTENT_URI, page);
        }
        return Documents.Image.docUri(docId);
    }

    /**
     * CURRENT_POSITION is zero-based: position 0 shows page index 1/3.
     */
    private static ViewImageActivity viewer(Uri pages, int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW, pages, RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("CURRENT_POSITION", position);
        return Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
    }

    /** The slideshow view on screen. */
    private static ImageViewTouch current(Activity a) {
        ImageViewTouch one = a.findViewById(R.id.image1_slideShow);
        // Two slideshow views take turns; the visible one holds the current page.
        return one.getVisibility() == View.VISIBLE ? one : (ImageViewTouch) a.findViewById(R.id.image2_slideShow);
    }

    /** Waits until page (1-based) is indexed and shown full size. */
    private static void showing(Activity a, int page) {
        TextView index = a.findViewById(R.id.page_index);
        // The index text hardcodes three pages, and the width check waits past the thumbnail until
        // the full image is displayed.
        idleUntil(() -> (page + "/3").equals(index.getText().toString())
                && current(a).mBitmapDisplayed.getBitmap() != null
                && current(a).mBitmapDisplayed.getWidth() == 300 + 100 * page);
    }

    @Test
    public void pageViewerPagesAndZooms() throws Exception {
        mountCard();
        ViewImageActivity a = viewer(threePages(), 0);
        View next = a.findViewById(R.id.next_image);
        View prev = a.findViewById(R.id.previous_image);
        View zoomIn = a.findViewById(R.id.btn_zoomin);
        View zoomOut = a.findViewById(R.id.btn_zoomout);
        showing(a, 1);
        // On the first page only next is enabled.
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        showing(a, 2);
        assertTrue(prev.isEnabled() && next.isEnabled());
        next.performClick();
        showing(a, 3);
        assertFalse(next.isEnabled());
        // Next on the last page is disabled and leaves page 3 shown.
        next.performClick();
        showing(a, 3);
        prev.performClick();
        showing(a, 2);

        // At the fitted scale of 1 only zoom in is enabled.
        assertTrue(zoomIn.isEnabled());
        assertFalse(zoomOut.isEnabled());
        zoomIn.performClick();
        assertTrue(current(a).getScale() > 1F);
        assertTrue(zoomOut.isEnabled());
        zoomOut.performClick();
        assertEquals(1F, current(a).getScale(), 0F);
        assertFalse(zoomOut.isEnabled());
        assertTrue(zoomIn.isEnabled());

        // The page index hides 3 s after the last touch (here: the start).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.page_index).getVisibility());

        // A document with no pages left opens on nothing.
        ContentValues empty = new ContentValues();
        empty.put(Documents.Document.TITLE, "empty");
        long emptyId = ContentUris.parseId(context.getContentResolver().insert(Documents.Document.CONTENT_URI, empty));
        // A document with no page rows.
        ViewImageActivity none = viewer(Documents.Image.docUri(emptyId), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(current(none).mBitmapDisplayed.getBitmap());
    }

    @Test
    public void zoomStaysWithinFitAndMaximumAndBackZoomsOut() throws Exception {
        mountCard();
        ViewImageActivity a = viewer(threePages(), 1);
        showing(a, 2);
        View zoomIn = a.findViewById(R.id.btn_zoomin);
        View zoomOut = a.findViewById(R.id.btn_zoomout);
        ImageViewTouch view = current(a);
        // The viewer allows at least threefold zoom.
        assertTrue(view.mMaxZoom >= 3F);

        int steps = 0;
        while (zoomIn.isEnabled()) {
            zoomIn.performClick();
            // More than 50 clicks fails the test instead of looping forever.
            assertTrue(++steps < 50);
        }
        assertTrue(steps > 1);
        // Zooming stops exactly at mMaxZoom, not beyond it.
        assertEquals(view.mMaxZoom, view.getScale(), 0F);
        // The zoomed page covers the view: panning stops at its edges.
        view.postTranslateCenter(10000F, 0F);
        RectF r = new RectF(0, 0, view.mBitmapDisplayed.getWidth(), view.mBitmapDisplayed.getHeight());
        view.getImageMatrix().mapRect(r);
        assertEquals(0F, r.left, 0.5F);
        assertTrue(r.right > view.getWidth());

        // The same number of zoom-out clicks returns exactly to scale 1.
        for (int i = 0; i < steps; i++) {
            zoomOut.performClick();
        }
        assertEquals(1F, view.getScale(), 0F);
        assertFalse(zoomOut.isEnabled());

        zoomIn.performClick();
        // While zoomed, the back key is consumed to zoom out rather than finish the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1F, view.getScale(), 0F);
        assertFalse(a.isFinishing());
        // At scale 1 the view no longer consumes back.
        assertFalse(view.onBackKeyPressed());
    }

    @Test
    public void getterDeliversThumbnailThenFullImageInLoadOrder() throws Exception {
        mountCard();
        Image.setDefault(context.getResources());
        ArrayList<Image> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The "png" format is written under .jpg names; pages are 200, 201 and 202 wide and
            // thumbnails 20, 21 and 22, at positions 0 to 2.
            pages.add(new Image(i + 1, picture(card("g/p" + i + ".jpg"), 200 + i, 100, "png").getPath(),
                    picture(card("g/t" + i + ".jpg"), 20 + i, 10, "png").getPath(), i));
        }
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        ImageGetter getter = new ImageGetter(context.getContentResolver());
        GetterHandler handler = new GetterHandler();
        getter.setPosition(0, recorder(first), pages, handler);
        // A new request drops what the first had not delivered.
        getter.setPosition(2, recorder(second), pages, handler);
        idleUntil(() -> second.contains("completed"));
        // Stops the getter once the second request has completed.
        getter.stop();
        assertEquals(List.of(), first);
        // Offset 1 lies past the last page; offset -1 wants no full image.
        assertEquals(List.of("2+0 thumb 22", "2+0 full 202", "2-1 thumb 21", "completed"), second);
    }

    private static ImageGetterCallback recorder(List<String> log) {
        return new ImageGetterCallback() {
            public boolean wantsThumbnail(int pos, int offset) { return true; }
            public boolean wantsFullImage(int pos, int offset) { return offset == 0; }
            public int fullImageSizeToUse(int pos, int offset) { return 800; }
            public int[] loadOrder() { return new int[] {0, 1, -1}; }
            public void imageLoaded(int pos, int offset, RotateBitmap bitmap, boolean isThumb) {
                // Logs pos, sign and offset, kind and width; a negative offset prints its own
                // minus, so + is added only otherwise, as in 2+0 and 2-1.
                log.add(pos + (offset < 0 ? "" : "+") + offset + (isThumb ? " thumb " : " full ") + bitmap.getWidth());
            }
            public void completed() { log.add("completed"); }
        };
    }
}
