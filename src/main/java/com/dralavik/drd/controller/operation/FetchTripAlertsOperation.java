/*
 * Turns the server's trip alerts into two notification settings, one for home-to-work trips and
 * one for work-to-home trips. doMain routes each alert by direction, collecting its weekday and
 * copying its time window. validateResponse then fills any window end that is still missing from
 * the defaults for that direction, before both settings go into the response.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NotificationsConfig;
import com.dralavik.drd.model.TripAlert;

import java.util.List;

public class FetchTripAlertsOperation extends OuiBaseOperation<FetchTripAlertsOperation.OperationResponse> {

    public FetchTripAlertsOperation(Object tag, Context context) {
        super(tag, context, OperationResponse.class);
    }

    @Override
    public OperationResponse doMain(OperationResponse operationResponse) throws Throwable {
        ApiManager apiManager = ApiManager.getInstance();
        List<TripAlert> tripAlerts = apiManager.fetchTripAlerts();

        NotificationsConfig workHomeConfig = new NotificationsConfig();
        NotificationsConfig homeWorkConfig = new NotificationsConfig();
        for (TripAlert tripAlert : tripAlerts) {
            NotificationsConfig config;
            // Only JOURNEY_HOME_TO_WORK goes to homeWorkConfig; any other direction value lands in
            // workHomeConfig.
            if (tripAlert.getDirection() == Journey.JOURNEY_HOME_TO_WORK) {
                config = homeWorkConfig;
            } else {
                config = workHomeConfig;
            }
            config.addWeekDay(tripAlert.getWeekday());
            // Weekdays build up across alerts, but the times are overwritten. A Monday alert
            // followed by a Tuesday alert with a different window leaves both days in the config,
            // with only the Tuesday alert's window.
            config.setFromTime(tripAlert.getFromTime());
            config.setToTime(tripAlert.getToTime());
        }

        validateResponse(homeWorkConfig, workHomeConfig);

        operationResponse.homeWorkConfig = homeWorkConfig;
        operationResponse.workHomeConfig = workHomeConfig;

        return operationResponse;
    }

    /**
     * With no alerts at all, or none for one direction, both times of that config are null and are
     * taken from NotificationsConfig.createDefault for the matching direction. Times that are
     * already set are left as they are.
     */
    private void validateResponse(NotificationsConfig homeWorkConfig, NotificationsConfig workHomeConfig) {
        NotificationsConfig defaultWorkHomeConfig = NotificationsConfig.createDefault(Journey.JOURNEY_WORK_TO_HOME);
        NotificationsConfig defaultHomeWorkConfig = NotificationsConfig.createDefault(Journey.JOURNEY_HOME_TO_WORK);
        if (homeWorkConfig.getFromTime() == null) {
            homeWorkConfig.setFromTime(defaultHomeWorkConfig.getFromTime());
        }
        if (homeWorkConfig.getToTime() == null) {
            homeWorkConfig.setToTime(defaultHomeWorkConfig.getToTime());
        }
        if (workHomeConfig.getFromTime() == null) {
            workHomeConfig.setFromTime(defaultWorkHomeConfig.getFromTime());
        }
        if (workHomeConfig.getToTime() == null) {
            workHomeConfig.setToTime(defaultWorkHomeConfig.getToTime());
        }
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<FetchTripAlertsOperation> {
        NotificationsConfig workHomeConfig;
        NotificationsConfig homeWorkConfig;

        public NotificationsConfig getWorkHomeConfig() {
            return workHomeConfig;
        }

        public NotificationsConfig getHomeWorkConfig() {
            return homeWorkConfig;
        }
    }
}
