/*
 * Sends one reward call for a given user and reward kind, and retries once after re-authenticating
 * if the first attempt fails. doMain wraps the base flow: the first failure of any kind triggers a
 * synchronous IrebyAuthenticateOperation, then the same request runs again, and a second failure
 * propagates to the caller.
 */
package com.dralavik.drd.controller.operation.ireby;

import android.content.Context;
import android.support.annotation.IntDef;

import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.ireby.IrebyResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IrebyRewardUserOperation extends IrebyBaseOperation
{

  /***************
   * CONST
   ***************/
  @IntDef({REWARD_CREATE_TRIP,
    REWARD_DRIVER_CARPOOL,
    REWARD_PEDESTRIAN_CARPOOL})
  @Retention(RetentionPolicy.SOURCE)
  public @interface RewardType
  {
  }

  /**
   * These three values are the only ones RewardType allows; callApi sends the number as a decimal
   * string, so REWARD_DRIVER_CARPOOL goes out as "2".
   */
  public static final int REWARD_CREATE_TRIP = 1;

  public static final int REWARD_DRIVER_CARPOOL = 2;

  public static final int REWARD_PEDESTRIAN_CARPOOL = 3;

  /***************
   * ATTRIBUTES
   ***************/
  String userId;

  @RewardType
  int rewardType;

  /***************
   * LIFE CYCLE
   ***************/

  public IrebyRewardUserOperation(Object tag, Context context, String userId, @RewardType int rewardType)
  {
    super(tag, context);
    this.userId = userId;
    this.rewardType = rewardType;
  }
  /***************
   * OPERATION
   ***************/
  @Override
  protected OperationResponse callApi(OperationResponse response) throws Throwable
  {
    // 1. Reward the user
    response
      .setIrebyResponse(
        (IrebyResponse) ApiManager
          .getInstance()
          .getIrebyService()
          .reward("<ireby-app-password>", this.userId, rewardType + "")
          .execute()
          .body());

    // 2. Return response
    return response;
  }

  @Override
  public OperationResponse doMain(OperationResponse response) throws Throwable
  {
    // The same response object is reused for the retry; callApi overwrites its irebyResponse
    // before the error check, so the reply from the failed attempt is replaced once the retried
    // call returns.
    try
    {
      // 1. Execute the call
      return super.doMain(response);
    }
    catch (Throwable t)
    {
      // 2. In case of exception, we may have to authenticate. Authenticate first
      new IrebyAuthenticateOperation(IrebyAuthenticateOperation.class, this.getContext()).executeSync();

      // 3. Execute again the request
      return super.doMain(response);
    }
  }
}
