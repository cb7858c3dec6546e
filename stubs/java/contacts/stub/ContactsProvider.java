/*
 * Answers the contacts URIs from an in-memory SQLite database; only queries and inserts do real
 * work.
 */
package contacts.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), for running the
 * library's tests: it keeps Groups, Contacts, Profile and Data rows in an in-memory SQLite
 * database and answers queries on them with the given projection, selection, selection
 * arguments and sort order. Data/phones and Data/emails are the Data rows of the Phone and Email
 * kinds; an insert there sets the kind. Only the columns that ContactHelper reads are kept.
 */
public class ContactsProvider extends ContentProvider {

    private static final String[] TABLES = {"groups", "contacts", "profile", "data", "data", "data"};
    private static final String[] KINDS = {null, null, null, null, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE};

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        String[] paths = {"groups", "contacts", "profile", "data", "data/phones", "data/emails"};
        for (int i = 0; i < paths.length; i++) {
            mMatcher.addURI(ContactsContract.AUTHORITY, paths[i], i);
        }
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT,"
                        + " account_type TEXT, sourceid TEXT)");
                String person = " (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0,"
                        + " photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT)";
                db.execSQL("CREATE TABLE contacts" + person);
                db.execSQL("CREATE TABLE profile" + person);
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = mMatcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        String kind = KINDS[code];
        if (kind != null) {
            selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = kind;
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return mHelper.getReadableDatabase().query(TABLES[code], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues row = new ContentValues(values);
        if (KINDS[code] != null) {
            row.put(ContactsContract.Data.MIMETYPE, KINDS[code]);
        }
        return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(TABLES[code], null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0, while the platform's contacts provider updates matching
        // rows and returns their count.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, unlike the platform provider, which deletes matching
        // rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null where the platform provider returns the MIME type of the URI.
        return null;
    }
}
