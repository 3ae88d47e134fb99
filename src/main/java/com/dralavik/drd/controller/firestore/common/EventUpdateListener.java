/*
 * Receives each batch of changed query documents, already converted to models and split by change
 * type, or the error the snapshot listener reported.
 */
package com.dralavik.drd.controller.firestore.common;

import androidx.annotation.RestrictTo;

import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface EventUpdateListener<T> {

    void onDataUpdate(List<T> added, List<T> removed, List<T> modified);

    void onException(FirebaseFirestoreException e);

}
