/*
 * Reads whole streams into byte arrays, either to turn a file into base64 text or to turn an app
 * asset into a UTF-8 string.
 */
package com.dralavik.drd.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class FileUtils {

    /**
     * The file's bytes as base64 without line breaks.
     */
    public static String imageToBase64(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The try-with-resources closes the stream even when reading throws; here the
            // IOException still reaches the caller.
            return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
        }
    }

    /**
     * The asset as UTF-8 text, or null when it can't be read.
     */
    public static String loadFileFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("FileUtils", "Can't read asset " + fileName, e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KB at a time until read returns -1; only the n bytes read are written, since
        // the last chunk is usually shorter than the buffer.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
