/*
 * Runs one unit of work, which a subclass supplies in doMain, either on an AsyncTask through
 * executeAsync or on the caller's thread through executeSync. Each run gets a fresh response built
 * by reflection from responseClass. doMain fills it, and any error is recorded in its error field.
 * An async run first registers the operation in two static maps, by class name and by operationId.
 * When it finishes, it unregisters, notifies the weakly held observers and posts the response to
 * the default EventBus. An operation built from a previous one shares that one's context,
 * operationId and observer list, so one set of observers follows a chain of operations.
 */
package com.dralavik.drd.controller.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dralavik.drd.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * ResponseType is the concrete response a subclass fills in doMain; responseClass must create that
 * same type, because the instance is cast to ResponseType.
 */
public abstract class BaseOperation<ResponseType extends BaseOperation.OperationResponse> {

    //region #### Constants & Variables ####
    protected Context context;
    /**
     * The base class only dismisses this, in onPostExecute and onCancelled, when it is non-null,
     * isShowLoadingDialog is set and it is showing.
     */
    protected transient Dialog dialog;
    /**
     * May be null; a null id is never put in activeOperationsMapByRequestId, but it is still
     * copied into every response and status update.
     */
    private Object operationId;
    /**
     * Holds weak references, so a registered observer can still be garbage collected. A chained
     * operation holds the same list object, not a copy.
     */
    private final ArrayList<WeakReference<OperationObserver>> observersList;
    /**
     * Non-null from executeAsync until onPostExecute or onCancelled. It stays null during
     * executeSync, so cancel and terminateIfCancelled do nothing there.
     */
    private transient AsyncTask<Void, Object, ResponseType> asyncTask;
    protected boolean isShowLoadingDialog = false;
    /**
     * Instantiated once per run with newInstance, so it needs a public no-argument constructor; a
     * nested class must be static.
     */
    private transient Class<? extends OperationResponse> responseClass;
    //endregion

    private transient Handler uiThreadHandler;
    private transient BaseOperation parentOperation;

    /**
     * Touched only from AsyncTask's main-thread callbacks. It holds one entry per class name, and
     * the most recently started run replaces any earlier one.
     */
    private static HashMap<String, BaseOperation> activeOperations = new HashMap<>();
    /**
     * Lets callers find a running operation by operationId; the same identity checks as the class
     * map guard its removal.
     */
    private static HashMap<Object, BaseOperation> activeOperationsMapByRequestId = new HashMap<>();

    //region #### Constructors ####
    public BaseOperation(BaseOperation previousOperation, Class<? extends OperationResponse> responseClass) {
        // previousOperation must be non-null. isShowLoadingDialog is not copied, so a chained
        // operation starts with it false.
        this.context = previousOperation.context;
        this.operationId = previousOperation.operationId;
        this.observersList = previousOperation.observersList;
        this.responseClass = responseClass;
        this.parentOperation = previousOperation;
    }

    public BaseOperation(Object operationId, boolean isShowLoadingDialog, Context context, Class<? extends OperationResponse> responseClass) {
        this.isShowLoadingDialog = isShowLoadingDialog;
        this.context = context;
        this.operationId = operationId;
        this.responseClass = responseClass;
        this.observersList = new ArrayList<>();
    }

    /**
     * If reflection fails, it falls back to a plain OperationResponse with error already set, so
     * doInBackground skips doMain and the failure reaches observers as an ordinary error.
     */
    private OperationResponse createOperationResponse() {
        OperationResponse res = null;
        Exception error = null;
        if (responseClass != null) {
            try {
                res = responseClass.newInstance();
            } catch (Exception e) {
                error = new RuntimeException("Class " + responseClass.getName() + " must be public static inner class. With public empty constructor", e);
                LogUtils.wtf(error.getMessage());
            }
        }
        // This happens when responseClass is null or instantiation threw.
        if (res == null) {
            res = new OperationResponse();
        }

        res.error = error;
        // Lets observers reach the operation that produced the result through getOperation.
        res.operation = this;
        res.operationId = operationId;
        return res;
    }
    //endregion

