/*
 * Writes bitmaps as PNG and decodes them back with BitmapFactory, both keyed by a file name
 * resolved against getFilesDir().
 */
package com.rentatra.chinesechecker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept under a name in the app's own files.
 */
public class FileUtils {
    private Context mContext;

    public FileUtils(Context context) {
        mContext = context;
    }

    public Bitmap getBitmap(String name) {
        File file = new File(mContext.getFilesDir(), name);
        // Null when no such file exists, and also when the file can't be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void savaBitmap(String name, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), name));
        try {
            // A null bitmap or a failed compress throws IOException only after the file was
            // created or emptied; the stream is closed in every case.
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("no bitmap written to " + name);
            }
        } finally {
            out.close();
        }
    }
}
