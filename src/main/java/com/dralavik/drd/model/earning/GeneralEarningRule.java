/*
 * Holds an earning rule that can travel through an Android Parcel: a trip count, a gain, currency
 * details, a country, a message and a nested list of EarningRule entries. Lombok's @Data generates
 * the accessors, and the generated getEarningRules satisfies Rule.
 */
package com.dralavik.drd.model.earning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lombok.Data;

@Data
public class GeneralEarningRule implements Parcelable, Rule {

  public long id;
  public int numberOfTrips;
  public double gain;
  public String currency;
  public String currencyPhotoChecksum;
  public String currencySign;
  private String country;
  private String message;
  private ArrayList<EarningRule> earningRules;


  public GeneralEarningRule() {
  }

  /**
   * Parcelable stuff.
   */

  protected GeneralEarningRule(Parcel in) {
    // Fields are read in exactly the order writeToParcel writes them, and reordering either side
    // misreads every later value.
    id = in.readLong();
    numberOfTrips = in.readInt();
    gain = in.readDouble();
    currency = in.readString();
    currencyPhotoChecksum = in.readString();
    currencySign = in.readString();
    country = in.readString();
    message = in.readString();
    // Rebuilds the list with EarningRule.CREATOR, matching the writeTypedList call below.
    earningRules = in.createTypedArrayList(EarningRule.CREATOR);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags apply.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeInt(numberOfTrips);
    dest.writeDouble(gain);
    dest.writeString(currency);
    dest.writeString(currencyPhotoChecksum);
    dest.writeString(currencySign);
    dest.writeString(country);
    dest.writeString(message);
    dest.writeTypedList(earningRules);
  }

  public static final Creator<GeneralEarningRule> CREATOR = new Creator<GeneralEarningRule>() {
    @Override
    public GeneralEarningRule createFromParcel(Parcel in) {
      return new GeneralEarningRule(in);
    }

    @Override
    public GeneralEarningRule[] newArray(int size) {
      return new GeneralEarningRule[size];
    }
  };
}
