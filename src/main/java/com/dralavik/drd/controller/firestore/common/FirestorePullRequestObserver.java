/*
 * Receives the outcome of a pull request, meaning the parsed response on success or the task's
 * exception on failure.
 */
package com.dralavik.drd.controller.firestore.common;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface FirestorePullRequestObserver<T> {
    void onRequestSucceeded(T response);

    void handleErrorReceived(Exception exception);
}
