package com.dralavik.drd.controller.operation.ireby;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.ireby.IrebyResponse;
import com.dralavik.drd.model.Profile;

/**
 * This operation is used when Ireby gives the authentication error with every request
 *
 * Logic of this operation:
 *  - Execute Log in
 *      - If the login succeed everything is ok
 *      - if not create new account
 *          - Execute Log in again
 */
public class IrebyAuthenticateOperation extends IrebyBaseOperation
{
  /* Data */
  Profile profile;

  /*****************
   * LIFE CYCLE
   *****************/
  public IrebyAuthenticateOperation(
    Object tag,
    Context context)
  {
    // The profile is read once here, so every login and account call below uses this snapshot's
    // id, even if the user changes before the operation runs.
    super(tag, context);
    this.profile = UserManager.getProfile();
  }
  /*****************
   * OPERATION
   *****************/
  @Override
  protected OperationResponse callApi(OperationResponse response) throws Throwable
  {
    // 1. call loging
    response
      .setIrebyResponse(
        (IrebyResponse) ApiManager
          .getInstance()
          .getIrebyService()
          .login("<ireby-app-password>", this.profile.getId())
          .execute()
          .body());

    // 2. Check if we should create the account
    if (response.getIrebyResponse() == null || response.getIrebyResponse().error != 0)
    {
      // 2.1. Create account
      String birthDate = TextUtils.isEmpty(this.profile.getBirthYear()) ? null : this.profile.getBirthYear() + "-01-01";
      // The create-account result is never checked. Only the second login's error code decides
      // whether doMain throws. The birth date is sent as January 1st of the birth year, e.g.
      // "1990" becomes "1990-01-01", or null when no year is set.
      ApiManager
        .getInstance()
        .getIrebyService()
        .createAccount(
          "<ireby-app-password>",
          this.profile.getId(),
          this.profile.getEmail(),
          this.profile.getLastName(),
          this.profile.getFirstName(),
          birthDate)
        .execute()
        .body();

      // 2.2. Login again with the new account
      response
        .setIrebyResponse((IrebyResponse) ApiManager
          .getInstance()
          .getIrebyService()
          .login("<ireby-app-password>", this.profile.getId())
          .execute()
          .body());
    }
    // 3. Return response
    return response;
  }
}
