// Stand-in for Firebase Firestore: an in-process document store. It starts with the app's documents, the
// "firestore" part of stubs/server/data.json (collection -> document id -> fields; an object of just latitude and
// longitude is a GeoPoint). Documents put in with collection(c).document(id).set(data) (or deleted) are answered
// to get() and to snapshot listeners.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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

    @SuppressWarnings("unchecked")
    private FirebaseFirestore() {
        File data = new File("stubs/server/data.json");
        if (!data.exists()) return;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            JsonObject all = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("firestore");
            for (Map.Entry<String, JsonElement> collection : all.entrySet())
                for (Map.Entry<String, JsonElement> document : collection.getValue().getAsJsonObject().entrySet())
                    documents(collection.getKey()).put(document.getKey(), (Map<String, Object>) value(document.getValue()));
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + data, e);
        }
    }

    /** A JSON value as Firestore hands it out: Long or Double, Boolean, String, List, Map or GeoPoint. */
    private static Object value(JsonElement json) {
        if (json.isJsonNull()) return null;
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(value(element));
            return list;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.size() == 2 && object.has("latitude") && object.has("longitude"))
                return new GeoPoint(object.get("latitude").getAsDouble(), object.get("longitude").getAsDouble());
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> field : object.entrySet()) map.put(field.getKey(), value(field.getValue()));
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) return primitive.getAsString().matches("-?\\d+") ? (Object) primitive.getAsLong() : primitive.getAsDouble();
        return primitive.getAsString();
    }

    /**
     * Needs no FirebaseApp, while Firestore's getInstance throws IllegalStateException when the
     * default app has not been initialised.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * Accepted at any time and otherwise ignored, while Firestore throws IllegalStateException
     * once the instance has been used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    /**
     * Any string is taken as a collection path, while Firestore throws IllegalArgumentException
     * for a path with an even number of segments, which names a document.
     */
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
            // The error is always null here, while Firestore can call the listener with a null
            // snapshot and a FirebaseFirestoreException, for example when permission is denied.
            executor.execute(() -> eventListener.onEvent(snapshot, null));
        }
    }
}
