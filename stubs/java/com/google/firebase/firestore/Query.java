// Stand-in for Firebase Firestore's Query: the documents of a collection whose fields equal the given values.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

public class Query {
    final FirebaseFirestore firestore;
    final String collection;
    private final List<Object[]> equalities;

    Query(FirebaseFirestore firestore, String collection, List<Object[]> equalities) {
        this.firestore = firestore;
        this.collection = collection;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(equalities);
        more.add(new Object[]{field, value});
        return new Query(firestore, collection, more);
    }

    /**
     * The listener hears, on the executor, the matching documents at once as ADDED changes, then
     * each later change as ADDED, MODIFIED or REMOVED.
     */
    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, executor, listener);
    }

    /** Numbers compare by value, as in Firestore (1 equals 1L equals 1.0). */
    boolean matches(Map<String, Object> data) {
        for (Object[] equality : equalities) {
            Object actual = data.get((String) equality[0]);
            Object wanted = equality[1];
            boolean equal = actual instanceof Number && wanted instanceof Number
                    ? ((Number) actual).doubleValue() == ((Number) wanted).doubleValue()
                    : Objects.equals(actual, wanted);
            if (!equal) return false;
        }
        return true;
    }
}
