/*
 * Gson fills this user profile payload, and toModel turns it into a Profile. Plain strings and
 * counters are copied directly. Enumerated strings are mapped onto Profile constants with a
 * fallback value. Nullable Booleans and dates get defaults. Nested payloads (business group, car,
 * favorites, stop lists) are converted through their own toModel methods, and only when they are
 * present. Some keys are read here but never copied, such as accountType, password and langCode.
 */
package com.dralavik.drd.controller.network.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ListResponse;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.NavitiaSoi;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.StopOfInterest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileResponse implements ResponseModel<Profile> {
  @SerializedName("id")
  String id;

  @SerializedName("accountType")
  String accountType;

  @SerializedName("email")
  String email;

  @SerializedName("password")
  String password;

  @SerializedName("mobileNo")
  String mobileNumber;

  @SerializedName("authToken")
  String authToken;

  @SerializedName("firstName")
  String firstName;

  @SerializedName("lastName")
  String lastName;

  @SerializedName("gender")
  String gender;

  @SerializedName("country")
  String country;

  @SerializedName("langCode")
  String langCode;

  @SerializedName("accessToken")
  String fbAccessToken;

  @SerializedName("externalId")
  String fbExternalId;

  @SerializedName("sponsorCode")
  String sponsorCode;

  @SerializedName("newsLetter")
  Boolean newsLetter;

  /**
   * The initializer gives true when the key is missing, because Gson keeps field initializers if
   * it can run the default constructor. An explicit JSON null still yields null, which toModel
   * then turns back into true.
   */
  @SerializedName("preuveDeCovoiturage")
  Boolean sendRSData = true;

  @SerializedName("currentTripID")
  private String currentTripId;

  @SerializedName("currentPedestrianDestinationId")
  private String currentDestinationId;

  @SerializedName("currentPedestrianJoinRequestIds")
  private ArrayList<String> currentRequestIds;

  @SerializedName("dailyHopizCount")
  private int dailyHopizCount;

  @SerializedName("dailyLotteryCount")
  private int dailyLotteryCount;

  @SerializedName("monthlyHopsCount")
  private int monthlyHopsCount;

  @SerializedName("totalKMs")
  private float totalKMs;

  @SerializedName("numberOfLotteryTickets")
  private int numOfLotteryTickets;

  /**
   * The JSON key is spelled hopizCriedit, so the field binds only to that exact spelling.
   */
  @SerializedName("hopizCriedit")
  private int hopizCredit;

  @SerializedName("weelUID")
  String weelUid;

  @SerializedName("birthDate")
  String birthDate;

  @SerializedName("mode")
  String mode;

  @SerializedName("photoChecksum")
  String photoChecksum;

  @SerializedName("userGroup")
  BusinessGroupResponse businessGroupResponse;

  @SerializedName("favorites")
  List<AddressDetailsResponse> favAddressesResponse;

  @SerializedName("userCar")
  CarResponse carResponse;

  @SerializedName("whLines")
  ListResponse<StopOfInterest, StopOfInterestResponse> workHomeSoiList;

  @SerializedName("hwLines")
  ListResponse<StopOfInterest, StopOfInterestResponse> homeWorkSoiList;

  @SerializedName("whNavitiaLines")
  ArrayList<NavitiaSoi> workHomeNavitiaSoiList;

  @SerializedName("hwNavitiaLines")
  ArrayList<NavitiaSoi> homeWorNavitiaSoiList;

  @SerializedName("hasCommunity")
  private Boolean hasCommunity;

  @SerializedName("unlimitedHopsEndDate")
  private Date unlimitedHopsEndDate;

  @SerializedName("moneyAccountId")
  private String moneyAccountId;

  @SerializedName("moneyWalletId")
  private String moneyWalletId;

  @SerializedName("moneyBankAccountId")
  private String moneyBankAccountId;

  @Override
  public Profile toModel() {
    Profile profile = new Profile();
    profile.setId(id);
    profile.setEmail(email);
    profile.setAuthToken(authToken);
    profile.setFirstName(firstName);
    profile.setLastName(lastName);
    profile.setCountry(country);
    profile.setMobileNumber(mobileNumber);
    profile.setSponsorCode(sponsorCode);
    profile.setFbAccessToken(fbAccessToken);
    profile.setFbExternalId(fbExternalId);
    // A missing or null newsLetter means no updates, while a missing sendRSData means true, so the
    // two Booleans have opposite defaults.
    profile.setReceiveUpdates(newsLetter != null ? newsLetter : false);
    profile.setSendRSData(sendRSData != null ? sendRSData : true);
    profile.setDailyHopizCount(dailyHopizCount);
    profile.setDailyLotteryCount(dailyLotteryCount);
    profile.setMonthlyHopsCount(monthlyHopsCount);
    profile.setTotalKMs(totalKMs);
    // The credit balance and the ticket count feed the Profile's hopiz and lottery counts, and the
    // daily counters above stay separate.
    profile.setHopizCount(hopizCredit);
    profile.setLotteryCount(numOfLotteryTickets);
    profile.setWeelUid(weelUid);


    // Only the exact string "MALE" maps to male. Null, lowercase "male" or any other value falls
    // through to female.
    if (TextUtils.equals("MALE", gender)) {
      profile.setGender(Profile.GENDER_MALE);
    } else {
      profile.setGender(Profile.GENDER_FEMALE);
    }
    // Only the exact string "DRIVER" selects driver mode, and anything else, including null, gives
    // pedestrian mode.
    if (TextUtils.equals(mode, "DRIVER")) {
      profile.setMode(Profile.MODE_DRIVER);
    } else {
      profile.setMode(Profile.MODE_PEDESTRIAN);
    }
    // Keeps the leading four characters as the year, for example "1990-05-12" gives "1990". A null
    // value or one shorter than four characters leaves the birth year unset.
    if (birthDate != null && birthDate.length() >= 4) {
      profile.setBirthYear(birthDate.substring(0, 4));
    }
    profile.setImage(ParseUtils.formImageUrl(photoChecksum));
    if (businessGroupResponse != null) {
      profile.setBusinessGroup(businessGroupResponse.toModel());
    }
    // Only favorites whose icon is home or work are kept, and others are ignored. If two entries
    // share an icon, the later one overwrites the earlier.
    if (favAddressesResponse != null) {
      for (AddressDetailsResponse addressDetailsResponse : favAddressesResponse) {
        if (TextUtils.equals(addressDetailsResponse.iconName, "FAV_ICO_HOME")) {
          profile.setHomeAddress(addressDetailsResponse.toModel());
        } else if (TextUtils.equals(addressDetailsResponse.iconName, "FAV_ICO_WORK")) {
          profile.setWorkAddress(addressDetailsResponse.toModel());
        }
      }
    }

    if (carResponse != null) {
      profile.setCar(carResponse.toModel());
    }

    profile.setCurrentTripId(currentTripId);

    profile.setCurrentDestinationId(currentDestinationId);

    profile.setCurrentRequestIds(currentRequestIds);

    // An absent date is stored as Long.MIN_VALUE rather than 0, so readers must treat that value
    // as no end date.
    profile.setUnlimitedHopsEndDate(unlimitedHopsEndDate != null ? unlimitedHopsEndDate.getTime() : Long.MIN_VALUE);

    // Each stop list is converted only when present, so a missing key leaves the Profile's list at
    // whatever Profile sets by default.
    if (homeWorkSoiList != null)
      profile.setHomeWorkSois(homeWorkSoiList.toModel());

    if (workHomeSoiList != null)
      profile.setWorkHomeSois(workHomeSoiList.toModel());

    // The Navitia lists are already model objects, so they are passed through as they stand and
    // may be null.
    profile.setWorkHomeNavitiaSois(workHomeNavitiaSoiList);

    profile.setHomeWorkNavitiaSois(homeWorNavitiaSoiList);

    // A missing community flag is read as false.
    profile.setHasCommunity(hasCommunity != null? hasCommunity : false);
    profile.setMoneyAccountId(moneyAccountId);
    profile.setMoneyWalletId(moneyWalletId);
    profile.setMoneyBankAccountId(moneyBankAccountId);

    return profile;
  }

}
