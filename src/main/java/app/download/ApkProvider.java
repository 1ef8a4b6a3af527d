/*
 * Serves downloaded APKs read-only under AUTHORITY so the package installer can open them.
 * DownloadTask builds the URI with uriFor, and this provider maps it back to the file in the same
 * download directory.
 */
package app.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the package installer the downloaded files, which it can't read in the app's own storage.
 */
public class ApkProvider extends ContentProvider {

    /** As the manifest declares it. */
    static final String AUTHORITY = "app.mjf.app.apkprovider";

    static Uri uriFor(File file) {
        // The name is encoded into one path segment; app.apk gives the URI under AUTHORITY with
        // the segment app.apk, as the handler test expects.
        return Uri.parse("content://" + AUTHORITY + "/" + Uri.encode(file.getName()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The segment comes back decoded and only its final name part is kept, so any URI resolves
        // to a file directly inside downloadDir.
        File file = new File(DownloadTask.downloadDir(getContext()), new File(uri.getLastPathSegment()).getName());
        // Opened read-only whatever mode was asked for; a file that can't be opened throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    /**
     * Only file access is served; this and the table calls below do nothing.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
