/*
 * Adapts a Firestore query snapshot listener to EventUpdateListener. Each snapshot's document
 * changes are mapped into the response class K with FirestoreMapper, converted with toModel,
 * sorted into added, removed and modified lists, and delivered in a single call. Subclasses can
 * override postDocumentParsing to add data from the raw document to each parsed model before it is
 * sorted.
 */
package com.dralavik.drd.controller.firestore.common;

import androidx.annotation.RestrictTo;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.dralavik.drd.controller.firestore.FirestoreMapper;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class OuiEventListener<T, K extends FSResponse<T>> implements EventListener<QuerySnapshot> {

    EventUpdateListener<T> eventUpdatesListener;
    Class<K> kClass;
    /**
     * When false, snapshots served from the local cache are dropped.
     */
    boolean acceptCached;

    public OuiEventListener(EventUpdateListener<T> eventUpdatesListener, Class<K> kClass, boolean acceptCached) {
        this.eventUpdatesListener = eventUpdatesListener;
        this.kClass = kClass;
        this.acceptCached = acceptCached;
    }


    public OuiEventListener(EventUpdateListener<T> eventUpdatesListener, Class<K> kClass) {
        // Accepts cached snapshots by default.
        this(eventUpdatesListener, kClass, true);
    }

    @Override
    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
        // Checked before the error, so with acceptCached false a cached snapshot is dropped even
        // if an exception comes with it; the null check covers error events that carry no
        // snapshot.
        if (!acceptCached && snapshots != null && snapshots.getMetadata().isFromCache()) {
            return;
        }

        if (e != null) {
            eventUpdatesListener.onException(e);

        } else {
            ArrayList<T> added = new ArrayList<>();
            ArrayList<T> removed = new ArrayList<>();
            ArrayList<T> modified = new ArrayList<>();
            // Only the changes since the previous snapshot are walked, not the whole result set.
            for (DocumentChange dc : snapshots.getDocumentChanges()) {
                // A document whose mapping, conversion or post-processing throws is left out of
                // all three lists, and the rest of the batch is still processed.
                try {
                    T parsed = FirestoreMapper.toObject(dc.getDocument().getData(), kClass).toModel();
                    postDocumentParsing(dc.getDocument(), parsed);

                    switch (dc.getType()) {
                        case ADDED:
                            added.add(parsed);
                            break;
                        case REMOVED:
                            removed.add(parsed);
                            break;
                        case MODIFIED:
                            modified.add(parsed);
                            break;
                    }
                } catch (Exception ex) {
                }
            }

            // No callback is made when the snapshot had no changes or every change was skipped.
            if (added.size() > 0 || removed.size() > 0 || modified.size() > 0) {
                eventUpdatesListener.onDataUpdate(added, removed, modified);
            }
        }

    }

    /**
     * Called once for each parsed document before it is sorted by change type; the default does
     * nothing.
     */
    protected void postDocumentParsing(DocumentSnapshot document, T t) {
    }

}
