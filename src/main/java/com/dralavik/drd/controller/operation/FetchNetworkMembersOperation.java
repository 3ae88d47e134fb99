/*
 * Fetches one page of network members, optionally limited to one journey direction. It orders them
 * so that members whose intersection points include the user's home or work address come first.
 * Integer.MIN_VALUE in direction stands for no direction and selects the direction-free API call.
 * When updateCommunityUsers is set, the sorted list is also handed to UserManager before it is
 * stored in the response.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FetchNetworkMembersOperation extends OuiBaseOperation<FetchNetworkMembersOperation.OperationResponse> {

    private final int page;
    @Journey.JourneyType
    private int direction;
    UserManager userManager;
    private boolean updateCommunityUsers;

    public FetchNetworkMembersOperation(Object tag, Context context, int page) {
        super(tag, context, FetchNetworkMembersOperation.OperationResponse.class);
        // The page-only constructor always uses the no-direction value, so it always updates
        // community users.
        direction = Integer.MIN_VALUE;
        this.page = page;
        this.updateCommunityUsers = true;
        userManager = UserManager.getInstance();
    }

    public FetchNetworkMembersOperation(Object tag, Context context, @Journey.JourneyType int direction,
                                        int page) {
        super(tag, context, FetchNetworkMembersOperation.OperationResponse.class);
        this.direction = direction;
        this.page = page;
        // Passing Integer.MIN_VALUE here behaves exactly like the page-only constructor; any real
        // direction skips the community update.
        this.updateCommunityUsers = (direction == Integer.MIN_VALUE);
        userManager = UserManager.getInstance();
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        Profile profile = UserManager.getProfile();

        ApiManager apiManager = ApiManager.getInstance();
        //get members
        ArrayList<User> networkMemberList;
        if (direction == Integer.MIN_VALUE) {
            networkMemberList = apiManager.fetchNetworkMembers(page);
        } else {
            networkMemberList = apiManager.fetchNetworkMembers(direction, page);
        }
        // members sharing the user's home or work address come first
        Collections.sort(networkMemberList, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {

                // When no direction was given, Integer.MIN_VALUE is passed through here as it is.
                List<Address> addresses1 = o1.getIntersectionPointsToDirection(direction);
                List<Address> addresses2 = o2.getIntersectionPointsToDirection(direction);

                // Each user scores 1 when its intersection list contains either profile address by
                // equals, otherwise 0. Only a 1 against a 0 orders a pair, and Collections.sort is
                // stable, so ties keep the server's order. For members A (matches work), B (no
                // match) and C (matches home), the result is A, C, B.
                int firstItemIsSOI = addresses1.contains(profile.getHomeAddress()) || addresses1.contains(profile.getWorkAddress()) ? 1 : 0;
                int secondItemIsSOI = addresses2.contains(profile.getHomeAddress()) || addresses2.contains(profile.getWorkAddress()) ? 1 : 0;

                if (firstItemIsSOI != 0 && secondItemIsSOI == 0) {
                    return -1;
                } else if (firstItemIsSOI == 0 && secondItemIsSOI != 0) {
                    return 1;
                }
                return 0;
            }
        });
        //update community members profile if applicable
        if (updateCommunityUsers) {
            // Runs after sorting, so UserManager receives the list in its final order.
            userManager.updateCommunityUsers(context, networkMemberList);
        }
        operationResponse.networkMemberList = networkMemberList;

        return operationResponse;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<FetchNetworkMembersOperation> {

        ArrayList<User> networkMemberList;

        public ArrayList<User> getNetworkMemberList() {
            return networkMemberList;
        }
    }
}
