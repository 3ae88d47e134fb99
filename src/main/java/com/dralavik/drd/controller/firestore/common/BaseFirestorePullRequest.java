/*
 * Runs one asynchronous Firestore read per request object and hands the parsed result to up to two
 * observers. startRequest asks the subclass for a Task, stores it in a static map under the
 * request's key so other code can find it with getRunningTask, and attaches a completion listener
 * on a shared cached thread pool. On completion the listener removes the map entry, converts a
 * successful result through generateResponse, notifies the worker observer on the pool thread and
 * posts the UI observer's call to the main looper. Observers are read only at completion time.
 */
package com.dralavik.drd.controller.firestore.common;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class BaseFirestorePullRequest<T, ResponseType> {
    /**
     * Shared by every instance of every subclass and guarded by locking the map itself; a later
     * request under the same key overwrites the earlier entry.
     */
    private static HashMap<Object, Task> runningTasks = new HashMap<>();

    private static final Executor completionExecutor = Executors.newCachedThreadPool();

    private Object key;
    private Handler handler;
    protected Task<T> task;

    private FirestorePullRequestObserver<ResponseType> uiObserver;
    private FirestorePullRequestObserver<ResponseType> workerThreadObserver;

    public BaseFirestorePullRequest(@Nullable Object key) {
        // With no explicit key the concrete class is the key, so two requests of the same subclass
        // share one slot in the running-task map.
        this.key = (key != null ? key : getClass());
        // Bound to the main looper, so the UI observer is reached on the main thread whichever
        // thread built the request.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setUiObserver(FirestorePullRequestObserver<ResponseType> uiObserver) {
        this.uiObserver = uiObserver;
    }

    public void setWorkerThreadObserver(FirestorePullRequestObserver<ResponseType> workerThreadObserver) {
        this.workerThreadObserver = workerThreadObserver;
    }

    private OnCompleteListener<T> onCompleteListener = new OnCompleteListener<T>() {
        @Override
        public void onComplete(@NonNull Task<T> task) {
            // The entry is removed before any observer runs, unless a newer request has replaced
            // it, so observers see no running task under this key other than a newer one.
            synchronized (runningTasks) {
                if (runningTasks.get(key) == task) {
                    runningTasks.remove(key);
                }
            }
            Object response = null;

            if (task.isSuccessful()) {
                // Runs on the executor thread; for a failed task the response stays null and only
                // the exception is passed on.
                response = generateResponse(task.getResult());
            }

            ResponseType finalResponse = (ResponseType) response;

            // Worker observer is notified on the executor thread, the UI observer on the main thread
            notifyObserver(workerThreadObserver, finalResponse, task.getException());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyObserver(uiObserver, finalResponse, task.getException());
                }
            });
        }
    };

    protected abstract Task<T> generateTask();

    protected abstract ResponseType generateResponse(T tResult);

    public void startRequest() {
        task = generateTask();
        synchronized (runningTasks) {
            // Replaces any entry under the same key, so lookups return the most recently started
            // task.
            runningTasks.put(key, task);
        }
        // The listener runs on a shared background executor, not the main thread. The UI observer
        // is reached through the main-looper handler.
        this.task.addOnCompleteListener(completionExecutor, onCompleteListener);
    }

    /**
     * Returns null when nothing is running under the key or the task has already completed;
     * resultClazz only fixes the generic type, and the cast is unchecked.
     */
    public static <T> Task<T> getRunningTask(Object key, Class<T> resultClazz) {
        synchronized (runningTasks) {
            return runningTasks.get(key);
        }
    }

    public static Task getRunningTask(Object key) {
        return getRunningTask(key, Object.class);
    }

    private void notifyObserver(FirestorePullRequestObserver<ResponseType> observer, ResponseType response, Exception e) {
        // Success is read from the task field; on failure the observer receives the task's
        // exception.
        if (task.isSuccessful() && observer != null) {
            observer.onRequestSucceeded(response);
        } else if (observer != null) {
            observer.handleErrorReceived(e);
        }
    }

}
