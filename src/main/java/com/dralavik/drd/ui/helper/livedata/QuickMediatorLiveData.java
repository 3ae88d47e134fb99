/*
 * Adds the same no-argument re-emit helpers to a MediatorLiveData, plus a setter that picks
 * between posting and setting.
 */
package com.dralavik.drd.ui.helper.livedata;

import androidx.lifecycle.MediatorLiveData;

public class QuickMediatorLiveData<T> extends MediatorLiveData<T> {

    public void postValue() {
        postValue(this.getValue());
    }

    public void setValue() {
        setValue(this.getValue());
    }

    /**
     * When async is true the value is posted for later delivery on the main thread; when false it
     * is set directly, which LiveData allows only on the main thread.
     */
    public void setValue(T value, boolean async) {
        if (async)
            postValue(value);
        else
            setValue(value);
    }

}
