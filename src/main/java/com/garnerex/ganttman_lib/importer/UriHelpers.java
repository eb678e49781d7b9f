package com.garnerex.ganttman_lib.importer;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.garnerex.ganttman_lib.document.DocumentAbstract;
import com.garnerex.ganttman_lib.gui.MainActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Turns a URI handed over by another application into a file the loader can read.
 */
public class UriHelpers {

    /**
     * A file: URI gives its own path, whether or not the file exists. A content: URI is copied
     * into the cache folder under its display name (or else its last path segment), with ".gan"
     * added when the name has another ending, because the loader takes the type from the name.
     * Any other scheme, or a failed copy, gives null.
     */
    public static File getFileForUri(Activity activity, Uri uri) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new File(uri.getPath());
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }

        ContentResolver resolver = activity.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A provider without the column or without query support leaves the name to the URI
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.equals("")) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.equals("")) {
            name = MainActivity.TMP_FILE_PREFIX;
        }
        if (!name.toLowerCase(Locale.US).endsWith("." + DocumentAbstract.SUFFIX_GAN)) {
            name = name + "." + DocumentAbstract.SUFFIX_GAN;
        }

        File folder = new File(activity.getCacheDir(), MainActivity.TMP_DIR_FILE);
        folder.mkdirs();
        File file = new File(folder, name);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return file;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing is left to do with a stream that is being dropped
            }
        }
    }
}
