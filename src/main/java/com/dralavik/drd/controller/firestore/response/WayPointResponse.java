/*
 * Holds a waypoint document as mapped from Firestore and builds a BusWayPoint, converting its geo
 * point and string radius.
 */
package com.dralavik.drd.controller.firestore.response;

import com.google.firebase.firestore.GeoPoint;
import com.dralavik.drd.controller.firestore.common.FSResponse;
import com.dralavik.drd.controller.firestore.common.FirestoreParseUtils;
import com.dralavik.drd.model.earning.BusWayPoint;
import com.dralavik.drd.utils.Utils;

public class WayPointResponse implements FSResponse<BusWayPoint> {

    String name;
    String desc;
    GeoPoint point;
    Long position;
    String radius;
    String oLineRef;
    boolean required;

    @Override
    public BusWayPoint toModel() {
        BusWayPoint busWayPoint = new BusWayPoint();

        busWayPoint.setName(name);
        busWayPoint.setDesc(desc);
        // The oLineRef field becomes the waypoint's line id.
        busWayPoint.setLineId(oLineRef);
        // A missing point gives a null LatLng rather than an exception.
        busWayPoint.setPoint(FirestoreParseUtils.toLatLng(point));
        busWayPoint.setPosition(position);
        busWayPoint.setRequired(required);
        // The radius arrives as a string and is turned into an int through Utils.parseInt.
        busWayPoint.setRadius(Utils.parseInt(radius, 0));

        return busWayPoint;
    }

}
