/*
 * Tracks a driver's progress along the configured bus lines during one trip, and pays out line
 * awards and ride-sharing awards. Each line with a current award is followed in both waypoint
 * orders. Location fixes or a remaining route polyline advance each wrapper's last checked
 * waypoint, and the wrapper with the largest share of its minimum becomes lineInProgress, which a
 * sticky BusLineUpdateEvent publishes. Once a wrapper reaches its minimum with no required
 * waypoint left ahead, the award is requested through ApiManager and the listener is told. Boarded
 * trip requests whose rider and partner are near a waypoint are attached to that wrapper, and are
 * paid only after rewardTripRequest marks them and the line award is won.
 */
package com.dralavik.drd.controller.interactor;

import android.location.Location;

import androidx.annotation.WorkerThread;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.firestore.DriverAwardResponse;
import com.dralavik.drd.events.BusLineUpdateEvent;
import com.dralavik.drd.events.trip.DriverLotteryRewarded;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.BusLineAward;
import com.dralavik.drd.model.earning.BusWayPoint;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.Getter;

public class BusLinesTripInteractor {

    /**
     * Returns true as soon as any line in the list is crossed; an empty list gives false.
     */
    public static boolean isCrossingOuiLine(Trip trip, List<BusLine> busLineList){
        for (BusLine busLine : busLineList)
            if (isCrossingOuiLine(trip, busLine)) {
                return true;
            }
        return false;
    }

    /**
     * A waypoint counts when it lies within its radius of the trip's route polyline, measured
     * geodesically. Every required waypoint must count, and the total counted must reach the
     * line's minimum. For example, three hits with a minimum of two pass only if no required
     * waypoint was missed. With no waypoints the result is true only for a minimum of zero or
     * less.
     */
    public static boolean isCrossingOuiLine(Trip trip, BusLine busLine) {
        boolean flag = false, crossingOuiLine = true;
        int checkedWaypointsNum = 0;
        List<BusWayPoint> busWayPointList = busLine.getWayPoints();
        for (BusWayPoint busWayPoint : busWayPointList) {
            flag = PolyUtil.isLocationOnEdge(busWayPoint.getPoint(), trip.getRoutePoints(), true, busWayPoint.getRadius());
            if (busWayPoint.isRequired())
                crossingOuiLine = crossingOuiLine && flag;
            if (flag) checkedWaypointsNum++;
        }
        return crossingOuiLine && checkedWaypointsNum >= busLine.getMinWaypointNum();
    }

    /**
     * Holds two wrappers per awarded line, one per direction. The list stays empty when the
     * constructor returns early, and then every update loop does nothing.
     */
    List<BusLineWrapper> lineWrapperList = new ArrayList<>();

    public BusLineWrapper getLineInProgress() {
        return lineInProgress;
    }

    /**
     * The wrapper with the largest ratio of checked points to its minimum; null until some wrapper
     * first advances.
     */
    BusLineWrapper lineInProgress;

    Trip trip;

    OnDriverRewardListener listener;

    public void setListener(OnDriverRewardListener listener) {
        this.listener = listener;
    }

    /**
     * Reward kinds passed to the listener as rewardType.
     */
    public static final int REWARD_LINE = 0;
    public static final int REWARD_RIDE_SHARING = 1;

    public interface OnDriverRewardListener {
        void onDriverRewarded(int rewardType, double amount, String currency);
    }

    public BusLinesTripInteractor(Trip trip) {
        List<BusLine> busLines = EarningRulesManager.getInstance().getBusLineList();
        // On an early return, lineWrapperList stays empty and trip null, so no line is tracked.
        if (ListUtils.isEmpty(busLines) || trip == null) return;
        lineWrapperList = createLineWrappers(busLines);
        this.trip = trip;
        LogUtils.d("BusLinesTripInteractor", "trip: " + trip);
    }

