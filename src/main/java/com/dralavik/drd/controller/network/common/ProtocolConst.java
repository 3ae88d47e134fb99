/*
 * Holds the fixed string values this client exchanges with the server. They cover journey
 * direction, request state, account type, gender, travel mode, address icon type and weekday, plus
 * the comma separator that AllGeoPointsForm uses to join its request tokens.
 */
package com.dralavik.drd.controller.network.common;

/**
 * Protocol constants.
 */
@SuppressWarnings("SpellCheckingInspection")
public final class ProtocolConst {
    // Journey type
    public static final String JOURNEY_HOME_TO_WORK = "H_W";
    /**
     * Each journey direction code is two letters joined by an underscore, and the two values
     * mirror each other.
     */
    public static final String JOURNEY_WORK_TO_HOME = "W_H";
    // Request state
    public static final String REQUEST_STATE_REQUESTED = "REQUESTED";
    /**
     * Each request-state value is the same upper-case word as the suffix of its constant name, so
     * the names can be read as the values sent on the wire.
     */
    public static final String REQUEST_STATE_ACCEPTED = "ACCEPTED";
    public static final String REQUEST_STATE_REJECTED = "REJECTED";
    public static final String REQUEST_STATE_CANCELED_AFTER_ACCEPTED = "CANCELED_AFTER_ACCEPTED";
    public static final String REQUEST_STATE_CANCELED = "CANCELED";
    public static final String REQUEST_STATE_ARRIVED = "ARRIVED";
    public static final String REQUEST_STATE_BOARDED = "BOARDED";
    // Account type
    public static final String ACCOUNT_TYPE_EXTERNAL = "EXTRANAL";
    public static final String ACCOUNT_TYPE_LOCAL = "LOCAL";
    // Gender
    public static final String GENDER_FEMALE = "FEMALE";
    public static final String GENDER_MALE = "MALE";
    // Comma
    public static final String COMMA = ",";
    // Mode
    public static final String MODE_PEDESTRIAN = "PEDESTRIAN";
    public static final String MODE_DRIVER = "DRIVER";
    // Address Type
    public static final String ADDRESS_TYPE_WORK = "FAV_ICO_WORK";
    /**
     * Address types are given as icon identifiers, not as the bare words WORK or HOME.
     */
    public static final String ADDRESS_TYPE_HOME = "FAV_ICO_HOME";
    // DAY
    public static final String DAY_SUNDAY = "SUNDAY";
    /**
     * Weekday values are upper-case English day names running from Sunday to Saturday, the same
     * spelling as the names of the java.time.DayOfWeek constants.
     */
    public static final String DAY_MONDAY = "MONDAY";
    public static final String DAY_TUESDAY = "TUESDAY";
    public static final String DAY_WEDNESDAY = "WEDNESDAY";
    public static final String DAY_THURSDAY = "THURSDAY";
    public static final String DAY_FRIDAY = "FRIDAY";
    public static final String DAY_SATURDAY = "SATURDAY";
}
