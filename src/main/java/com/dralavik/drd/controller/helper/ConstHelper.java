/*
 * Shared constants: map zoom levels, one minute in milliseconds, a cash-out cap, API keys, an
 * asset name, storage file names, preference keys and the supported locale codes. It also has a
 * factory for a fixed EarningRule. The FileName values are meant for DataFileStore, whose
 * file-name parameter carries the FileNameId marker.
 */
package com.dralavik.drd.controller.helper;

import com.dralavik.drd.model.earning.EarningRule;

public class ConstHelper {

    public static final float MAX_ZOOM_LEVEL = 15.56f;
    public static final float MAP_ZOOM_LEVEL = 12.16f;

    /**
     * 60 × 1000 = 60,000 milliseconds.
     */
    public static final long MINUTE_IN_MILLI = 60 * 1000;

    public static final float MAX_CASH_OUT_AMOUNT = 150f;

    public static final String SENDER_ID = "YOUR_SENDER_ID";

    public static final String DIRECTIONS_API_KEY = "YOUR_DIRECTIONS_API_KEY";

    public static final String RULES_PDF_NAME = "reglement_v5_fr.pdf";

    /**
     * An annotation with no elements, used only as a marker, for example on DataFileStore's
     * fileName.
     */
    public @interface FileNameId {
    }

    public @interface SupportedLanguage {
    }

    public static final class LocaleIso {
        /**
         * This value is also the key CurrencyHelper maps to its euro code.
         */
        public static final String FRENCH = "FR";
        public static final String ENGLISH = "EN";
    }

    /**
     * Each value becomes a file name in the app's private storage. Two stores sharing a value
     * would overwrite each other's file. Changing a value makes the data saved under the old name
     * invisible, so loadData returns null.
     */
    public static final class FileName {
        public static final String PROFILE = "AAAAAAAAAAAAAAAAAAAA";
        public static final String CONFIGURATION = "AAAAAAAAAAAAAAAAAAAB";
        public static final String RECENT_ADDRESSES = "AAAAAAAAAAAAAAAAAAAC";
        public static final String RECENT_TRIP_STATE = "AAAAAAAAAAAAAAAAAAAD";
        public static final String LOGIN_FIELDS_ITEMS = "AAAAAAAAAAAAAAAAAAAE";
        public static final String PURCHASED_ITEMS = "AAAAAAAAAAAAAAAAAAAF";
        public static final String SELECTED_REGION = "AAAAAAAAAAAAAAAAAAAG";
        public static final String EARNINGS_RULES = "AAAAAAAAAAAAAAAAAAAH";
        public static final String MONEY_API_RESPONSE = "AAAAAAAAAAAAAAAAAAAJ";
        public static final String COMMUNITY_USERS="AAAAAAAAAAAAAAAAAAAI";
    }

    /**
     * Builds a new EarningRule on every call, with a fixed centre and a radius of 40000, so
     * callers may modify the result freely.
     */
    public static EarningRule createIrebyStaticRule() {
        EarningRule earningRule = new EarningRule();
        earningRule.setLatitude(44.82647368415111);
        earningRule.setLongitude(-0.5562686920166016);
        earningRule.setRadius(40000);
        return earningRule;

    }

    public static final class Preferences {

        public static final String KEY_GCM_TOKEN_SENT_TO_SERVER = "KEY_GCM_TOKEN_SENT_TO_SERVER";
        public static final String KEY_LOG_HOME_TIME = "KEY_LOG_HOME_TIME";
        public static final String KEY_MIX_PANEL_MESSAGE = "KEY_MIX_PANEL_MESSAGE";
        public static final String KEY_DONT_SHOW_ON_BOARDING = "KEY_DONT_SHOW_ON_BOARDING";
        public static final String KEY_EDIT_SOI_INFO_DISPLAY_COUNT = "KEY_EDIT_SOI_INFO_DISPLAY_COUNT";
        public static final String KEY_LAST_TRIP_TIME = "KEY_LAST_TRIP_TIME";
        public static final String KEY_DRIVER_HOME_DEST_INFO_DISPLAY_COUNT = "KEY_DRIVER_HOME_DEST_INFO_DISPLAY_COUNT";
        public static final String KEY_PEDESTRIAN_HOME_DEST_INFO_DISPLAY_COUNT = "KEY_PED_HOME_DEST_INFO_DISPLAY_COUNT";
        public static final String KEY_APPLICATION_MODE = "KEY_APPLICATION_MODE";
        public static final String STORE_USER_DATA = "store1.dat";
        public static final String KEY_OFFLINE_LOTTERY_TICKETS = "KEY_OFFLINE_LOTTERY_TICKETS";
    }
}
