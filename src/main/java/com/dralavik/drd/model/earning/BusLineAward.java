/*
 * Carries one award's payout amounts, its daily time window as two hour-minute pairs, and optional
 * weekday names, and moves them through Android Parcels in a fixed field order.
 */
package com.dralavik.drd.model.earning;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class BusLineAward implements Parcelable {

  double amount;
  double rideSharingAward;
  AwardTime startTime;
  AwardTime endTime;
  /**
   * Null means the award applies on every weekday; createStringArray reads a null array back as
   * null, so that meaning survives parceling.
   */
  String[] weekdays;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(this.amount);
    dest.writeDouble(this.rideSharingAward);
    // writeParcelable records the class name before the fields, and readParcelable resolves that
    // name with AwardTime's class loader.
    dest.writeParcelable(this.startTime, flags);
    dest.writeParcelable(this.endTime, flags);
    dest.writeStringArray(this.weekdays);
  }

  protected BusLineAward(Parcel in) {
    this.amount = in.readDouble();
    this.rideSharingAward = in.readDouble();
    this.startTime = in.readParcelable(AwardTime.class.getClassLoader());
    this.endTime = in.readParcelable(AwardTime.class.getClassLoader());
    this.weekdays = in.createStringArray();
  }

  public static final Parcelable.Creator<BusLineAward> CREATOR = new Parcelable.Creator<BusLineAward>() {
    @Override
    public BusLineAward createFromParcel(Parcel source) {
      return new BusLineAward(source);
    }

    @Override
    public BusLineAward[] newArray(int size) {
      return new BusLineAward[size];
    }
  };

  /**
   * A time of day that BusLine uses to set HOUR_OF_DAY and MINUTE on today's Calendar; because the
   * default Calendar is lenient, hour 24 rolls over to the next day.
   */
  @AllArgsConstructor
  @Getter
  public static class AwardTime implements Parcelable {

    int hour;
    int minute;

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.hour);
      dest.writeInt(this.minute);
    }

    protected AwardTime(Parcel in) {
      this.hour = in.readInt();
      this.minute = in.readInt();
    }

    public static final Parcelable.Creator<AwardTime> CREATOR = new Parcelable.Creator<AwardTime>() {
      @Override
      public AwardTime createFromParcel(Parcel source) {
        return new AwardTime(source);
      }

      @Override
      public AwardTime[] newArray(int size) {
        return new AwardTime[size];
      }
    };
  }
}