    // Each line is tracked in both directions
    private List<BusLineWrapper> createLineWrappers(List<BusLine> lineList) {
        // Lines without a current award are skipped, so each awarded line yields two wrappers that
        // share the same BusLine and award.
        List<BusLineWrapper> wrapperList = new ArrayList<>(lineList.size());
        for (BusLine line : lineList) {
            BusLineAward currentAward = line.getCurrentAward();
            if (currentAward != null) {
                wrapperList.add(new BusLineWrapper(line, currentAward, line.getWayPoints()));
                wrapperList.add(new BusLineWrapper(line, currentAward, ListUtils.reverseList(line.getWayPoints())));
            }
        }
        return wrapperList;
    }

    /**
     * Feeds one location fix, so each wrapper can advance by at most one waypoint per call.
     */
    public void onLocationUpdated(Location userLocation) {
        if (userLocation == null || ListUtils.isEmpty(lineWrapperList)) return;
        updateLineProgress(Utils.toLatLng(userLocation), null);
    }

    /**
     * Only one of userLocation and points is used, and the single location takes precedence. The
     * award request runs synchronously inside the loop, so the remaining wrappers and the event
     * wait for each network call.
     */
    private void updateLineProgress(LatLng userLocation, List<LatLng> points) {
        boolean hasChanged = false;

        for (BusLineWrapper lineWrapper : lineWrapperList) {
            int lastCheckedPoint = lineWrapper.lastCheckedPoint;

            if (userLocation != null) {
                // hasChanged becomes true only when some wrapper advanced and is now
                // lineInProgress.
                hasChanged |= getLastCheckedPoint(lineWrapper, userLocation) || hasChanged;
            }else if (points != null)
                hasChanged |= getLastCheckedPoint(lineWrapper, points) || hasChanged;

            // The STAT_DEFAULT check keeps a wrapper from being rewarded twice. STAT_REQUESTING is
            // set before the call, so the state shows that a request is in flight.
            if (hasWonAward(lineWrapper)
                    && lineWrapper.wonAwardStat == BusLineWrapper.STAT_DEFAULT) {
                try {
                    lineWrapper.wonAwardStat = BusLineWrapper.STAT_REQUESTING;
                    DriverAwardResponse awardResponse = ApiManager.getInstance()
                            .rewardBusLineDriver(trip, lineWrapper);
                    lineWrapper.wonAwardStat = BusLineWrapper.STAT_WON;
                    LogUtils.d("BusLinesTripInteractor", "Won point id: " + lineWrapper.getWayPoints().get(0).getId());
                    new DriverLotteryRewarded(TripManager.ACTION_BUS_LINE_REWARDED).fireSticky();
                    if (listener != null)
                        listener.onDriverRewarded(REWARD_LINE, awardResponse.getValue() ,awardResponse.getCurrency());
                } catch (Throwable e) {
                    // Any failure returns the state to STAT_DEFAULT, so the award is requested
                    // again on the next progress update.
                    lineWrapper.wonAwardStat = BusLineWrapper.STAT_DEFAULT;
                }
            }

            // Pays any ride-sharing requests already marked for reward once the line award is won,
            // on this update and on every later one.
            if (lineWrapper.wonAwardStat == BusLineWrapper.STAT_WON)
                rewardBusLineRequests(lineWrapper);

        }

        if (hasChanged) {
            try {
                // The event is fired after a half-second pause and carries lineInProgress as it
                // stands after all wrappers are processed.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new BusLineUpdateEvent(lineInProgress).fireSticky();
        }
    }

    /**
     * Only a forward move counts: an index at or before lastCheckedPoint changes nothing and
     * returns false. The point is recorded even when the wrapper does not take over
     * lineInProgress. A true result means this wrapper now is, or still is, the line in progress.
     */
    private boolean updateLineWrapper(BusLineWrapper lineWrapper, int checkedPointIndex) {
        if (checkedPointIndex > lineWrapper.lastCheckedPoint) {
            lineWrapper.checkedPointsNumber++;
            lineWrapper.lastCheckedPoint = checkedPointIndex;
            lineWrapper.passedWaypoints.add(lineWrapper.wayPoints
                    .get(lineWrapper.lastCheckedPoint));
            if (Utils.equals(lineWrapper, lineInProgress, false) || hasExceededInProgressLine(lineWrapper)) {
                lineInProgress = lineWrapper;

                return true;
            }
        }
        return false;
    }

    /**
     * A wrapper has won when at least the minimum number of waypoints were checked and no required
     * waypoint remains after the last checked one; optional points ahead may stay unvisited.
     */
    private boolean hasWonAward(BusLineWrapper lineWrapper) {
        if (lineWrapper.checkedPointsNumber < lineWrapper.busLine.getMinWaypointNum())
            return false;

        for (int index = lineWrapper.lastCheckedPoint + 1; index < lineWrapper.getWayPoints().size(); index++) {
            BusWayPoint busWayPoint = lineWrapper.getWayPoints().get(index);
            if (busWayPoint.isRequired())
                return false;
        }

        return true;
    }

    /**
     * Example: the line in progress has 2 checked of a minimum of 4, and the candidate has 2 of a
     * minimum of 3. Then 2*3 = 6 < 2*4 = 8, so the candidate, at two thirds, takes over from one
     * half.
     */
    private boolean hasExceededInProgressLine(BusLineWrapper lineWrapper) {
        if (lineInProgress == null)
            return true;
        // Progress is checked points over the minimum, compared by cross-multiplication so that
        // fractions are kept and a minimum of zero does not throw.
        return ((long) lineInProgress.checkedPointsNumber * lineWrapper.busLine.getMinWaypointNum())
                < ((long) lineWrapper.checkedPointsNumber * lineInProgress.busLine.getMinWaypointNum());
    }

    /**
     * Scans forward from the point after lastCheckedPoint and accepts the first waypoint within
     * its radius of the location. An unreached required waypoint stops the scan, so required
     * points cannot be skipped while optional ones can.
     */
    private boolean getLastCheckedPoint(BusLineWrapper lineWrapper, LatLng userLatLng) {

        List<BusWayPoint> waypointList = lineWrapper.getWayPoints();

        int lastCheckedPointIndex = lineWrapper.lastCheckedPoint;
        // This is the highest index that can still be accepted with enough waypoints left after it
        // to reach the minimum. Accepting index i leaves size - i - 1 points, so checked + 1 +
        // size - i - 1 >= min gives i <= size - min + checked. Example: with 5 waypoints, a
        // minimum of 4 and none checked, only index 0 or 1 is allowed.
        long remainingMinWaypointNum = lineWrapper.getWayPoints().size()
                - lineWrapper.getBusLine().getMinWaypointNum()
                + lineWrapper.checkedPointsNumber;

        while (++lastCheckedPointIndex < waypointList.size()) {
            BusWayPoint busWayPoint = waypointList.get(lastCheckedPointIndex);
            // A point within its radius but beyond that bound is treated like a miss.
            if (Utils.distanceBetween(userLatLng, busWayPoint.getPoint()) <= busWayPoint.getRadius()
                    && remainingMinWaypointNum >= lastCheckedPointIndex)
                return updateLineWrapper(lineWrapper, lastCheckedPointIndex);
            else if (busWayPoint.isRequired())
                return false;
        }

        return false;
    }

    /**
     * The polyline form can accept several waypoints in one pass, in order, each lying within its
     * radius of the route.
     */
    private boolean getLastCheckedPoint(BusLineWrapper lineWrapper, List<LatLng> points) {

        boolean hasPassed = false;

        List<BusWayPoint> waypointList = lineWrapper.getWayPoints();

        int startCheckedPointIndex = lineWrapper.lastCheckedPoint + 1;
        long remainingMinWaypointNum = lineWrapper.getWayPoints().size()
                - lineWrapper.getBusLine().getMinWaypointNum()
                + lineWrapper.checkedPointsNumber;

        for (int i = startCheckedPointIndex; i < waypointList.size(); i++) {
            BusWayPoint busWayPoint = waypointList.get(i);
            if (PolyUtil.isLocationOnEdge(busWayPoint.getPoint(), points, true, busWayPoint.getRadius())
                    && remainingMinWaypointNum >= i) {
                // hasPassed stays true once any accepted point has made this wrapper the line in
                // progress.
                hasPassed |= updateLineWrapper(lineWrapper, i);
                // The bound grows by one with each accepted point, because checkedPointsNumber has
                // just increased.
                remainingMinWaypointNum = lineWrapper.getWayPoints().size()
                        - lineWrapper.getBusLine().getMinWaypointNum()
                        + lineWrapper.checkedPointsNumber;
            } else if (busWayPoint.isRequired())
                return hasPassed;
        }

        return hasPassed;
    }

    @WorkerThread
    public void onRequestUpdated(TripRequest request, Location userLocation, LatLng partnerLocation) {
        if (request == null)
            return;
        // Only requests in the boarded state are matched against waypoints; other states are
        // ignored.
        if (request.getState() == TripRequest.STATE_BOARDED) {
            LogUtils.d("BusLinesTripInteractor", "tripRequest: " + request.getId());
            addTripRequest(request, userLocation, partnerLocation);
        }
    }

    /**
     * Pays each request marked STAT_SHOULD_BE_REWARDED with a blocking API call. The state goes to
     * STAT_WON on success and back to STAT_SHOULD_BE_REWARDED on an IOException, so a later call
     * retries it. Other exceptions are not caught here.
     */
    @WorkerThread
    private void rewardBusLineRequests(BusLineWrapper lineWrapper) {
        for (TripRequestWrapper requestWrapper : lineWrapper.requestsMap.values()) {
            if (requestWrapper.requestState != BusLineWrapper.STAT_SHOULD_BE_REWARDED)
                continue;
            try {
                requestWrapper.requestState = BusLineWrapper.STAT_REQUESTING;
                DriverAwardResponse response = ApiManager.getInstance()
                        .rewardBusLineDriverRideSharing(trip, lineWrapper, requestWrapper);
                requestWrapper.requestState = BusLineWrapper.STAT_WON;
                if (listener != null)
                    listener.onDriverRewarded(REWARD_RIDE_SHARING, response.getValue(), response.getCurrency());
            } catch (IOException e) {
                requestWrapper.requestState = BusLineWrapper.STAT_SHOULD_BE_REWARDED;
            }
        }
    }

    /**
     * Attaches the request to every wrapper that has a waypoint where the driver's distance is
     * under twice the waypoint radius and the partner's is under one radius. A distance of -1 or
     * less is not taken as near.
     */
    private void addTripRequest(TripRequest request, Location userLocation,
                                LatLng partnerLocation) {

        for (BusLineWrapper lineWrapper : lineWrapperList) {
            for (BusWayPoint point : lineWrapper.getWayPoints()) {

                if (point == null)
                    continue;

                if (point.getId().equals("94a873fb206f46e9aa20")) {
                    LogUtils.d("BusLinesTripInteractor", "userLastLocation: " + userLocation + " partnerLoc: " + partnerLocation);
                }

                double userWayPointDistance = Utils.distanceBetween(userLocation, Utils.toLocation(point.getPoint()));
                double partnerWayPointDistance = Utils.distanceBetween(Utils.toLocation(partnerLocation), Utils.toLocation(point.getPoint()));

                if (point.getId().equals("94a873fb206f46e9aa20")) {
                    LogUtils.d("BusLinesTripInteractor", "userWayPointDistance: " + userWayPointDistance
                            + " partnerWayPointDistance: " + partnerWayPointDistance);
                }

                if (userWayPointDistance > -1 && userWayPointDistance < 2 * point.getRadius()
                        && partnerWayPointDistance > -1 && partnerWayPointDistance < point.getRadius())
                    lineWrapper.addTripRequestToAwardRequests(request);
            }
        }
    }

    /**
     * Marks the request for reward in each wrapper that recorded it, but only from STAT_DEFAULT,
     * so a request already paid or in flight is left alone. If that line's award is already won,
     * payment happens now; otherwise updateLineProgress pays it once the award is won.
     */
    @WorkerThread
    public void rewardTripRequest(TripRequest request) {
        LogUtils.d("BusLinesTripInteractor", "tripRequest: " + request);
        for (BusLineWrapper lineWrapper : lineWrapperList) {
            if (lineWrapper.getRequestsMap().containsKey(request)) {
                if (lineWrapper.getRequestsMap().get(request).requestState ==
                        BusLineWrapper.STAT_DEFAULT)
                    lineWrapper.getRequestsMap().get(request)
                            .requestState = BusLineWrapper.STAT_SHOULD_BE_REWARDED;
                if (lineWrapper.wonAwardStat == BusLineWrapper.STAT_WON)
                    rewardBusLineRequests(lineWrapper);
            }
        }
    }

    /**
     * Uses the same progress rules as location updates but is driven by the route polyline, so
     * several waypoints may be passed in one call.
     */
    public void passByRemainingRoute(ArrayList<LatLng> routePoints) {
        updateLineProgress(null, routePoints);
    }

    @Data
    public static class BusLineWrapper {

        /**
         * These state codes are shared by the line award (wonAwardStat) and by each request
         * (requestState).
         */
        public static final int STAT_DEFAULT = 0;

        public static final int STAT_SHOULD_BE_REWARDED = 1;

        public static final int STAT_REQUESTING = 2;

        public static final int STAT_WON = 3;

        BusLine busLine;

        BusLineAward award;

        int checkedPointsNumber = 0;

        /**
         * Index into wayPoints of the furthest accepted point; -1 before any point is accepted.
         */
        int lastCheckedPoint = -1;

        /**
         * Waypoints in this wrapper's direction; lastCheckedPoint indexes into this list.
         */
        List<BusWayPoint> wayPoints;

        Set<BusWayPoint> passedWaypoints = new HashSet<>();

        /**
         * Requests matched near this line's waypoints, keyed by the request itself.
         */
        Map<TripRequest, TripRequestWrapper> requestsMap = new HashMap<>();

        int wonAwardStat = STAT_DEFAULT;

        BusLineWrapper(BusLine busLine, BusLineAward award, List<BusWayPoint> wayPoints) {
            this.busLine = busLine;
            this.award = award;
            this.wayPoints = wayPoints;
        }

        /**
         * The ids come in HashSet iteration order, not in route order.
         */
        public List<String> getPassedPointsIds() {
            List<String> passedPointsIds = new ArrayList<>(passedWaypoints.size());
            for (BusWayPoint point : passedWaypoints)
                passedPointsIds.add(point.getId());
            return passedPointsIds;
        }

        /**
         * The first match keeps its time; later matches for the same request do not reset
         * boardingTime.
         */
        private void addTripRequestToAwardRequests(TripRequest tripRequest) {
            if (!requestsMap.containsKey(tripRequest))
                requestsMap.put(tripRequest, new TripRequestWrapper(tripRequest, new Date()));
        }
    }

    /**
     * One attached ride-sharing request, with its boarding time and payout state.
     */
    @Getter
    public static class TripRequestWrapper {

        TripRequest request;

        /**
         * The time the request was first matched to a waypoint, not a value read from the request.
         */
        Date boardingTime;

        int requestState = BusLineWrapper.STAT_DEFAULT;

        public TripRequestWrapper(TripRequest request, Date boardingTime) {
            this.request = request;
            this.boardingTime = boardingTime;
        }
    }
}
