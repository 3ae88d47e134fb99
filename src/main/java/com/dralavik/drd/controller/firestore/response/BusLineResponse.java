/*
 * Holds a bus line document as mapped from Firestore and builds a BusLine, converting its nested
 * award entries into BusLineAward models.
 */
package com.dralavik.drd.controller.firestore.response;

import com.dralavik.drd.controller.firestore.common.FSResponse;
import com.dralavik.drd.controller.firestore.common.FirestoreParseUtils;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.BusLineAward;

import java.util.ArrayList;

public class BusLineResponse implements FSResponse<BusLine> {

    String id;
    String groupId;
    String name;
    String desc;
    Long minWaypointNum;

    ArrayList<AwardResponse> awards;

    @Override
    public BusLine toModel() {
        BusLine busLine = new BusLine();

        busLine.setGroupId(groupId);
        busLine.setMinWaypointNum(minWaypointNum);
        busLine.setName(name);
        busLine.setDesc(desc);
        // Each AwardResponse is converted in order; a null or empty awards list gives an empty
        // list, and one award with a malformed time makes this toModel throw.
        busLine.setAwards(FirestoreParseUtils.parseList(awards, BusLineAward.class));

        return busLine;
    }
}
