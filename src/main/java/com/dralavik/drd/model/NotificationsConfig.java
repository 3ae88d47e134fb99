/*
 * Holds when notifications apply: a start Time, an end Time, and a list of Calendar weekday
 * constants that addWeekDay keeps free of duplicates in insertion order. createDefault fills in
 * Monday to Friday plus a time pair chosen by journey type. The object travels by Parcel as two
 * nested Time parcelables followed by a counted list of ints.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(prefix = "")
public class NotificationsConfig implements Parcelable {
    /**
     * Lint-checked marker that limits weekday ints to the seven Calendar day constants.
     */
    @IntDef({Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
            Calendar.SATURDAY, Calendar.SUNDAY})
    public @interface WeekDay{}

    private Time fromTime;
    private Time toTime;
    /**
     * Starts empty and non-null. The Lombok-generated setter replaces the list without the
     * duplicate check that addWeekDay performs.
     */
    private List<Integer> weekdays = new ArrayList<>(7);

    public NotificationsConfig() {
    }

    public void addWeekDay(@NotificationsConfig.WeekDay int weekDay){
        if(weekdays.indexOf(weekDay) == -1){
            weekdays.add(weekDay);
        }
    }

    public void removeWeekDay(@NotificationsConfig.WeekDay int weekDay){
        // Boxing selects List.remove(Object). A plain int would call remove(int index), so
        // removing Calendar.MONDAY (2) would delete the third entry instead of Monday. A day that
        // is absent is ignored.
        weekdays.remove(Integer.valueOf(weekDay));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.fromTime, flags);
        dest.writeParcelable(this.toTime, flags);
        // The size is written first so that the reader knows how many ints follow.
        dest.writeInt(this.weekdays.size());
        for (Integer weekday : this.weekdays) {
            dest.writeInt(weekday);
        }
    }

    protected NotificationsConfig(Parcel in) {
        this.fromTime = in.readParcelable(Time.class.getClassLoader());
        this.toTime = in.readParcelable(Time.class.getClassLoader());
        int weekdaysSize = in.readInt();
        // Appends to the list already created by the field initializer, which runs before this
        // constructor body.
        for(int i=0;i<weekdaysSize;i++){
            weekdays.add(in.readInt());
        }
    }

    public static NotificationsConfig createDefault(@Journey.JourneyType int journeyType){
        NotificationsConfig config = new NotificationsConfig();
        config.addWeekDay(Calendar.MONDAY);
        config.addWeekDay(Calendar.TUESDAY);
        config.addWeekDay(Calendar.WEDNESDAY);
        config.addWeekDay(Calendar.THURSDAY);
        config.addWeekDay(Calendar.FRIDAY);
        // journey type 1: morning window, otherwise evening window
        if(journeyType == Journey.JOURNEY_HOME_TO_WORK){
            config.setFromTime(new Time(7, 45));
            config.setToTime(new Time(9, 30));
        }else{
            config.setFromTime(new Time(17, 45));
            config.setToTime(new Time(19, 15));
        }
        return config;
    }

    public static final Parcelable.Creator<NotificationsConfig> CREATOR = new Parcelable.Creator<NotificationsConfig>() {
        @Override
        public NotificationsConfig createFromParcel(Parcel source) {
            return new NotificationsConfig(source);
        }

        @Override
        public NotificationsConfig[] newArray(int size) {
            return new NotificationsConfig[size];
        }
    };
}
