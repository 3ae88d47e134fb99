// Stand-in for Firebase Firestore: an in-process document store. Documents put in with
// collection(c).document(id).set(data) (or deleted) are answered to get() and to snapshot listeners.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection path -> document id -> fields, in insertion order. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Object> read(String collection, String id) {
        Map<String, Object> data = documents(collection).get(id);
        return data == null ? null : new HashMap<>(data);
    }

    /** Stores (or, with null data, deletes) a document and tells each listener whose query it touches. */
    synchronized void write(String collection, String id, Map<String, Object> data) {
        if (data == null) documents(collection).remove(id);
        else documents(collection).put(id, new HashMap<>(data));
        for (Listener listener : listeners) {
            if (listener.query.collection.equals(collection)) listener.update(id, data);
        }
    }

    synchronized ListenerRegistration listen(Query query, Executor executor, EventListener<QuerySnapshot> eventListener) {
        Listener listener = new Listener(query, executor, eventListener);
        List<DocumentChange> changes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents(query.collection).entrySet()) {
            if (query.matches(document.getValue())) {
                listener.sent.put(document.getKey(), document.getValue());
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, snapshot(query.collection, document.getKey(), document.getValue())));
            }
        }
        listeners.add(listener);
        listener.send(changes);
        return () -> {
            synchronized (FirebaseFirestore.this) {
                listeners.remove(listener);
            }
        };
    }

    private Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) collections.put(collection, documents = new LinkedHashMap<>());
        return documents;
    }

    private DocumentSnapshot snapshot(String collection, String id, Map<String, Object> data) {
        return new DocumentSnapshot(new DocumentReference(this, collection, id), new HashMap<>(data));
    }

    private final class Listener {
        final Query query;
        final Executor executor;
        final EventListener<QuerySnapshot> eventListener;
        /** The documents this listener has been given, with the fields it was last given. */
        final Map<String, Map<String, Object>> sent = new HashMap<>();

        Listener(Query query, Executor executor, EventListener<QuerySnapshot> eventListener) {
            this.query = query;
            this.executor = executor;
            this.eventListener = eventListener;
        }

        void update(String id, Map<String, Object> data) {
            Map<String, Object> before = sent.get(id);
            boolean matches = data != null && query.matches(data);
            DocumentChange.Type type;
            if (matches) {
                type = before == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
                if (data.equals(before)) return;
                sent.put(id, new HashMap<>(data));
            } else if (before != null) {
                type = DocumentChange.Type.REMOVED;
                sent.remove(id);
            } else {
                return;
            }
            List<DocumentChange> changes = new ArrayList<>();
            changes.add(new DocumentChange(type, snapshot(query.collection, id, matches ? data : before)));
            send(changes);
        }

        void send(List<DocumentChange> changes) {
            QuerySnapshot snapshot = new QuerySnapshot(changes);
            executor.execute(() -> eventListener.onEvent(snapshot, null));
        }
    }
}
