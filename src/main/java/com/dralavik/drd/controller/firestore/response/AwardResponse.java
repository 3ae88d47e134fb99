/*
 * Holds a bus line award as mapped from Firestore, with amounts and times kept as strings, and
 * converts it into a BusLineAward.
 */
package com.dralavik.drd.controller.firestore.response;

import com.dralavik.drd.controller.firestore.common.FSResponse;
import com.dralavik.drd.controller.firestore.common.FirestoreParseUtils;
import com.dralavik.drd.model.earning.BusLineAward;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.util.ArrayList;

public class AwardResponse implements FSResponse<BusLineAward> {

    String amount;
    String trip_sharing_reward;
    String startTime;
    String endTime;
    ArrayList<String> weekdays;

    @Override
    public BusLineAward toModel() {
        // Amounts are parsed with Utils.parseDouble, while startTime and endTime must be
        // "hours:minutes" strings because toAwardTime throws on a null value or a missing colon.
        return new BusLineAward(
                Utils.parseDouble(amount, 0),
                Utils.parseDouble(trip_sharing_reward, 0),
                FirestoreParseUtils.toAwardTime(startTime),
                FirestoreParseUtils.toAwardTime(endTime),
                ListUtils.toArray(weekdays, String.class)
        );
    }
}
