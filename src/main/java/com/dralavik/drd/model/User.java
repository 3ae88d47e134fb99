/*
 * Holds a user's profile, commute addresses and trip data as a Lombok @Data bean that Android can
 * pass between components as a Parcelable. writeToParcel and the Parcel constructor move the same
 * fields in the same order, and CREATOR uses that constructor to rebuild a User. Identity rests on
 * id alone.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.Data;

@Data
public class User implements Parcelable {

  /**
   * Sentinel for "no rating": each new User starts with it, and hasRating tests for it by exact
   * float equality, so only some other value counts as a rating.
   */
  public static final float RATING_UNSET = -2.1474836E09F;

  public static final Creator<User> CREATOR =
      new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
          return new User(in);
        }

        @Override
        public User[] newArray(int size) {
          return new User[size];
        }
      };

  private String id;
  private String email;
  private String firstName;
  private String lastName;
  private String mobileNumber;
  private String image;
  private @Profile.Mode int mode;
  private float rating = RATING_UNSET;
  private boolean blocked;
  private String birthYear;
  private List<Address> whIntersectionPoints;
  private List<Address> hwIntersectionPoints;
  private Address homeAddress;
  private Address workAddress;
  private @Profile.Gender int gender;
  private boolean homeToWork;
  private boolean workToHome;
  private BusinessGroup businessGroup;
  private LatLng lastKnownLocation;
  private Car car;
  private UserStatistics userStatistics;
  private ArrayList<String> tripsPolylines;

  /**
   * Starts both intersection lists empty so the add methods can append without a null check;
   * tripsPolylines and the addresses stay null here.
   */
  public User() {
    whIntersectionPoints = new ArrayList<>();
    hwIntersectionPoints = new ArrayList<>();
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, since a Parcel holds no field
   * names; a mismatch shifts values into the wrong fields. This path skips the no-arg constructor,
   * so fields get only what was written.
   */
  protected User(Parcel in) {
    id = in.readString();
    email = in.readString();
    firstName = in.readString();
    lastName = in.readString();
    mobileNumber = in.readString();
    image = in.readString();
    mode = in.readInt();
    rating = in.readFloat();
    blocked = in.readByte() != 0;
    birthYear = in.readString();
    hwIntersectionPoints = in.createTypedArrayList(Address.CREATOR);
    whIntersectionPoints = in.createTypedArrayList(Address.CREATOR);
    homeAddress = in.readParcelable(Address.class.getClassLoader());
    workAddress = in.readParcelable(Address.class.getClassLoader());
    gender = in.readInt();
    homeToWork = in.readByte() != 0;
    workToHome = in.readByte() != 0;
    businessGroup = in.readParcelable(BusinessGroup.class.getClassLoader());
    car = in.readParcelable(Car.class.getClassLoader());
    lastKnownLocation = in.readParcelable(LatLng.class.getClassLoader());
    userStatistics = in.readParcelable(UserStatistics.class.getClassLoader());
    // Reading into a fresh list means tripsPolylines is never null after unparceling, although a
    // new User() leaves it null.
    tripsPolylines = new ArrayList<>();
    in.readStringList(tripsPolylines);
  }

  public User(String id, String firstName, String lastName, String image) {
    this();
    this.id = id;
    this.firstName = firstName;
    this.lastName = lastName;
    this.image = image;
  }

  public void addHWIntersectionPoint(Address address) {
    this.hwIntersectionPoints.add(address);
  }

  public void addWHIntersectionPoint(Address address) {
    this.whIntersectionPoints.add(address);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(email);
    dest.writeString(firstName);
    dest.writeString(lastName);
    dest.writeString(mobileNumber);
    dest.writeString(image);
    dest.writeInt(mode);
    dest.writeFloat(rating);
    dest.writeByte((byte) (blocked ? 1 : 0));
    dest.writeString(birthYear);
    dest.writeTypedList(hwIntersectionPoints);
    dest.writeTypedList(whIntersectionPoints);
    dest.writeParcelable(homeAddress, flags);
    dest.writeParcelable(workAddress, flags);
    dest.writeInt(gender);
    dest.writeByte((byte) (homeToWork ? 1 : 0));
    dest.writeByte((byte) (workToHome ? 1 : 0));
    dest.writeParcelable(businessGroup, flags);
    dest.writeParcelable(car, flags);
    dest.writeParcelable(lastKnownLocation, flags);
    dest.writeParcelable(userStatistics, flags);
    dest.writeStringList(tripsPolylines);
  }

  public String getName() {
    // Null parts are concatenated as the text "null", so a missing lastName gives "Ana null".
    return this.firstName + " " + this.lastName;
  }

  public boolean hasRating() {
    return rating != RATING_UNSET;
  }

  /**
   * Subtracts the birth year from the current calendar year, ignoring month and day, so "1990"
   * gives the current year minus 1990. A null birthYear yields Integer.MIN_VALUE, and a
   * non-numeric one throws NumberFormatException.
   */
  public int getAge() {
    return birthYear != null
        ? Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthYear)
        : Integer.MIN_VALUE;
  }

  /**
   * Returns the stored home or work instance equal to the argument, home first when both match, or
   * null when neither does; a null argument throws.
   */
  public Address getFavAddress(Address address) {
    if (address.equals(homeAddress)) {
      return homeAddress;
    } else if (address.equals(workAddress)) {
      return workAddress;
    }

    return null;
  }

  public boolean isFavAddress(Address address) {
    if (address.equals(homeAddress)) {
      return true;
    } else if (address.equals(workAddress)) {
      return true;
    }

    return false;
  }

  // Direction 1 is home to work; any other value is work to home.
  public List<Address> getIntersectionPointsToDirection(int tripDirection) {
    // Returns the stored list itself, so adding to the result changes this User.
    return tripDirection == Journey.JOURNEY_HOME_TO_WORK
        ? getHwIntersectionPoints()
        : getWhIntersectionPoints();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof User) {
      return this.id != null ? this.id.equals(((User) obj).id) : ((User) obj).id == null;
    } else if (obj instanceof SurroundingUser) {
      String otherId = ((SurroundingUser) obj).getId();
      return this.id != null ? this.id.equals(otherId) : otherId == null;
    }

    return false;
  }

  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }
}
