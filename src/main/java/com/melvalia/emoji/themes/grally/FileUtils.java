package com.melvalia.emoji.themes.grally;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Empties files/images, the folder the theme's images are shared from.
     */
    public static void cleanImageDir(Context context) {
        deleteChildren(new File(context.getFilesDir(), "images"));
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing folder or a plain file, which also ends the
        // recursion.
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteChildren(child);
            // Children go first, since a folder only deletes once empty; a failed delete is
            // ignored.
            child.delete();
        }
    }

    /**
     * Copies the stream into the file, making its folder, and closes the stream.
     */
    public static void writeTo(InputStream inputStream, File file) throws IOException {
        // The file must have a parent folder; an existing folder is left as it is.
        file.getParentFile().mkdirs();
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
