/*
 * Holds a user's account data, commute addresses, stop lists, counters, subscription end time and
 * payment ids, and carries it between Android components as a Parcelable. The parcel constructor
 * and writeToParcel must handle the same fields in the same order, because a Parcel holds values
 * by position and not by name. Lombok generates the remaining accessors, equals/hashCode and
 * toString, while the hand-written methods below turn raw fields into derived answers such as age,
 * ISO country, subscription state and merged stop lists.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dralavik.drd.utils.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class Profile implements Parcelable {

    /**
     * The mode constants are the values expected in the mode field; a Profile built with the
     * no-arg constructor starts at MODE_UNDEFINED, because an int field defaults to 0.
     */
    public static final int MODE_UNDEFINED = 0;
    public static final int MODE_DRIVER = 1;
    public static final int MODE_PEDESTRIAN = 2;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    /**
     * Sentinel for unlimitedHopsEndDate meaning no end date; hasValidSubscription checks it before
     * comparing with the clock.
     */
    public static final long DATE_INVALID = Long.MIN_VALUE;
    /**
     * Returned by getAge when birthYear is null, so callers must check for it before doing
     * arithmetic on the age.
     */
    public static final int AGE_UNKNOWN = Integer.MIN_VALUE;
    public static final String COUNTRY_CODE_CANADA = "CA";
    public static final String COUNTRY_CODE_FRANCE = "FR";
    public static final String COUNTRY_CODE_OTHER = "OTHER";

    private String id;
    private String authToken;
    private String email;
    private String password;
    private String firstName;
    private String lastName;
    @Gender
    private int gender;
    private String country;
    private String mobileNumber;
    private String sponsorCode;
    private String birthYear;
    private String image;
    /**
     * Both opt-in flags start true for a Profile made with the no-arg constructor; the parcel
     * constructor overwrites them with whatever was written.
     */
    private boolean receiveUpdates = true;
    private boolean sendRSData = true;
    @Mode
    private int mode;
    private BusinessGroup businessGroup;
    private Address homeAddress;
    private Address workAddress;
    private String fbExternalId;
    private String fbAccessToken;
    private Car car;
    private List<StopOfInterest> workHomeSois;
    private List<StopOfInterest> homeWorkSois;
    private List<NavitiaSoi> workHomeNavitiaSois;
    private List<NavitiaSoi> homeWorkNavitiaSois;
    private int dailyHopizCount;
    private int dailyLotteryCount;
    private int monthlyHopsCount;
    private float totalKMs;
    private int hopizCount;
    private int lotteryCount;
    private String currentTripId;
    private String currentDestinationId;
    /**
     * Compared against new Date().getTime(), so it is read as epoch milliseconds; the default of 0
     * lies in the past and therefore counts as no subscription.
     */
    private long unlimitedHopsEndDate;
    private String weelUid;
    private boolean hasCommunity;
    private ArrayList<String> currentRequestIds;
    private String moneyAccountId;
    private String moneyWalletId;
    private String moneyBankAccountId;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding, removing or reordering a
     * field on only one side shifts every later read onto the wrong value.
     */
    protected Profile(Parcel in) {
        id = in.readString();
        authToken = in.readString();
        email = in.readString();
        password = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readInt();
        country = in.readString();
        mobileNumber = in.readString();
        sponsorCode = in.readString();
        birthYear = in.readString();
        image = in.readString();
        receiveUpdates = in.readByte() != 0;
        sendRSData = in.readByte() != 0;
        mode = in.readInt();
        businessGroup = in.readParcelable(BusinessGroup.class.getClassLoader());
        homeAddress = in.readParcelable(Address.class.getClassLoader());
        workAddress = in.readParcelable(Address.class.getClassLoader());
        fbExternalId = in.readString();
        fbAccessToken = in.readString();
        car = in.readParcelable(Car.class.getClassLoader());
        workHomeSois = in.createTypedArrayList(StopOfInterest.CREATOR);
        homeWorkSois = in.createTypedArrayList(StopOfInterest.CREATOR);
        dailyHopizCount = in.readInt();
        dailyLotteryCount = in.readInt();
        monthlyHopsCount = in.readInt();
        totalKMs = in.readFloat();
        hopizCount = in.readInt();
        lotteryCount = in.readInt();
        currentTripId = in.readString();
        // readStringList fills an existing list instead of creating one, so the list must exist
        // first; a null list that was written comes back here as an empty list.
        currentRequestIds = new ArrayList<>();
        in.readStringList(currentRequestIds);
        unlimitedHopsEndDate = in.readLong();
        weelUid = in.readString();
        hasCommunity = in.readByte() != 0;
        workHomeNavitiaSois = in.createTypedArrayList(NavitiaSoi.CREATOR);
        homeWorkNavitiaSois = in.createTypedArrayList(NavitiaSoi.CREATOR);
        currentDestinationId = in.readString();
        moneyAccountId = in.readString();
        moneyWalletId = in.readString();
        moneyBankAccountId = in.readString();
    }

    public BusinessGroup getBusinessGroup() {
        return businessGroup;
    }

    /**
     * Null-safe shortcut, so callers can get the group id without checking for a missing group
     * first.
     */
    public String getBusinessGroupId() {
        return businessGroup != null ? businessGroup.getId() : null;
    }

    /**
     * Field order here is the wire format read by the Parcel constructor; keep both in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(authToken);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(gender);
        dest.writeString(country);
        dest.writeString(mobileNumber);
        dest.writeString(sponsorCode);
        dest.writeString(birthYear);
        dest.writeString(image);
        dest.writeByte((byte) (receiveUpdates ? 1 : 0));
        dest.writeByte((byte) (sendRSData ? 1 : 0));
        dest.writeInt(mode);
        dest.writeParcelable(businessGroup, flags);
        dest.writeParcelable(homeAddress, flags);
        dest.writeParcelable(workAddress, flags);
        dest.writeString(fbExternalId);
        dest.writeString(fbAccessToken);
        dest.writeParcelable(car, flags);
        // A null typed list is written with a marker that createTypedArrayList turns back into
        // null, so these lists keep null after a round trip.
        dest.writeTypedList(workHomeSois);
        dest.writeTypedList(homeWorkSois);
        dest.writeInt(dailyHopizCount);
        dest.writeInt(dailyLotteryCount);
        dest.writeInt(monthlyHopsCount);
        dest.writeFloat(totalKMs);
        dest.writeInt(hopizCount);
        dest.writeInt(lotteryCount);
        dest.writeString(currentTripId);
        dest.writeStringList(currentRequestIds);
        dest.writeLong(unlimitedHopsEndDate);
        dest.writeString(weelUid);
        dest.writeByte((byte) (hasCommunity ? 1 : 0));
        dest.writeTypedList(workHomeNavitiaSois);
        dest.writeTypedList(homeWorkNavitiaSois);
        dest.writeString(currentDestinationId);
        dest.writeString(moneyAccountId);
        dest.writeString(moneyWalletId);
        dest.writeString(moneyBankAccountId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild Profile instances and arrays from a Parcel; each instance
     * delegates to the protected constructor.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    // Direction 1 is home to work, anything else work to home.
    public List<SOI> getIntersectionPointsToDirection(int direction) {
        // Both the plain and the Navitia stops for the chosen direction are returned together as
        // SOI.
        return direction == Journey.JOURNEY_HOME_TO_WORK ? getHomeWorkAllSois() : getWorkHomeAllSois();
    }

    public List<SOI> getHomeWorkAllSois() {
        // Combines the two home-to-work lists into a single SOI list, so callers do not need to
        // know which source a stop came from.
        return ListUtils.merge2Lists(SOI.class, homeWorkSois, homeWorkNavitiaSois);
    }

    public List<SOI> getWorkHomeAllSois() {
        return ListUtils.merge2Lists(SOI.class, workHomeSois, workHomeNavitiaSois);
    }

    public int getHomeWorkSoiCount() {
        // The count covers both stop sources, so it matches the combined list that
        // getHomeWorkAllSois returns.
        return ListUtils.listSize(homeWorkSois) + ListUtils.listSize(homeWorkNavitiaSois);
    }

    public int getWorkHomeSoiCount() {
        return ListUtils.listSize(workHomeSois) + ListUtils.listSize(workHomeNavitiaSois);
    }

    /**
     * Subtracts the parsed birth year from the current calendar year, so it ignores the birthday
     * within the year; a non-numeric birthYear makes Integer.parseInt throw NumberFormatException.
     */
    public int getAge() {
        return birthYear != null
                ? Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthYear)
                : AGE_UNKNOWN;
    }

    public String getCountryIsoCode() {
        // Treats "OTHER" and empty as no ISO code: "OTHER" or "" gives null, while "FR" gives
        // "FR".
        return TextUtils.equals(country, COUNTRY_CODE_OTHER) || TextUtils.isEmpty(country) ? null : country;
    }

    public boolean hasValidSubscription() {
        // Checking the sentinel first keeps DATE_INVALID from being compared with the clock; an
        // end time one hour from now gives true, and one that has already passed gives false.
        return DATE_INVALID != unlimitedHopsEndDate
                && new Date().getTime() < unlimitedHopsEndDate;
    }

    public boolean isFacebookAccount() {
        // A non-empty Facebook external id is the only test, so the access token plays no part
        // here.
        return !TextUtils.isEmpty(fbExternalId);
    }

    public boolean isCountryFrance() {
        return TextUtils.equals(country, COUNTRY_CODE_FRANCE);
    }

    /**
     * Empty marker annotation: it documents which int fields hold mode constants but does not
     * restrict their values.
     */
    public @interface Mode {}

    @Mode
    public int getMode() {
        return mode;
    }

    /**
     * Marker only, like Mode; gender can still hold any int, including 0 when it was never set.
     */
    public @interface Gender {}

    @Gender
    public int getGender() {
        return gender;
    }

}
