/*
 * Persists one value of DataType as JSON in a private app file, using the Gson converter from
 * ApiServices for both directions. loadData returns null when the file doesn't exist. The Wrapped
 * variants report failures to TrackersManager and return normally, so callers get null or a
 * skipped save instead of an exception.
 */
package com.dralavik.drd.controller.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.network.retrofit.ApiServices;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class DataFileStore<DataType> implements DataStore<DataType> {

    @ConstHelper.FileNameId
    private final String fileName;
    /**
     * A Type rather than a Class, so Gson can rebuild generic values such as typed lists.
     */
    private final Type dataTypeClass;

    public DataFileStore(@ConstHelper.FileNameId String fileName, Type dataTypeClass) {
        this.fileName = fileName;
        this.dataTypeClass = dataTypeClass;
    }

    @Override
    public DataType loadData(Context context) throws IOException {
        // A missing file means nothing has been saved, and the result is null rather than an
        // error.
        if (!context.getFileStreamPath(fileName).exists()) {
            return null;
        }
        Gson gson = ApiServices.createGsonConverterForInternalUsage();
        InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(fileName));
        DataType data;
        try {
            data = gson.fromJson(new JsonReader(inputStreamReader), dataTypeClass);
        } finally {
            // Closing in finally releases the file even when parsing throws.
            inputStreamReader.close();
        }
        return data;
    }

    public DataType loadDataWrapped(Context context) {
        try {
            return loadData(context);
        } catch (Throwable throwable) {
            TrackersManager.trackHandledException(throwable);
            return null;
        }
    }

    @Override
    public void saveData(Context context, DataType data) throws IOException {
        Gson gson = ApiServices.createGsonConverterForInternalUsage();
        // MODE_PRIVATE replaces any earlier content instead of appending to it.
        FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            // Written with the platform default charset, which matches the InputStreamReader used
            // in loadData.
            fileOutputStream.write(gson.toJson(data).getBytes());
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * Only IOException is caught, so a runtime error from serialization still reaches the caller.
     */
    public void saveDataWrapped(Context context, DataType data) {
        try {
            saveData(context, data);
        } catch (IOException e) {
            TrackersManager.trackHandledException(e);
        }
    }

    @Override
    public boolean delete(Context context) {
        // Returns true only if the file existed and was removed; a later loadData then returns
        // null.
        return context.deleteFile(fileName);
    }


}