    //region #### Task flow controllers ####
    private void onPreExecute() {
        LogUtils.here(getClass());

        // This runs on the main thread before any background work.
        BaseOperation oldOperation = activeOperations.get(getClass().getName());

        if (oldOperation != null && !oldOperation.allowSimultaneousRunning()) {
            oldOperation.cancel(true);

            LogUtils.d("Cancel operation " + getClass().getSimpleName() + " as simultaneous runing not allowed");
        }

        // Overwritten even when simultaneous runs are allowed. The displaced run's onPostExecute
        // then leaves this entry alone because of its identity check.
        activeOperations.put(getClass().getName(), this);

        if (operationId != null) {
            activeOperationsMapByRequestId.put(operationId, this);
        }

        if (isShowLoadingDialog) {
            showWaitingDialog();
        }
    }

    /**
     * Runs on the AsyncTask worker thread and always returns the response, with failures recorded
     * in its error field rather than thrown.
     */
    private ResponseType doInBackground(Void... params) {
        LogUtils.here(getClass());
        OperationResponse res = null;
        try {
            res = createOperationResponse();
            // A non-null error here can only come from a failed response creation.
            if (res.error == null) {
                res = doMain((ResponseType) res);
            }
        } catch (OperationException e) {
            // An OperationException carries the response of a failed executeSync, for example from
            // a chained operation run inside doMain, so its error is moved onto this run's
            // response.
            copyErrorDetails(e.response, res);
        } catch (Throwable e) {
            // After cancellation, errors such as the RuntimeException from terminateIfCancelled
            // are neither logged nor recorded. AsyncTask then calls onCancelled instead of
            // onPostExecute anyway.
            if (asyncTask == null || !asyncTask.isCancelled()) {

                LogUtils.e(getClass(), e);

                handleErrorInBackground((ResponseType) res, e);
            }

        }
        return (ResponseType) res;
    }

    /**
     * By default only the error is copied; override it to carry extra failure fields.
     */
    protected void copyErrorDetails(OperationResponse source, OperationResponse target) {
        target.error = source.error;
    }

