package com.dralavik.drd.ui.helper.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dralavik.drd.controller.helper.OuiBaseOperation;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the view models held by BaseVMContainerFragment. It publishes one-shot actions, the
 * loading state and operation errors as LiveData. Actions and loading objects may be added from
 * any thread; they are applied on the main thread, so the observers never see them change while
 * they iterate.
 */
public class BaseViewModel extends AndroidViewModel {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Set<VMNotification> actions = new LinkedHashSet<>();
    private final LoadingState loadingState = new LoadingState();

    private final MutableLiveData<Set<VMNotification>> ldActions = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> ldLoadingState = new MutableLiveData<>();
    private final MutableLiveData<OuiBaseOperation.OperationResponse> ldUiError = new MutableLiveData<>();

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Set<VMNotification>> getLdActions() {
        return ldActions;
    }

    public LiveData<LoadingState> getLdLoadingState() {
        return ldLoadingState;
    }

    public LiveData<OuiBaseOperation.OperationResponse> getLdUiError() {
        return ldUiError;
    }

    protected void addAction(String action) {
        addAction(action, null);
    }

    /**
     * Pending actions pile up until the observer has handled them and called clearActions.
     */
    protected void addAction(String action, Object tag) {
        final VMNotification notification = new VMNotification(action, tag);
        mainHandler.post(() -> {
            actions.add(notification);
            ldActions.setValue(actions);
        });
    }

    public void clearActions() {
        actions.clear();
    }

    protected void addLoadingObject(int loadingMode, @NonNull Object tag) {
        mainHandler.post(() -> {
            loadingState.addLoadingObject(loadingMode, tag);
            ldLoadingState.setValue(loadingState);
        });
    }

    protected void removeLoadingObject(Object tag) {
        mainHandler.post(() -> {
            loadingState.removeLoadingObject(tag);
            ldLoadingState.setValue(loadingState);
        });
    }

    protected void handleError(OuiBaseOperation.OperationResponse response) {
        ldUiError.postValue(response);
    }

    @Override
    protected void onCleared() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onCleared();
    }
}
