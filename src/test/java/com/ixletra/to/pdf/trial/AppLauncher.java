/*
 * Runs the app once in Robolectric and prints what the document list shows. First it readies the
 * host: a mounted card, and documents inserted through the content provider from a comma-separated
 * system property. Then it builds the launcher activity, prints a heading with the document count,
 * then one line per row, then the labels of the three main buttons. It asserts nothing, so it only
 * reports.
 */
package com.ixletra.to.pdf.trial;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.to.pdf.trial.providers.Documents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as the README says: the host's part (a mounted card with free space,
 * and the documents that another app or `adb shell content insert` would insert through the
 * provider, given as -Dinsert=title,title), then the launcher activity, then prints its list.
 * Its name keeps it out of the test run; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() {
        // The card must be mounted before the inserts and the activity, since the app needs
        // external storage.
        TestSupport.mountCard();
        // An absent property gives an empty string; split then yields one empty entry, which the
        // length check skips.
        String titles = System.getProperty("insert", "");
        // For example -Dinsert="Bills, Notes" inserts "Bills" and "Notes", trimmed, and a trailing
        // comma adds nothing.
        for (String title : titles.split(",")) {
            if (title.trim().length() > 0) {
                ContentValues values = new ContentValues();
                // Only the title is supplied, just as an outside caller of the provider would
                // supply it.
                values.put(Documents.Document.TITLE, title.trim());
                RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(Documents.Document.CONTENT_URI, values);
            }
        }
        // setup runs the activity through create, start and resume, so the list and its adapter
        // are in place.
        DocumentScanner scanner = Robolectric.buildActivity(DocumentScanner.class).setup().get();
        ListView list = (ListView) scanner.findViewById(R.id.doc_list_view);
        ListAdapter adapter = list.getAdapter();
        System.out.println("== " + scanner.getString(R.string.app_name) + ": " + adapter.getCount() + " document(s)");
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, which is read and then
            // thrown away.
            View row = adapter.getView(i, null, list);
            System.out.println(text(row, R.id.document_text) + " | " + text(row, R.id.document_pagenum)
                    + " page(s) | " + text(row, R.id.update_time));
        }
        // The buttons are looked up from the window's root view, because they sit outside the
        // list.
        System.out.println("buttons: " + text(scanner.getWindow().getDecorView(), R.id.new_doc_from_camera) + ", "
                + text(scanner.getWindow().getDecorView(), R.id.new_doc_from_gallery) + ", "
                + text(scanner.getWindow().getDecorView(), R.id.doc_settings));
    }

    /**
     * String.valueOf turns a null text into "null" instead of throwing.
     */
    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