    /**
     * Observers are not notified and nothing is posted to EventBus, so a cancelled run ends
     * silently apart from this cleanup.
     */
    private void onCancelled(OperationResponse result) {
        LogUtils.here(getClass());

        asyncTask = null;
        if (dialog != null && isShowLoadingDialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Stops a cancelled run from removing a newer operation of the same class that replaced it
        // in onPreExecute.
        if (this != activeOperations.get(getClass().getName())) {
            return;
        }

        activeOperations.remove(getClass().getName());
        if (operationId != null) {
            activeOperationsMapByRequestId.remove(operationId);
        }
    }

    /**
     * The order is: unregister, dismiss the dialog, call the subclass hook, then notify observers
     * and EventBus, so observers see the state doOnPostExecute leaves.
     */
    private void onPostExecute(ResponseType result) {
        LogUtils.here(getClass());

        asyncTask = null;
        if (this == activeOperations.get(getClass().getName())) {
            activeOperations.remove(getClass().getName());
        }
        // The same operationId may already belong to a newer run, so the entry is removed only
        // while it still points here.
        if (operationId != null && this == activeOperationsMapByRequestId.get(operationId)) {
            activeOperationsMapByRequestId.remove(operationId);
        }
        // Any exception from dismissing is printed and swallowed, so the hook and the observers
        // still run.
        try {
            if (dialog != null && isShowLoadingDialog && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        doOnPostExecute(result);
        notifyListeners(result);
        // Because the list is shared, this also empties it for the previous and next operations in
        // a chain. A second executeAsync on this object starts with no observers.
        observersList.clear();
    }
    //endregion

    //region #### Operation executors ####

    public void cancel(boolean mayInterruptIfRunning) {
        // Does nothing before executeAsync, after the run finishes, or in executeSync.
        if (asyncTask != null) {
            asyncTask.cancel(mayInterruptIfRunning);
        }
    }

    public void executeAsync() {
        // AsyncTask's thread pool lets several operations run in parallel.
        executeAsync(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void executeAsync(Executor executor) {
        // A second call while a run is pending is ignored. Once onPostExecute or onCancelled has
        // reset asyncTask, the same object can run again.
        if (asyncTask != null) {
            return;
        }
        asyncTask = new AsyncTask<Void, Object, ResponseType>() {

            @Override
            protected void onPreExecute() {
                BaseOperation.this.onPreExecute();
            }

            @Override
            protected ResponseType doInBackground(Void... params) {
                return BaseOperation.this.doInBackground();
            }

            @Override
            protected void onCancelled(ResponseType baseOperationResult) {
                BaseOperation.this.onCancelled(baseOperationResult);
            }

            @Override
            protected void onPostExecute(ResponseType result) {
                BaseOperation.this.onPostExecute(result);
            }
        };
        // AsyncTask requires this call on the main thread, where onPreExecute then runs at once.
        asyncTask.executeOnExecutor(executor);
    }

    /**
     * Uses no registries, dialog, observers or EventBus. doOnPostExecute runs on the caller's
     * thread, and an exception it throws is handled like a doMain failure.
     */
    public ResponseType executeSync() throws OperationException {
        OperationResponse response = createOperationResponse();
        try {
            ResponseType result = doMain((ResponseType) response);
            doOnPostExecute(result);
            return result;
        } catch (Throwable e) {
            LogUtils.e(getClass(), e);
            response.error = e;
            handleErrorInBackground((ResponseType) response, e);

            // The response goes along so a caller's doInBackground can copy its error through
            // copyErrorDetails.
            throw new OperationException(e, response);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Return false to have each new async run cancel the running instance of the same class.
     */
    protected boolean allowSimultaneousRunning() {
        return true;
    }

    //endregion

    //region #### Abstract methods for operations ####
    public abstract ResponseType doMain(ResponseType response) throws Throwable;

    /**
     * Runs on the main thread after an async run and on the caller's thread after executeSync.
     */
    protected void doOnPostExecute(ResponseType result) {
    }

    protected boolean isNeedWritableDatabase() {
        return false;
    }

    /**
     * Called from onPreExecute on the main thread when isShowLoadingDialog is set.
     */
    protected void showWaitingDialog() {
    }
    //endregion

    //region #### Events handlers ####
    protected void handleErrorInBackground(ResponseType response, Throwable eror) {
        // Overrides should keep setting error, or isSuccess will report true for a failed run.
        response.error = eror;
    }
    //endregion

    //region #### OperationObserver methods ####
    private void notifyListeners(OperationResponse result) {
        // Cleared references are skipped, and an exception from one observer is logged so the
        // remaining observers are still called.
        for (WeakReference<OperationObserver> observerWeakReference : observersList) {
            if (observerWeakReference.get() != null) {
                try {
                    observerWeakReference.get().handleOperationFinished(result);
                } catch (Throwable e) {
                    LogUtils.e("Unhandled exception while handle request finished Operation[" + this.getClass().getSimpleName() + "] Observer[" + observerWeakReference.getClass().getSimpleName() + "]",
                            e);
                }
            }
        }
        // A response subclass picks the delivery through getResponseEventType;
        // RESPONSE_EVENT_TYPE_NONE posts nothing.
        if (result.getResponseEventType() == OperationResponse.RESPONSE_EVENT_TYPE_NORMAL) {
            EventBus.getDefault().post(result);
        } else if (result.getResponseEventType() == OperationResponse.RESPONSE_EVENT_TYPE_STICKY) {
            EventBus.getDefault().postSticky(result);
        }
    }

    /**
     * Returns the latest registered async run of that exact class, or null. executeSync runs are
     * never registered.
     */
    public static BaseOperation getActiveOperation(Class<? extends BaseOperation> clazz) {
        return activeOperations.get(clazz.getName());
    }

    public static BaseOperation getActiveOperationByRequestId(Object operationId) {
        if (operationId != null) {
            return activeOperationsMapByRequestId.get(operationId);
        }
        return null;
    }

    /**
     * Removing first stops the same observer from being added twice; returns this so calls can be
     * chained.
     */
    public BaseOperation addObserver(OperationObserver observer) {
        removeObserver(observer);
        synchronized (observersList) {
            observersList.add(new WeakReference<OperationObserver>(observer));
        }
        return this;
    }

    public void removeObserver(OperationObserver observer) {
        synchronized (observersList) {
            // Walks backwards so removal by index doesn't skip elements. It also prunes references
            // whose observer was collected.
            for (int i = observersList.size() - 1; i >= 0; i--) {
                WeakReference<OperationObserver> observerWeakReference = observersList.get(i);
                if (observerWeakReference.get() == null || observerWeakReference.get() == observer) {
                    observersList.remove(i);
                }
            }
        }
    }

    /**
     * A no-op base, so a caller can override only the callback it needs.
     */
    public static class SimpleOperationObserver implements OperationObserver {

        @Override
        public void handleOperationFinished(OperationResponse result) {
            // expected
        }

        @Override
        public void updateOperationStatus(Object requestId, int updateType, Object updateData) {
            // expected
        }
    }

    /**
     * Meant to be called from doMain on the worker thread. The handler is created on first use,
     * and each update is delivered later on the main thread with this operation's operationId.
     */
    protected void pushStatusUpdate(final int updateType, final Object updateData) {
        if (uiThreadHandler == null) {
            uiThreadHandler = new Handler(Looper.getMainLooper());
        }
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<OperationObserver> observerWeakReference : observersList) {
                    if (observerWeakReference.get() != null) {
                        try {
                            observerWeakReference.get().updateOperationStatus(operationId, updateType, updateData);
                        } catch (Throwable e) {
                            LogUtils.e("Unhandled exception while pushStatusUpdate Operation[" + BaseOperation.this.getClass().getSimpleName() + "] Observer[" + observerWeakReference.getClass().getSimpleName() + "]",
                                    e);
                        }
                    }
                }
            }
        });
    }
    //endregion

    //region #### Getters/Setters  ####
    protected final void terminateIfCancelled() {
        // Call at checkpoints inside doMain. The exception unwinds the work, and doInBackground
        // drops it quietly because the task is cancelled.
        if (asyncTask != null && asyncTask.isCancelled()) {
            throw new RuntimeException("Operation " + getClass().getSimpleName() + " is terminated according to cancellation");
        }
    }

    public boolean isShowLoadingDialog() {
        return isShowLoadingDialog;
    }

    /**
     * Takes effect only if set before executeAsync, since onPreExecute reads it.
     */
    public void setShowLoadingDialog(boolean showLoadingDialog) {
        isShowLoadingDialog = showLoadingDialog;
    }
    //endregion

    //region #### Helper classes ####
    public static class OperationResponse<OperationType> {

        /**
         * Read by notifyListeners to choose a plain post, a sticky post, or no EventBus post at
         * all.
         */
        public static final int RESPONSE_EVENT_TYPE_NONE = 0;
        public static final int RESPONSE_EVENT_TYPE_NORMAL = 1;
        public static final int RESPONSE_EVENT_TYPE_STICKY = 2;

        /**
         * Null means success. It is set by createOperationResponse, handleErrorInBackground,
         * copyErrorDetails and executeSync.
         */
        protected Throwable error;
        private OperationType operation;
        protected Object operationId;

        public boolean isSuccess() {
            return error == null;
        }

        public boolean isFailure() {
            return error != null;
        }

        public OperationType getOperation() {
            return operation;
        }

        public Object getOperationId() {
            return operationId;
        }

        public Throwable getRawError() {
            return error;
        }

        @ResponseEventType
        public int getResponseEventType() {
            // Override to return the sticky type, so EventBus keeps the last response for
            // subscribers that register later.
            return RESPONSE_EVENT_TYPE_NORMAL;
        }

        public @interface ResponseEventType {
        }
    }
    //endregion
}
