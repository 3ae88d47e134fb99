/*
 * Contract for loading, saving and deleting a single stored value with an Android Context;
 * DataFileStore implements it with a JSON file.
 */
package com.dralavik.drd.controller.helper;

import android.content.Context;

import java.io.IOException;

public interface DataStore<DataType> {

    public DataType loadData(Context context) throws IOException;

    public void saveData(Context context, DataType data) throws IOException;

    public boolean delete(Context context);

}
