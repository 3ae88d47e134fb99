/*
 * Loads bus lines from Firestore for the signed-in profile's business group and for a shared
 * public set, then loads each line's waypoints and notifies one observer. initBusLine opens one
 * line query per key (the group id and PUBLIC_LINES_ID). The first non-empty snapshot for a key
 * ends that query, merges its lines into busLineList by id and opens one waypoint query per new
 * line. Each waypoint snapshot ends its own query, sorts the points and attaches them to its line,
 * and the observer is called whenever no line is left waiting. Both merge steps lock on
 * busLineList.
 */
package com.dralavik.drd.controller.interactor;

import android.text.TextUtils;

import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.firestore.FirestoreQueryFactory;
import com.dralavik.drd.controller.firestore.common.EventUpdateListener;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.BusWayPoint;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BusLinesInteractor {

    /**
     * Used both as the group id passed to the public line query and as that query's key in
     * busLinesListenersMap.
     */
    private static final String PUBLIC_LINES_ID = "0";

    BusLinesInteractor.OnAllBusLinesReadyListener onAllBusLinesReadyListener;

    final List<BusLine> busLineList = new ArrayList<>();
    /**
     * Group and country from the last subscription; initBusLine compares them with the current
     * profile to decide whether to subscribe again.
     */
    String groupId, country;
    /**
     * Keyed by group id; entries stay after their registration is removed, which initBusLine reads
     * as "already subscribed".
     */
    private final HashMap<String, ListenerRegistration> busLinesListenersMap = new HashMap<>();
    /**
     * Keyed by line id; an entry means that line is still waiting for its waypoints, so an empty
     * map means all lines are complete.
     */
    private final HashMap<String, ListenerRegistration> wayPointsListenersMap = new HashMap<>();

    public BusLinesInteractor() {
        initBusLine();
    }

    public List<BusLine> getBusLineList() {
        return busLineList;
    }

    public void setOnAllBusLinesReadyListener(BusLinesInteractor.OnAllBusLinesReadyListener onAllBusLinesReadyListener) {
        this.onAllBusLinesReadyListener = onAllBusLinesReadyListener;
    }

    private EventUpdateListener<BusLine> groupBusLineEventUpdateListener = new EventUpdateListener<BusLine>() {
        @Override
        public void onException(FirebaseFirestoreException e) {
            LogUtils.e("groupLineEventListener", "groupBusLineEventUpdateListener e: " + e);
        }

        @Override
        public void onDataUpdate(List<BusLine> renewedList,
                                 List<BusLine> insertedItems,
                                 List<BusLine> removedList) {
            // An empty snapshot is ignored and the query stays open until one with lines arrives.
            if (ListUtils.isEmpty(renewedList))
                return;
            onBusLinesReady(renewedList, groupId);
        }
    };

    private EventUpdateListener<BusLine> publicEventUpdateListener = new EventUpdateListener<BusLine>() {
        @Override
        public void onException(FirebaseFirestoreException e) {
            LogUtils.e("publicEventUpdateListener", "groupBusLineEventUpdateListener e: " + e);
        }

        @Override
        public void onDataUpdate(List<BusLine> renewedList,
                                 List<BusLine> insertedItems,
                                 List<BusLine> removedList) {
            if (ListUtils.isEmpty(renewedList))
                return;
            onBusLinesReady(renewedList, PUBLIC_LINES_ID);
        }
    };

    private EventUpdateListener<BusWayPoint> wayPointsEventUpdateListener = new EventUpdateListener<BusWayPoint>() {
        @Override
        public void onException(FirebaseFirestoreException e) {
            LogUtils.e("BusLinesInteractor", "groupBusLineEventUpdateListener e: " + e);
        }

        @Override
        public void onDataUpdate(List<BusWayPoint> renewedList,
                                 List<BusWayPoint> insertedItems,
                                 List<BusWayPoint> removedList) {
            if (ListUtils.isEmpty(renewedList))
                return;
            // The line id is read from the first waypoint, and the whole list is attached to that
            // line.
            onWayPointsUpdated(renewedList, renewedList.get(0).getLineId());
        }
    };

    public void initBusLine() {
        Profile profile = UserManager.getProfile();
        // Skips the work when there is no profile, or when subscriptions exist and neither group
        // nor country has changed.
        if (profile == null || (!busLinesListenersMap.isEmpty() &&
                Utils.equals(groupId, profile.getBusinessGroupId(), true) &&
                Utils.equals(country, profile.getCountry(), true))) {
            // With no profile, the observer receives an empty list and the remembered ids are
            // reset, so the next profile always subscribes.
            if(profile == null) {
                busLineList.clear();
                notifyObserver();
                groupId = null;
                country = null;
            }
            return;
        }
        // Old registrations are removed before groupId and country are overwritten, so no stale
        // query keeps delivering.
        stopCurrentConnection();
        groupId = profile.getBusinessGroupId();
        country = profile.getCountry();

        busLineList.clear();

        // With no group id, only the public lines are requested.
        if (!TextUtils.isEmpty(groupId)) {
            ListenerRegistration groupLines = FirestoreQueryFactory.listenToBusLineChanges(groupId, country,
                    groupBusLineEventUpdateListener);
            busLinesListenersMap.put(groupId, groupLines);
        }

        ListenerRegistration publicLines = FirestoreQueryFactory.listenToBusLineChanges(PUBLIC_LINES_ID, country,
                publicEventUpdateListener);
        busLinesListenersMap.put(PUBLIC_LINES_ID, publicLines);

    }

    private void notifyObserver() {
        if (onAllBusLinesReadyListener != null)
            onAllBusLinesReadyListener.onAllBusLinesReady(busLineList);
    }
    /**
     * The parameter shadows the field; this.busLineList is the stored list.
     */
    private void onBusLinesReady(List<BusLine> busLineList, String key) {
        synchronized (this.busLineList) {
            // Only the first snapshot is needed, so stop listening for this key
            if (busLinesListenersMap.containsKey(key)) {
                busLinesListenersMap.get(key).remove();
            }
            for (BusLine line : busLineList) {
                // A line present in both group and public results is stored once; whichever
                // snapshot arrives first keeps its object.
                if (getBusLineById(line.getId()) == null) this.busLineList.add(line);
            }

            for (BusLine line : busLineList) {
                // Prevents a second waypoint query for a line already waiting.
                if (wayPointsListenersMap.containsKey(line.getId())) continue;
                ListenerRegistration wayPointsListener = FirestoreQueryFactory.listenToBusLineWayPointsChanges(line.getId(),
                        wayPointsEventUpdateListener);
                wayPointsListenersMap.put(line.getId(), wayPointsListener);
            }
        }
    }

    public void stopCurrentConnection() {
        for (ListenerRegistration registration : busLinesListenersMap.values()) {
            registration.remove();
        }

        // Unlike the line map, the waypoint map is cleared, so late waypoint snapshots are dropped
        // by onWayPointsUpdated.
        if (wayPointsListenersMap.size() == 0) return;
        for (ListenerRegistration wayPointsListener : wayPointsListenersMap.values()) {
            wayPointsListener.remove();
        }
        wayPointsListenersMap.clear();
    }

    public void clearData() {
        stopCurrentConnection();
        // Bus line registrations are removed but their map entries stay. Clearing this map makes the next
        // initBusLine subscribe again, even for an unchanged group and country.
        busLinesListenersMap.clear();
    }

    private void onWayPointsUpdated(List<BusWayPoint> waypoints, String lineId) {
        synchronized (busLineList) {
            // A line id no longer in the map has already received its waypoints, or its listener
            // was stopped, so later snapshots for it are ignored.
            if (!wayPointsListenersMap.containsKey(lineId)) {
                return;
            }
            // The registration returned by the map removal is the one stopped, so each line takes
            // exactly one waypoint snapshot.
            wayPointsListenersMap.remove(lineId).remove();

            // Sort waypoints by ascending position
            Collections.sort(waypoints, new Comparator<BusWayPoint>() {
                @Override
                public int compare(BusWayPoint o1, BusWayPoint o2) {

                    if (o1.getPosition() > o2.getPosition()) return 1;
                    return o1.getPosition() < o2.getPosition() ? -1 : 0;
                }
            });

            getBusLineById(lineId).setWayPoints(waypoints);
            // If group waypoints all arrive before the public lines, this fires once for the group
            // lines and again after the public ones.
            if (wayPointsListenersMap.isEmpty()) {
                notifyObserver();
            }
        }
    }

    /**
     * Linear search by id over the stored list; returns null when no line matches.
     */
    private BusLine getBusLineById(String lineId) {
        for (BusLine line : busLineList) {
            if (line.getId().equals(lineId)) {
                return line;
            }
        }
        return null;
    }

    /**
     * The callback receives the field list itself, not a copy.
     */
    public interface OnAllBusLinesReadyListener{
        void onAllBusLinesReady(List<BusLine> busLineList);
    }
}
