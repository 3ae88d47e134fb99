/*
 * Builds the journey for one direction and splits every stop of interest for it into those the
 * user has selected and those still available, each list sorted by name. doMain creates the
 * Journey from the current profile and fetches both the grouped stop lines and the Navitia lines
 * in one API call. Each stop then goes to the user or available list by its selected flag. Navitia
 * stops appear in those two lists as well as in their own list.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ListResponse;
import com.dralavik.drd.controller.network.response.StopOfInterestResponse;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NavitiaSoi;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.SOI;
import com.dralavik.drd.model.StopOfInterest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FetchJourneyOperation extends OuiBaseOperation<FetchJourneyOperation.OperationResponse> {

    @Journey.JourneyType
    private int type;

    public FetchJourneyOperation(Object tag, Context context, @Journey.JourneyType int type) {
        super(tag, context, FetchJourneyOperation.OperationResponse.class);
        this.type = type;
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        Profile profile = UserManager.getProfile();
        ApiManager apiManager = ApiManager.getInstance();

        Journey journey = Journey.createJourney(context, profile, type);
        operationResponse.journey = journey;

        // The journey type is mapped to the API's form before the call. The returned holder, or
        // either of its lists, may be null; in that case the matching loop adds nothing.
        SoiLists soiLists = apiManager.fetchAllSois(ParseUtils.mapJourneyType(type));

        if (soiLists != null && soiLists.groupLines != null) {
            for (StopOfInterest stopOfInterest : soiLists.groupLines.toModel()) {
                if (stopOfInterest.isSelected()) {
                    operationResponse.userSoiList.add(stopOfInterest);
                } else {
                    operationResponse.availableSoiList.add(stopOfInterest);
                }
            }
        }
        // Falls back to an empty list, so getNavitiaSois never returns null and the loop below
        // runs zero times.
        operationResponse.navitiaSois = soiLists != null && soiLists.navitiaLines != null ? soiLists.navitiaLines : new ArrayList<NavitiaSoi>();
        for (NavitiaSoi navitiaSoi : operationResponse.navitiaSois) {
            if (navitiaSoi.isSelected()) {
                operationResponse.userSoiList.add(navitiaSoi);
            } else {
                operationResponse.availableSoiList.add(navitiaSoi);
            }
        }


        // Compares names ignoring case, so "Avenue" sorts before "bus 12". Collections.sort is
        // stable, so stops with equal names keep the order they were added, with grouped lines
        // before Navitia lines.
        Comparator<SOI> soiComparator = new Comparator<SOI>() {
            @Override
            public int compare(SOI o1, SOI o2) {
                return o1.getSoiName().compareToIgnoreCase(o2.getSoiName());
            }
        };

        Collections.sort(operationResponse.availableSoiList, soiComparator);
        Collections.sort(operationResponse.userSoiList, soiComparator);
        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<FetchJourneyOperation> {

        private Journey journey;
        private ArrayList<SOI> userSoiList = new ArrayList<>();
        private ArrayList<SOI> availableSoiList = new ArrayList<>();
        private ArrayList<NavitiaSoi> navitiaSois;

        public Journey getJourney() {
            return journey;
        }

        public ArrayList<SOI> getUserSoiList() {
            return userSoiList;
        }

        public ArrayList<SOI> getAvailableSoiList() {
            return availableSoiList;
        }

        public ArrayList<NavitiaSoi> getNavitiaSois() {
            return navitiaSois;
        }
    }

    /**
     * Holder filled by ApiManager.fetchAllSois with the two sources of stops; doMain checks each
     * field for null before use.
     */
    public static class SoiLists {

        ListResponse<StopOfInterest, StopOfInterestResponse> groupLines;
        ArrayList<NavitiaSoi> navitiaLines;
    }
}
