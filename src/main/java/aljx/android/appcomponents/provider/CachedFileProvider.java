package aljx.android.appcomponents.provider;

import aljx.java.util.debug.Tracer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Class that provide uri-access to file in the app cache folder.
 * For use it, should make the following in AndroidManifest.
 *
 *
 * <pre>
 *  {@code
 *      <provider
 *          android:name=".CachedFileProvider"
 *          android:authorities="your.package.name.provider.cache"
 *          android:enabled="true"
 *          android:exported="true"
 *          android:grantUriPermissions="true" />}
 * </pre>
 */
public class CachedFileProvider extends ContentProvider {

    /**
     * Built in onCreate, which the platform calls before it routes any URI to this provider, so
     * openFile can use it without a null check.
     */
    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        Context ctx = getContext();
        String pkg = ctx.getPackageName();
        // This must equal the android:authorities value in the manifest; otherwise the URIs the
        // system delivers never match, and openFile throws for every request.
        String authority = pkg + ".provider.cache";
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" matches exactly one path segment of any text, so "/a.txt" gives code 1, while
        // "/dir/a.txt" or an empty path gives NO_MATCH and takes the default branch.
        uriMatcher.addURI(authority, "*", 1);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        switch (uriMatcher.match(uri)) {
            case 1:
                String filename = uri.getLastPathSegment();
                File cacheDir = getContext().getCacheDir();
                File file = new File(cacheDir, filename);
                // Reject names that resolve outside the cache folder (e.g. an encoded "../")
                if (!isInsideDir(cacheDir, file)) {
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                // The mode argument is never read, so even a "w" request gets a read-only
                // descriptor; a missing file makes ParcelFileDescriptor.open throw
                // FileNotFoundException.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            default:
                Tracer.print("Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator makes the prefix test exact: with cache dir /c, "a.txt"
            // becomes /c/a.txt and passes; "../x" becomes /x and fails; a sibling /c2/x also
            // fails, though it starts with "/c"; and a name that resolves to /c itself fails too.
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // If either canonical path cannot be computed, the file counts as outside the
            // directory, and openFile throws FileNotFoundException.
            return false;
        }
    }


    /**
     * Files are only read through openFile, so update and delete change nothing and report zero
     * affected rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * No MIME type and no cursor are provided, so callers get the file contents only through
     * openFile.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
}
