/*
 * Event carrying the reward type of a driver lottery; each instance logs that type at debug level
 * when it is created.
 */
package com.dralavik.drd.events.trip;

import android.util.Log;

import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.helper.events.BaseEvent;

public class DriverLotteryRewarded extends BaseEvent {
    private static final String TAG = DriverLotteryRewarded.class.getSimpleName();
    /**
     * Package-private and not final, so code in the same package can still change it after
     * construction.
     */
    @TripManager.RewardType
    int rewardedType;

    public int getRewardedType() {
        return rewardedType;
    }

    public DriverLotteryRewarded(@TripManager.RewardType int rewardedType) {
        Log.d(TAG, "DriverLotteryRewarded: " + rewardedType);
        this.rewardedType = rewardedType;
    }
}
