/*
 * Defines the contract shared by the provider and its clients: the authority, per-table content
 * URIs, MIME types and column names. The column constants double as SQL identifiers in
 * DocumentProvider's CREATE TABLE statements, so renaming one changes the database schema; _ID
 * comes from BaseColumns.
 */
package com.ixletra.to.pdf.trial.providers;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Documents {
    public Documents() {}
    
    /**
     * Every CONTENT_URI below and every UriMatcher pattern in DocumentProvider is built on this
     * string.
     */
    public static final String AUTHORITY = "com.ixletra.to.pdf.trial.providers.DocumentsProvider";

    public static final class Document implements BaseColumns {
    	public Document() {}
      
        public static final Uri CONTENT_URI = Uri.parse("content://" + Documents.AUTHORITY + "/documents");
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mynsoft.document";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mynsoft.document";
        
        public static final String TITLE = "doc_title";
        public static final String _DATA = "_data";
        public static final String PAGES = "num_pages";

        public static final String CREATED_DATE = "date_created";
        public static final String MODIFIED_DATE = "date_modified";

        /**
         * In the documents table this column is declared BLOB, whereas Image.THUMB_DATA is a TEXT
         * column.
         */
        public static final String THUMB_DATA = "doc_thum";	
        public static final String PAGE_SIZE = "pdf_size";
        public static final String PAGE_ORIENTATION = "pdf_orientation";

        /**
         * A raw SQL ORDER BY clause that names date_modified directly, so it has to follow
         * MODIFIED_DATE if that column is renamed.
         */
        public static final String DEFAULT_SORT_ORDER = "date_modified DESC";
    }

    public static final class Image implements BaseColumns {
    	public Image() {}

        public static final Uri CONTENT_URI = Uri.parse("content://" + Documents.AUTHORITY + "/images");
        public static final Uri CONTENT_URI_DOC = Uri.parse("content://" + Documents.AUTHORITY + "/images/doc");
        /**
         * Builds images/doc/<docId>, which the provider matches as IMAGE_DOC_ID to list a
         * document's pages; for example, docId 7 gives .../images/doc/7.
         */
        public static Uri docUri(long docId) {
        	return ContentUris.withAppendedId(CONTENT_URI_DOC, docId);
        }
        
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mynsoft.image";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mynsoft.image";

        public static final String _DATA = "_data";
        public static final String DOCUMENT_ID = "document_id";
        public static final String THUMB_DATA = "thum_path";
        public static final String PAGE_NUM = "page_number";
        /**
         * The provider applies this to per-document image queries so pages come back in page
         * order.
         */
        public static final String DEFAULT_SORT_ORDER = "page_number ASC";
    }
    
    public static final class Account implements BaseColumns {
    	public Account() {}

        public static final Uri CONTENT_URI = Uri.parse("content://" + Documents.AUTHORITY + "/accounts");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mynsoft.account";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mynsoft.account";
        
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final int GOOGLE_ACCOUNT = 0;
    }
}
