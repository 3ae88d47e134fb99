/*
 * Stores objects as JSON in the app's private files and reads them back. Both directions use the
 * Gson built by ApiServices.createGsonConverterForInternalUsage, so the written and read formats
 * match. saveObject replaces the whole file. The two loadObject overloads differ only in taking a
 * Class or a reflective Type.
 */
package com.dralavik.drd.controller.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dralavik.drd.controller.network.retrofit.ApiServices;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

/**
 * Save/load objects from storage (files)
 *
 */
public class PersistenceHelper {

    /**
     * Save an object to disk as JSON
     */
    public static void saveObject(Context context, @ConstHelper.FileNameId String fileName, Object object) throws IOException {
        Gson gson = ApiServices.createGsonConverterForInternalUsage();
        // MODE_PRIVATE without MODE_APPEND truncates any existing file, so each save fully
        // replaces the previous content.
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            // getBytes and the reader in loadObject both use the platform default charset, so
            // saved text decodes the same way it was encoded.
            fos.write(gson.toJson(object).getBytes());
        } finally {
            fos.close();
        }
    }

    public static <T> T loadObject(Context context, @ConstHelper.FileNameId String fileName, Class<T> clazz) throws IOException {
        // A file that was never saved yields null instead of an exception. Read or parse errors
        // still propagate.
        if (!context.getFileStreamPath(fileName).exists()) return null;

        Gson gson = ApiServices.createGsonConverterForInternalUsage();

        InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(fileName));

        T object;
        try {
            object = gson.fromJson(new JsonReader(inputStreamReader), clazz);
        } finally {
            // Closing in finally releases the file even when Gson throws on malformed JSON.
            inputStreamReader.close();
        }

        return object;
    }

    /**
     * Needed for generic targets such as List<Car>, whose element type a plain Class object cannot
     * carry.
     */
    public static <T> T loadObject(Context context, @ConstHelper.FileNameId String fileName,
                                   Type typeOfT) throws IOException {
        if (!context.getFileStreamPath(fileName).exists()) return null;

        Gson gson = ApiServices.createGsonConverterForInternalUsage();

        InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(fileName));

        T object;
        try {
            object = gson.fromJson(new JsonReader(inputStreamReader), typeOfT);
        } finally {
            inputStreamReader.close();
        }

        return object;
    }
}
