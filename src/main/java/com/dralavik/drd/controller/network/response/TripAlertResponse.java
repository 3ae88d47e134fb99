/*
 * Carries a trip alert both ways. The four-argument constructor turns model values (weekday, start
 * and end Time, journey type) into strings for sending. toModel parses those strings back into a
 * TripAlert through the matching ParseUtils mappings. Both directions depend on ParseUtils using
 * the same formats.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NotificationsConfig;
import com.dralavik.drd.model.Time;
import com.dralavik.drd.model.TripAlert;

public class TripAlertResponse implements ResponseModel<TripAlert> {

  @SerializedName("day")
  private String day;

  @SerializedName("fromTime")
  private String fromTime;

  @SerializedName("toTime")
  private String toTime;

  @SerializedName("direction")
  private String direction;

  /**
   * Gson needs a no-argument constructor when it reads this type from a response.
   */
  public TripAlertResponse() {

  }

  public TripAlertResponse(@NotificationsConfig.WeekDay int weekday,
                           Time startTime, Time endTime, @Journey.JourneyType int journeyType) {
    this.day = ParseUtils.mapWeekDay(weekday);
    this.fromTime = ParseUtils.formTime(startTime);
    this.toTime = ParseUtils.formTime(endTime);
    this.direction = ParseUtils.mapJourneyType(journeyType);
  }

  @Override
  public TripAlert toModel() {
    // The TripAlert takes the direction before the two times, unlike the constructor above.
    return new TripAlert(ParseUtils.mapWeekDay(day),
            ParseUtils.mapJourneyType(direction),
            ParseUtils.parseTime(fromTime),
            ParseUtils.parseTime(toTime));
  }
}
