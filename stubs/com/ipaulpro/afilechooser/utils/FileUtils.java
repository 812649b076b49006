package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Replacement for aFileChooser's FileUtils, which no registry here serves: turns a Uri into the
 * File it stands for and cuts a path's extension.
 */
public final class FileUtils {

    private FileUtils() {
        // This helper is not instantiable
    }

    /**
     * A file Uri gives its path. A content Uri gives the file path in its provider's DATA column,
     * where there is one. Anything else gives null.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String path = column == -1 ? null : cursor.getString(column);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the extension with its dot, "my song.mp3" gives ".mp3", or "" when the file name has
     * none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        if (dot == -1 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot);
    }
}
