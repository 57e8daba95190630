/*
 * Exposes a SQLite database of scanned documents, their page images and accounts through Android's
 * ContentProvider interface. Each incoming URI is classified by the static UriMatcher into a
 * whole-table code or a single-row code. delete and update turn that code into a table name and an
 * _id-based where clause through getTableAndWhere, while query and insert switch on the code
 * directly. The nested DatabaseHelper opens the database only when first requested, creating the
 * tables and cleanup triggers on first use. Each successful write notifies the ContentResolver of
 * the affected URI, and each query cursor listens on its own URI, so observers refresh after
 * changes.
 */
package com.ixletra.to.pdf.trial.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class DocumentProvider extends ContentProvider {
	private static final String TAG = "DocumentScannerProvider";

	private static final String DATABASE_NAME = "pdfdocs.db";
	private static final int DATABASE_VERSION = 2;
	private static final String DOCUMENTS_TABLE_NAME = "documents";
	private static final String IMAGES_TABLE_NAME = "images";
	private static final String ACCOUNTS_TABLE_NAME = "accounts";

    /**
     * Codes returned by sUriMatcher for each registered path pattern; the _ID codes match a
     * trailing numeric segment, which the methods below read back with getLastPathSegment.
     */
    private static final int DOCUMENT = 1;
    private static final int DOCUMENT_ID = 2;
    private static final int IMAGE = 3;
    private static final int IMAGE_ID = 4;
    private static final int IMAGE_DOC_ID = 7;
    private static final int ACCOUNTS = 9;
    private static final int ACCOUNTS_ID = 10;

    /**
     * Filled once in the static block at the end of the class; a URI that fits no pattern yields
     * NO_MATCH (-1), which every switch here sends to its default branch and an exception.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    
    /**
     * Set in onCreate, which the framework runs before any query, insert, update or delete; the
     * database file itself is opened only when a readable or writable database is first requested.
     */
    private DatabaseHelper mOpenHelper;
    
    @Override
    public boolean onCreate() {        
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }
    
    /**
     * Mutable holder that lets getTableAndWhere hand back two values at once; each caller
     * allocates its own instance.
     */
    private static final class GetTableAndWhereOutParameter {
        public String table;
        public String where;
    }
    
    /**
     * Maps a match code to its table and builds the final where clause: single-row codes add a
     * "column = lastSegment" condition, and the caller's clause is ANDed in parentheses so an OR
     * inside it cannot widen the row filter. Example: documents/5 with userWhere "doc_title = ?"
     * gives table documents and where "_id = 5 AND (doc_title = ?)"; documents with a null
     * userWhere gives a null where, which targets every row.
     */
    private void getTableAndWhere(Uri uri, int match, String userWhere,
            GetTableAndWhereOutParameter out) {
        String where = null;
        switch (match) {
            case DOCUMENT:
                out.table = DOCUMENTS_TABLE_NAME;
                break;
            case DOCUMENT_ID:
                out.table = DOCUMENTS_TABLE_NAME;
                where = Documents.Document._ID + " = " + uri.getLastPathSegment();
                break;
            case IMAGE:
                out.table = IMAGES_TABLE_NAME;
                break;
            case IMAGE_ID:
                out.table = IMAGES_TABLE_NAME;
                where = Documents.Image._ID + " = " + uri.getLastPathSegment();
                break;
            case IMAGE_DOC_ID:
                out.table = IMAGES_TABLE_NAME;
                where = Documents.Image.DOCUMENT_ID + " = " + uri.getLastPathSegment();
                break;
            case ACCOUNTS:
                out.table = ACCOUNTS_TABLE_NAME;
                break;
            case ACCOUNTS_ID:
                out.table = ACCOUNTS_TABLE_NAME;
                where = Documents.Account._ID + " = " + uri.getLastPathSegment();
                break;
            // Unmatched URIs, NO_MATCH included, end here, so delete and update throw
            // UnsupportedOperationException for them.
            default:
                throw new UnsupportedOperationException(
                        "Unknown or unsupported URL: " + uri.toString());
        }

        // Add in the user's where clause
        if (!TextUtils.isEmpty(userWhere)) {
            if (!TextUtils.isEmpty(where)) {
                out.where = where + " AND (" + userWhere + ")";
            } else {
                out.where = userWhere;
            }
        } else {
            out.where = where;
        }
    }
    
    @Override
    public int delete(Uri uri, String userWhere, String[] whereArgs) {
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        // Each call has its own holder, so calls on other binder threads cannot overwrite it.
        GetTableAndWhereOutParameter tableAndWhere = new GetTableAndWhereOutParameter();
        getTableAndWhere(uri, match, userWhere, tableAndWhere);
        int count  = db.delete(tableAndWhere.table, tableAndWhere.where,
                whereArgs);
        // The notification is sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        
        return count;    
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
        case DOCUMENT:
            return Documents.Document.CONTENT_TYPE;

        case DOCUMENT_ID:
            return Documents.Document.CONTENT_ITEM_TYPE;

        case IMAGE:
        case IMAGE_DOC_ID:
            return Documents.Image.CONTENT_TYPE;

        case IMAGE_ID:
            return Documents.Image.CONTENT_ITEM_TYPE;
            
        case ACCOUNTS:
            return Documents.Account.CONTENT_TYPE;
            
        case ACCOUNTS_ID:
        	return Documents.Account.CONTENT_ITEM_TYPE;
        	

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
		// A URI with no path segments is rejected before matching.
		if (uri.getPathSegments().size() < 1) {
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
		ContentValues values;
        if (contentValues != null) {
            // Works on a copy so the defaults added below never show up in the caller's
            // ContentValues.
            values = new ContentValues(contentValues);
        } else {
            values = new ContentValues();
        }
        // One timestamp serves both dates, so a new document starts with created equal to
        // modified.
        Long now = System.currentTimeMillis();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = -1;
        switch (sUriMatcher.match(uri)) {
            case DOCUMENT:
                if (values.containsKey(Documents.Document.CREATED_DATE) == false) {
                    values.put(Documents.Document.CREATED_DATE, now);
                }
                if (values.containsKey(Documents.Document.MODIFIED_DATE) == false) {
                    values.put(Documents.Document.MODIFIED_DATE, now);
                }
                if (values.containsKey(Documents.Document.TITLE) == false) {
                    // The default title satisfies the NOT NULL constraint on doc_title and keeps
                    // values non-empty.
                    values.put(Documents.Document.TITLE, "");
                }

                rowId = db.insert(DOCUMENTS_TABLE_NAME, Documents.Document._DATA, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as
                // success; a failure breaks out to the SQLException after the switch.
                if (rowId > 0) {
                    Uri docUri = ContentUris.withAppendedId(Documents.Document.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(docUri, null);
                    return docUri;
                }
                break;
            case IMAGE:             
                // No defaults are filled in for images, so the caller must supply _data and
                // page_number; without them the NOT NULL constraints make insert return -1 and the
                // method throws.
                rowId = db.insert(IMAGES_TABLE_NAME, Documents.Image.THUMB_DATA, values);
                if (rowId > 0) {
                    Uri imgUri = ContentUris.withAppendedId(Documents.Image.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(imgUri, null);
                    return imgUri;
                }
                break;   
                
            case ACCOUNTS:
            	rowId = db.insert(ACCOUNTS_TABLE_NAME, Documents.Account.USERNAME, values);
                if (rowId > 0) {
                    Uri accUri = ContentUris.withAppendedId(Documents.Account.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(accUri, null);
                    return accUri;
                }
            	break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        throw new SQLException("Failed to insert row into " + uri);
    }
    

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        StringBuilder sqlBuilder = new StringBuilder();

        switch (sUriMatcher.match(uri)) {
            case DOCUMENT:
                sqLiteQueryBuilder.setTables(DOCUMENTS_TABLE_NAME);
                if (sortOrder == null) {
                    sortOrder = Documents.Document.DEFAULT_SORT_ORDER;
                }
                break;
            case DOCUMENT_ID:
                sqLiteQueryBuilder.setTables(DOCUMENTS_TABLE_NAME);
                
                sqlBuilder.append(Documents.Document._ID);
                sqlBuilder.append("=");
                sqlBuilder.append(uri.getLastPathSegment());
                sqLiteQueryBuilder.appendWhere(sqlBuilder.toString());
                break;
            case IMAGE:
                sqLiteQueryBuilder.setTables(IMAGES_TABLE_NAME);
               
                break;
            case IMAGE_ID:
                sqLiteQueryBuilder.setTables(IMAGES_TABLE_NAME);
                
                sqlBuilder.append(Documents.Image._ID);
                sqlBuilder.append("=");
                sqlBuilder.append(uri.getLastPathSegment());
                sqLiteQueryBuilder.appendWhere(sqlBuilder.toString());
                break;
            case IMAGE_DOC_ID:
                sqLiteQueryBuilder.setTables(IMAGES_TABLE_NAME);
            
                sqlBuilder.append(Documents.Image.DOCUMENT_ID);
                sqlBuilder.append("=");
                sqlBuilder.append(uri.getLastPathSegment());
                sqLiteQueryBuilder.appendWhere(sqlBuilder.toString());
                if (sortOrder == null) {
                    sortOrder = Documents.Image.DEFAULT_SORT_ORDER;
                }
                break;
            case ACCOUNTS:
            	sqLiteQueryBuilder.setTables(ACCOUNTS_TABLE_NAME);
                break;
            case ACCOUNTS_ID:
            	sqLiteQueryBuilder.setTables(ACCOUNTS_TABLE_NAME);
            	
            	sqlBuilder.append(Documents.Account._ID);
                sqlBuilder.append("=");
                sqlBuilder.append(uri.getLastPathSegment());
                sqLiteQueryBuilder.appendWhere(sqlBuilder.toString());
            	break;
            default:
                throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        ContentResolver contentResolver = getContext().getContentResolver();
        // Registers the cursor on the queried URI so the notifyChange calls made by writes reach
        // it.
        c.setNotificationUri(contentResolver, uri);
        return c;
    }

    
    @Override
    public int update(Uri uri, ContentValues initialValues, String userWhere, String[] whereArgs) {
        int match = sUriMatcher.match(uri);

        GetTableAndWhereOutParameter tableAndWhere = new GetTableAndWhereOutParameter();
        getTableAndWhere(uri, match, userWhere, tableAndWhere);
        
        // Only single-document updates get a fresh date_modified when the caller supplies none,
        // and it is put into the caller's own ContentValues; a bulk update on documents leaves the
        // dates unchanged.
        if (match == DOCUMENT_ID && initialValues.containsKey(Documents.Document.MODIFIED_DATE) == false) {
            Long now = Long.valueOf(System.currentTimeMillis());
            initialValues.put(Documents.Document.MODIFIED_DATE, now);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(tableAndWhere.table, initialValues,
                tableAndWhere.where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        
        return count;
    }
    
    /**
     * Creates and upgrades the database file DATABASE_NAME; SQLiteOpenHelper calls onCreate when
     * the file is new and onUpgrade when the stored version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DOCUMENTS_TABLE_NAME + " ("
                    + Documents.Document._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Documents.Document.TITLE + " TEXT NOT NULL ,"
                    + Documents.Document._DATA + " TEXT ,"	//path of PDF file
                    + Documents.Document.PAGES + " INTEGER NOT NULL DEFAULT 0, "
                    + Documents.Document.CREATED_DATE + " INTEGER,"
                    + Documents.Document.MODIFIED_DATE + " INTEGER,"
                    + Documents.Document.THUMB_DATA + " BLOB,"
                    + Documents.Document.PAGE_SIZE + " INTEGER DEFAULT 0,"
                    + Documents.Document.PAGE_ORIENTATION + " INTEGER DEFAULT 0"
                    + ");");

            // For each deleted document, removes its image rows and passes the old row's _data and
            // doc_thum values to _DELETE_FILE; those image deletions in turn fire images_cleanup
            // below.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS " + "documents_cleanup"
                    + " DELETE ON " + DOCUMENTS_TABLE_NAME
                    + " BEGIN "
                    + "DELETE FROM " + IMAGES_TABLE_NAME
                    + " WHERE " + Documents.Image.DOCUMENT_ID + " = old." + Documents.Document._ID + ";"
                    + "SELECT _DELETE_FILE(old." + Documents.Document._DATA + ");"
                    + "SELECT _DELETE_FILE(old." + Documents.Document.THUMB_DATA +");"
                    + "END");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS " + IMAGES_TABLE_NAME + " ("
                    + Documents.Image._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Documents.Image._DATA + " TEXT NOT NULL,"
                    + Documents.Image.DOCUMENT_ID + " INTEGER REFERENCES "
                    + DOCUMENTS_TABLE_NAME + "(" + Documents.Document._ID +"),"
                    + Documents.Image.THUMB_DATA + " TEXT,"
                    + Documents.Image.PAGE_NUM + " INTEGER NOT NULL"
                    + ");");
            // The index on document_id serves per-document image queries and the cleanup trigger's
            // delete.
            db.execSQL("CREATE INDEX IF NOT EXISTS same_document_index on " + IMAGES_TABLE_NAME + "("
                    + Documents.Image.DOCUMENT_ID + ");");
    
            // Passes each deleted image's _data and thum_path values to _DELETE_FILE.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS " + "images_cleanup"
                    + " DELETE ON " + IMAGES_TABLE_NAME
                    + " BEGIN "
                    + "SELECT _DELETE_FILE(old." + Documents.Image._DATA + ");"
                    + "SELECT _DELETE_FILE(old." + Documents.Image.THUMB_DATA + ");"
                    + "END");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + ACCOUNTS_TABLE_NAME + " ("
                    + Documents.Account._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Documents.Account.USERNAME + " TEXT NOT NULL,"
                    + Documents.Account.PASSWORD + " TEXT"
                    + ");");
            // Seeds one account row; the NULL id lets AUTOINCREMENT assign it, so a fresh database
            // starts with exactly one account.
            db.execSQL("INSERT INTO " + ACCOUNTS_TABLE_NAME + " values(NULL,'','')");
            
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every upgrade drops and recreates all three tables, so stored documents, images and
            // accounts are lost.
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            
            db.execSQL("DROP TABLE IF EXISTS " + DOCUMENTS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE_NAME);
            onCreate(db);
        }
    }

	static {
		// In these patterns # matches one numeric segment; images/doc/# is a separate, longer
		// path, so it never collides with images/#.
		sUriMatcher.addURI(Documents.AUTHORITY, "documents", DOCUMENT);
		sUriMatcher.addURI(Documents.AUTHORITY, "documents/#", DOCUMENT_ID);
		sUriMatcher.addURI(Documents.AUTHORITY, "images", IMAGE);
		sUriMatcher.addURI(Documents.AUTHORITY, "images/#", IMAGE_ID);
		sUriMatcher.addURI(Documents.AUTHORITY, "images/doc/#", IMAGE_DOC_ID);
		sUriMatcher.addURI(Documents.AUTHORITY, "accounts", ACCOUNTS);
		sUriMatcher.addURI(Documents.AUTHORITY, "accounts/#", ACCOUNTS_ID);
	}
}
