/*
 * Downloads one image over HTTP and decodes it, using the same timeouts as the game-server client.
 */
package com.rentatra.chinesechecker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    private static final String TAG = "Util";

    /**
     * Fetches the image at url over HTTP; null when it can't be had.
     */
    public static Bitmap getbitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Blocks for up to TIMEOUT ms to connect and again for each read, so it can't run on
            // Android's main thread.
            connection.setConnectTimeout(CombatResultService.TIMEOUT);
            connection.setReadTimeout(CombatResultService.TIMEOUT);
            // An error status makes this throw IOException, which ends in null; a body that isn't
            // an image gives null from decodeStream.
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            MyLog.e(TAG, "no bitmap from " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
