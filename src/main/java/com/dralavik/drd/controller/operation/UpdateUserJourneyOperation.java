/*
 * Saves the user's chosen stops for a journey: plain stops of interest and transit stops go in two
 * separate server calls, then the local stop count is updated and the resulting profile is
 * returned. Selection of transit stops is carried by flags on the objects themselves.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NavitiaSoi;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.SOI;
import com.dralavik.drd.model.StopOfInterest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateUserJourneyOperation
        extends OuiBaseOperation<UpdateUserJourneyOperation.OperationResponse> {

    private Journey journey;
    private List<SOI> soiList;
    /**
     * Full list of transit stops sent to the server; doMain rewrites its selected flags.
     */
    ArrayList<NavitiaSoi> navitiaSois;

    public UpdateUserJourneyOperation(Object tag,
                                      Context context,
                                      Journey journey,
                                      List<SOI> soiList,
                                      ArrayList<NavitiaSoi> navitiaSois) {
        super(tag, context, OperationResponse.class);
        this.journey = journey;
        this.soiList = soiList;
        this.navitiaSois = navitiaSois;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {

        ArrayList<StopOfInterest> stopOfInterests = new ArrayList<>();

        // All flags are cleared before the chosen ones are set, so anything not in soiList ends up
        // deselected; swapping the two loops would wipe the new choice.
        Iterator<NavitiaSoi> iterator = navitiaSois.iterator();
        while (iterator.hasNext()) {
            NavitiaSoi navitiaSoi = iterator.next();
            navitiaSoi.setSelected(false);
        }

        // A NavitiaSoi in soiList counts only if it is the same object as one in navitiaSois,
        // since only that list is sent. E.g. navitiaSois [A, B] and soiList [B, S] give A off, B
        // on and stops [S].
        for (SOI soi : soiList) {
            if (soi instanceof StopOfInterest) {
                stopOfInterests.add((StopOfInterest) soi);
            } else if (soi instanceof NavitiaSoi) {
                ((NavitiaSoi) soi).setSelected(true);
            }
        }
        ApiManager.getInstance().updateUserStopOfInterests(journey.getType(), stopOfInterests);
        ApiManager.getInstance().updateNavitiaSois(navitiaSois);
        response.profile = UserManager.updateSoiCount(context, journey, soiList);

        return response;
    }

    //Output: OperationResponse - specific fields
    public static class OperationResponse
            extends OuiBaseOperation.OperationResponse<UpdateUserJourneyOperation> {

        private Profile profile;

        //Getters
        public Profile getProfile() {
            return profile;
        }
    }
}
