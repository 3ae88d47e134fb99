/*
 * Describes one alert slot (a weekday, a journey direction and a from/to time window) and carries
 * it through Parcels. Lombok generates accessors, equals, hashCode, toString and the empty and
 * all-field constructors.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TripAlert implements Parcelable {

    @NotificationsConfig.WeekDay
    private int weekday;

    @Journey.JourneyType
    private int direction;

    private Time fromTime;
    private Time toTime;

    /**
     * Reads weekday, direction, fromTime and toTime in the same order writeToParcel writes them;
     * changing one side alone shifts every later field.
     */
    protected TripAlert(Parcel in) {
        weekday = in.readInt();
        direction = in.readInt();
        fromTime = in.readParcelable(Time.class.getClassLoader());
        toTime = in.readParcelable(Time.class.getClassLoader());
    }

    public static final Creator<TripAlert> CREATOR = new Creator<TripAlert>() {
        @Override
        public TripAlert createFromParcel(Parcel in) {
            return new TripAlert(in);
        }

        @Override
        public TripAlert[] newArray(int size) {
            return new TripAlert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weekday);
        dest.writeInt(direction);
        dest.writeParcelable(fromTime, flags);
        dest.writeParcelable(toTime, flags);
    }
}
