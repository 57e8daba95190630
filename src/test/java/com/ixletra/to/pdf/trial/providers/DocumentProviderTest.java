package com.ixletra.to.pdf.trial.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The provider's own surface, reached through the content resolver as other apps reach it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri document(String title, long modified) {
        ContentValues values = new ContentValues();
        values.put(Documents.Document.TITLE, title);
        values.put(Documents.Document.MODIFIED_DATE, modified);
        return resolver.insert(Documents.Document.CONTENT_URI, values);
    }

    private Uri page(long docId, int number, String path) {
        ContentValues values = new ContentValues();
        values.put(Documents.Image.DOCUMENT_ID, docId);
        values.put(Documents.Image.PAGE_NUM, number);
        values.put(Documents.Image._DATA, path);
        return resolver.insert(Documents.Image.CONTENT_URI, values);
    }

    private String column(Uri uri, String column, String sortOrder) {
        StringBuilder out = new StringBuilder();
        Cursor cursor = resolver.query(uri, new String[] {column}, null, null, sortOrder);
        while (cursor.moveToNext()) {
            out.append(out.length() == 0 ? "" : ",").append(cursor.getString(0));
        }
        cursor.close();
        return out.toString();
    }

    @Test
    public void insertQueryUpdateAndDeleteThroughEachUriForm() throws Exception {
        Uri older = document("older", 1000L);
        Uri newer = document("newer", 2000L);
        long docId = ContentUris.parseId(older);
        File pageFile = File.createTempFile("page", ".jpg");
        Uri second = page(docId, 2, pageFile.getPath());
        Uri first = page(docId, 1, "/tmp/none.jpg");
        page(ContentUris.parseId(newer), 1, "/tmp/other.jpg");

        // Documents come newest first, a document's pages in page order, unless the caller orders them.
        assertEquals("newer,older", column(Documents.Document.CONTENT_URI, Documents.Document.TITLE, null));
        assertEquals("older,newer", column(Documents.Document.CONTENT_URI, Documents.Document.TITLE, "_id ASC"));
        assertEquals("older", column(older, Documents.Document.TITLE, null));
        assertEquals("1,2", column(Documents.Image.docUri(docId), Documents.Image.PAGE_NUM, null));
        assertEquals(pageFile.getPath(), column(second, Documents.Image._DATA, null));
        Cursor all = resolver.query(Documents.Image.CONTENT_URI, null, null, null, null);
        assertEquals(3, all.getCount());
        all.close();
        assertEquals(Documents.Document.CONTENT_ITEM_TYPE, resolver.getType(older));
        assertEquals(Documents.Image.CONTENT_TYPE, resolver.getType(Documents.Image.CONTENT_URI));

        // A new document gets both dates and an empty title when none is given.
        Uri untitled = resolver.insert(Documents.Document.CONTENT_URI, new ContentValues());
        Cursor cursor = resolver.query(untitled, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("", cursor.getString(cursor.getColumnIndexOrThrow(Documents.Document.TITLE)));
        long created = cursor.getLong(cursor.getColumnIndexOrThrow(Documents.Document.CREATED_DATE));
        assertEquals(created, cursor.getLong(cursor.getColumnIndexOrThrow(Documents.Document.MODIFIED_DATE)));
        cursor.close();

        // Updating one document stamps its modified date; a bulk update keeps the values as given.
        ContentValues rename = new ContentValues();
        rename.put(Documents.Document.TITLE, "renamed");
        assertEquals(1, resolver.update(older, rename, null, null));
        assertTrue(Long.parseLong(column(older, Documents.Document.MODIFIED_DATE, null)) > 2000L);
        ContentValues pages = new ContentValues();
        pages.put(Documents.Document.PAGES, 5);
        assertEquals(3, resolver.update(Documents.Document.CONTENT_URI, pages, null, null));
        assertEquals("2000", column(newer, Documents.Document.MODIFIED_DATE, null));
        assertEquals(1, resolver.update(first, pages(7), null, null));
        assertEquals("7,2", column(Documents.Image.docUri(docId), Documents.Image.PAGE_NUM, "_id DESC"));

        // Deleting a document takes its page rows and their files with it, and no other document's.
        assertEquals(1, resolver.delete(older, null, null));
        assertEquals("", column(Documents.Image.docUri(docId), Documents.Image._ID, null));
        assertFalse(pageFile.exists());
        assertEquals("1", column(Documents.Image.docUri(ContentUris.parseId(newer)), Documents.Image.PAGE_NUM, null));

        // The seeded account row is updated in place.
        ContentValues account = new ContentValues();
        account.put(Documents.Account.USERNAME, "alice");
        assertEquals(1, resolver.update(ContentUris.withAppendedId(Documents.Account.CONTENT_URI, 1), account, null, null));
        assertEquals("alice", column(Documents.Account.CONTENT_URI, Documents.Account.USERNAME, null));
    }

    @Test
    public void deletesAndUpdatesFromTwoThreadsEachKeepTheirOwnTableAndRows() throws Exception {
        Uri account = ContentUris.withAppendedId(Documents.Account.CONTENT_URI, 1);
        ContentValues alice = new ContentValues();
        alice.put(Documents.Account.USERNAME, "alice");
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread deleter = new Thread(() -> {
            try {
                for (int i = 0; i < 2000 && failure.get() == null; i++) {
                    resolver.delete(Documents.Image.CONTENT_URI, Documents.Image._ID + " = -1", null);
                }
            } catch (Throwable t) {
                failure.compareAndSet(null, t);
            }
        });
        deleter.start();
        try {
            for (int i = 0; i < 2000 && failure.get() == null; i++) {
                assertEquals(1, resolver.update(account, alice, null, null));
            }
        } finally {
            deleter.join();
        }
        assertNull(failure.get());
        assertEquals("alice", column(Documents.Account.CONTENT_URI, Documents.Account.USERNAME, null));
    }

    private static ContentValues pages(int number) {
        ContentValues values = new ContentValues();
        values.put(Documents.Image.PAGE_NUM, number);
        return values;
    }

    @Test
    public void unknownOrItemUrisAreRefused() {
        Uri unknown = Uri.parse("content://" + Documents.AUTHORITY + "/folders");
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.delete(unknown, null, null);
            fail("delete of an unknown URI");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.insert(ContentUris.withAppendedId(Documents.Document.CONTENT_URI, 1), new ContentValues());
            fail("insert into an item URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A page needs its file path and number.
            resolver.insert(Documents.Image.CONTENT_URI, new ContentValues());
            fail("insert of a page without its path");
        } catch (android.database.SQLException expected) {
        }
    }
}
