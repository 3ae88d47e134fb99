/*
 * Hour and minute are plain ints with no range check, so values outside 0–23 and 0–59 pass through
 * unchanged. The Parcel constructor must read them in the order writeToParcel writes them, hour
 * then minute, or the two swap.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A time of day on the 24-hour clock, e.g. 17:45 is hour 17 and minute 45.
 */
@Data
@AllArgsConstructor
public class Time implements Parcelable {

    private int hour;
    private int minute;

    protected Time(Parcel in) {
        hour = in.readInt();
        minute = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Time> CREATOR = new Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel in) {
            return new Time(in);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };
}
