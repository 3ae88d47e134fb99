/*
 * Adds no-argument setters that re-emit the value already held, so observers are notified again
 * with it.
 */
package com.dralavik.drd.ui.helper.livedata;

import androidx.lifecycle.MutableLiveData;

public class QuickLiveData<T> extends MutableLiveData<T> {

    public void postValue() {
        postValue(this.getValue());
    }

    public void setValue() {
        setValue(this.getValue());
    }
}
