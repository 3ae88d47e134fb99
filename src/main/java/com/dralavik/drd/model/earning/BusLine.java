/*
 * Holds one bus line with its award schedule and ordered waypoints, and picks which award applies
 * now or on a given weekday. Both award lookups scan awards in list order and return the first
 * match, sharing isWeekDayIncluded for the weekday filter. The class moves between Android
 * components as a Parcelable, writing and reading its fields in one fixed order.
 */
package com.dralavik.drd.model.earning;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralavik.drd.utils.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class BusLine implements Parcelable {

  String id;
  String name;
  String groupId;
  String desc;
  long minWaypointNum;
  ArrayList<BusLineAward> awards;
  List<BusWayPoint> wayPoints;

  /**
   * Needs a non-null awards list. An award matches only when now lies strictly between today's
   * start and end times, so the exact start instant does not match, and today's weekday must pass
   * the award's filter; for example, 14:30 on a Monday matches a 14:00 to 16:00 award that lists
   * MONDAY.
   */
  public BusLineAward getCurrentAward() {
    Calendar calendar = Calendar.getInstance();
    for (BusLineAward award : awards) {
      Calendar startTime = generateCalendar(award.startTime);
      Calendar endTime = generateCalendar(award.endTime);
      if (calendar.getTimeInMillis() > startTime.getTimeInMillis()
          && calendar.getTimeInMillis() < endTime.getTimeInMillis()
          && isWeekDayIncluded(calendar.get(Calendar.DAY_OF_WEEK), award.weekdays)) {
        return award;
      }
    }
    return null;
  }

  private boolean isWeekDayIncluded(int dayOfWeek, String[] weekdays) {
    // No weekday restriction means every day is included
    if (weekdays == null) {
      return true;
    }
    Map<Integer, String> weekdaysMap = createWeekDaysMap();
    // Calendar.WEDNESDAY (4) maps to "WEDNESDAY", so an award's weekday names must be those
    // uppercase English strings.
    return ListUtils.contains(weekdays, weekdaysMap.get(dayOfWeek));
  }

  /**
   * Unlike getCurrentAward, this ignores the time window and returns the first award whose
   * weekdays admit the given Calendar day constant, or null if none do.
   */
  public BusLineAward findAvailableReward(int dayOfWeek) {
    for (BusLineAward award : awards) {
      if (isWeekDayIncluded(dayOfWeek, award.weekdays)) {
        return award;
      }
    }
    return null;
  }

  private HashMap<Integer, String> createWeekDaysMap() {
    HashMap<Integer, String> weekDaysMap = new HashMap<>();
    weekDaysMap.put(Calendar.SUNDAY, "SUNDAY");
    weekDaysMap.put(Calendar.MONDAY, "MONDAY");
    weekDaysMap.put(Calendar.TUESDAY, "TUESDAY");
    weekDaysMap.put(Calendar.WEDNESDAY, "WEDNESDAY");
    weekDaysMap.put(Calendar.THURSDAY, "THURSDAY");
    weekDaysMap.put(Calendar.FRIDAY, "FRIDAY");
    weekDaysMap.put(Calendar.SATURDAY, "SATURDAY");
    return weekDaysMap;
  }

  /**
   * Keeps today's date and the current seconds and milliseconds, and replaces only the hour and
   * minute.
   */
  private Calendar generateCalendar(BusLineAward.AwardTime time) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, time.hour);
    calendar.set(Calendar.MINUTE, time.minute);
    return calendar;
  }

  public int getWayPointsCount() {
    return ListUtils.listSize(wayPoints);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.groupId);
    dest.writeString(this.desc);
    dest.writeLong(this.minWaypointNum);
    dest.writeTypedList(this.awards);
    dest.writeTypedList(this.wayPoints);
  }

  protected BusLine(Parcel in) {
    this.id = in.readString();
    this.name = in.readString();
    this.groupId = in.readString();
    this.desc = in.readString();
    this.minWaypointNum = in.readLong();
    this.awards = in.createTypedArrayList(BusLineAward.CREATOR);
    this.wayPoints = in.createTypedArrayList(BusWayPoint.CREATOR);
  }

  public static final Parcelable.Creator<BusLine> CREATOR = new Parcelable.Creator<BusLine>() {
    @Override
    public BusLine createFromParcel(Parcel source) {
      return new BusLine(source);
    }

    @Override
    public BusLine[] newArray(int size) {
      return new BusLine[size];
    }
  };
}
