/*
 * Holds a rule that can travel through an Android Parcel: a gain, currency details, a mode, a
 * message, email text, a URL, an active flag and nested EarningRule entries. Lombok's @Data
 * generates the accessors, including the getEarningRules that Rule requires. The Parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.dralavik.drd.model.earning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lombok.Data;

@Data
public class SpecificEarningRule implements Parcelable, Rule {

  private long id;
  private double gain;
  private String currency;
  private String country;
  private String currencyPhotoChecksum;
  private String currencySign;
  private String mode;
  private String message;
  private String emailBody;
  private String emailSubject;
  private String url;
  /**
   * Boxed so it can hold null, and written with writeValue, which stores a type tag so that null
   * stays distinct from false.
   */
  private Boolean active;
  private ArrayList<EarningRule> earningRules;

  public SpecificEarningRule() {
  }

  /**
   * Parcelable stuff.
   */

  @Override
  public int describeContents() {
    return 0;
  }

  protected SpecificEarningRule(Parcel in) {
    // The read order matches writeToParcel field by field, and a mismatch misreads every later
    // value.
    id = in.readLong();
    gain = in.readDouble();
    currency = in.readString();
    country = in.readString();
    currencyPhotoChecksum = in.readString();
    currencySign = in.readString();
    mode = in.readString();
    message = in.readString();
    emailBody = in.readString();
    emailSubject = in.readString();
    url = in.readString();
    // readValue returns Object, so the cast restores the Boolean, and a written null comes back as
    // null.
    active = (Boolean) in.readValue(Boolean.class.getClassLoader());
    earningRules = in.createTypedArrayList(EarningRule.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeDouble(gain);
    dest.writeString(currency);
    dest.writeString(country);
    dest.writeString(currencyPhotoChecksum);
    dest.writeString(currencySign);
    dest.writeString(mode);
    dest.writeString(message);
    dest.writeString(emailBody);
    dest.writeString(emailSubject);
    dest.writeString(url);
    dest.writeValue(active);
    // For a null list, writeTypedList writes a length of -1, which createTypedArrayList reads back
    // as null.
    dest.writeTypedList(earningRules);
  }

  public static final Creator<SpecificEarningRule> CREATOR = new Creator<SpecificEarningRule>() {
    @Override
    public SpecificEarningRule createFromParcel(Parcel in) {
      return new SpecificEarningRule(in);
    }

    @Override
    public SpecificEarningRule[] newArray(int size) {
      return new SpecificEarningRule[size];
    }
  };
}
