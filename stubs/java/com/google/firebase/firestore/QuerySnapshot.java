// Stand-in for Firebase Firestore's QuerySnapshot: the changes one snapshot listener event carries.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private final List<DocumentChange> changes;
    private final SnapshotMetadata metadata = new SnapshotMetadata();

    QuerySnapshot(List<DocumentChange> changes) {
        this.changes = changes;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
