/*
 * Stream and file helpers: they write a bitmap as a PNG into the app's external cache, read a
 * stream's text with line breaks removed, and read a caller's stream followed by an asset as one
 * string. Errors are printed and turned into a null result or a partial string rather than thrown.
 */
package com.elvetor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the bitmap as a full-quality PNG under the given name in the external cache directory
     * and returns the file's Uri, or null if opening or compressing the file threw.
     */
    public static Uri saveBitmapToFile(Context context, String filename, Bitmap bmp) {
        File file = new File(context.getExternalCacheDir() + "/" + filename);

        boolean success = false;

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Recycles the bitmap whether or not the write succeeded, so the caller must not draw or
        // reuse bmp afterwards.
        bmp.recycle();
        return success ? Uri.fromFile(file) : null;
    }

    /**
     * Reads the caller's stream first, then the named asset. Because line breaks are dropped, the
     * last line of the first stream runs straight into the first line of the asset. Read errors
     * are swallowed inside getStringFromInputStream, so the catch here only sees a failure to open
     * the asset.
     */
    public static String withAsset(Context context, InputStream inputStream, String filename) {
        String result;
        try {
            List inputStreams = Arrays
                    .asList(inputStream, context.getAssets().open(filename));
            InputStream is = new SequenceInputStream(Collections.enumeration(inputStreams));
            result = getStringFromInputStream(is);
        } catch (IOException e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    // Reads an input stream into a string, dropping line breaks
    public static String getStringFromInputStream(InputStream stream) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(stream));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            // A read failure is only printed, and whatever was read before it is still returned.
            // Closing the reader also closes the stream that was passed in.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }
}
