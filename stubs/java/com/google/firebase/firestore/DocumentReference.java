// Stand-in for Firebase Firestore's DocumentReference: reads and writes one document of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** A finished task; a missing document gives a snapshot whose getData() is null. */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(collection, id)));
    }

    public Task<Void> set(Map<String, Object> data) {
        firestore.write(collection, id, data);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(collection, id, null);
        return Tasks.forResult(null);
    }
}
