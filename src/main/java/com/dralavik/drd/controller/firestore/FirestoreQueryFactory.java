/*
 * Builds the Firestore reads for bus data: live listeners on bus lines and on a line's waypoints,
 * plus a one-time fetch of a localization configuration document. Each listener wraps the caller's
 * EventUpdateListener in an OuiEventListener that parses documents into the given response type.
 * Its postDocumentParsing override copies the document id onto the parsed model before handing it
 * on. Every query gets its instance from getFirestore, and every call in this class passes false
 * there.
 */
package com.dralavik.drd.controller.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.dralavik.drd.controller.firestore.common.EventUpdateListener;
import com.dralavik.drd.controller.firestore.common.OuiEventListener;
import com.dralavik.drd.controller.firestore.response.BusLineResponse;
import com.dralavik.drd.controller.firestore.response.WayPointResponse;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.BusWayPoint;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirestoreQueryFactory {

    /**
     * Collection names that must match the Firestore database; the queries below fail to match if
     * these differ.
     */
    private static final String COLLECTION_BUS_LOCALIZATION = "LOCALIZATION";
    private static final String COLLECTION_BUS_LINE = "DRALAVIK_BUS_LINE";
    private static final String COLLECTION_BUS_LINE_WAYPOINTS = "WAYPOINTS";

    private static final Executor LISTENER_EXECUTOR = Executors.newSingleThreadExecutor();


    /**
     * Applies settings on each call, with disk persistence set from the argument, before returning
     * the shared instance.
     */
    private static final FirebaseFirestore getFirestore(boolean persistsCacheOnDisk) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.setFirestoreSettings(new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(persistsCacheOnDisk).build());
        return firestore;
    }

    // Query for bus lines
    public static ListenerRegistration listenToBusLineChanges(String dralaVikGroup,
                                                              String country,
                                                              EventUpdateListener<BusLine> listener) {

        // The id lives in the document reference, not in its fields, so it is set after parsing
        // and before the caller is notified by super.
        OuiEventListener<BusLine, BusLineResponse> ouiListener = new OuiEventListener<BusLine, BusLineResponse>(listener, BusLineResponse.class) {
            @Override
            protected void postDocumentParsing(DocumentSnapshot doc, BusLine instance) {

                instance.setId(doc.getReference().getId());
                super.postDocumentParsing(doc, instance);
            }
        };

        // The group string must parse as a long, or Long.valueOf throws before any listener is
        // registered. Only active lines of the given country match. All listeners share one
        // single-thread executor, so callbacks run off the main thread and in order.
        return getFirestore(false)
                .collection(COLLECTION_BUS_LINE)
                .whereEqualTo("groupId", Long.valueOf(dralaVikGroup))
                .whereEqualTo("active", true)
                .whereEqualTo("country", country)
                .addSnapshotListener(LISTENER_EXECUTOR, ouiListener);
    }

    /**
     * Waypoints are matched only on "oLineRef", with no active or country filter, unlike bus
     * lines.
     */
    public static ListenerRegistration listenToBusLineWayPointsChanges(String lineRef, EventUpdateListener<BusWayPoint> listener) {
        final OuiEventListener<BusWayPoint, WayPointResponse> wayPointListener = new OuiEventListener<BusWayPoint, WayPointResponse>(listener, WayPointResponse.class) {
            @Override
            protected void postDocumentParsing(DocumentSnapshot doc, BusWayPoint instance) {
                instance.setId(doc.getReference().getId());
                super.postDocumentParsing(doc, instance);
            }
        };


        // Uses the same executor as the bus line listener, so waypoint and line callbacks are
        // handled one after another on that thread.
        return getFirestore(false).collection(COLLECTION_BUS_LINE_WAYPOINTS)
                .whereEqualTo("oLineRef", lineRef)
                .addSnapshotListener(LISTENER_EXECUTOR, wayPointListener);
    }

    /**
     * The localization string is the document id; this returns a single Task rather than a
     * listener, so later changes are not delivered.
     */
    public static Task<DocumentSnapshot> getLinesConfiguration(String localization) {
        return getFirestore(false)
                .collection(COLLECTION_BUS_LOCALIZATION)
                .document(localization)
                .get();
    }
}
