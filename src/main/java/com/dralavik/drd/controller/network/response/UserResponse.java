/*
 * Turns the JSON user record that Gson fills into these fields into a User model through toModel,
 * which copies plain fields and then maps server strings and nested responses onto User setters.
 * Nested objects (car, last location, statistics, group, favorite addresses) are converted by
 * their own toModel calls, and each is skipped when absent, so the User keeps its defaults.
 * Intersection points arrive as text and are parsed here, with parse failures reported to
 * TrackersManager rather than thrown.
 */
package com.dralavik.drd.controller.network.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserResponse implements ResponseModel<User> {

    @SerializedName("id")
    private String id;

    @SerializedName("email")
    private String email;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("gender")
    private String gender;

    /**
     * Filled from "averageRank"; it is a boxed Float so a missing value stays null, and toModel
     * copies it only when it is above zero.
     */
    @SerializedName("averageRank")
    private Float ranking;

    @SerializedName("mobileNo")
    private String mobileNumber;

    @SerializedName("mode")
    private String mode;

    @SerializedName("birthDate")
    private String birthDate;

    @SerializedName("photoChecksum")
    private String photoChecksum;

    @SerializedName("blocked")
    private boolean blocked;

    @SerializedName("userCar")
    private CarResponse carResponse;

    @SerializedName("lastLocation")
    private LatLngResponse lastLocationResponse;

    @SerializedName("favorites")
    private List<AddressDetailsResponse> addresses;

    @SerializedName("directions")
    private List<String> directions;

    @SerializedName("days")
    private List<String> days;

    /**
     * Keyed first by a direction type and then by point name; each value is a comma-separated pair
     * of numbers parsed in toModel.
     */
    @SerializedName("intersections")
    private Map<String, Map<String, String>> intersectionPoints;

    @SerializedName("googlePolylines")
    private ArrayList<String> googlePolylines;

    @SerializedName("userGroup")
    private BusinessGroupResponse userGroup;

    /**
     * When present, this wins over userGroup in toModel.
     */
    @SerializedName("groupMatchesAt")
    private String matchedGroup;

    @SerializedName("weelStatistics")
    private UserStatisticsResponse stateResponse;

    @Override
    public User toModel() {
        User user = new User();
        user.setId(id);
        user.setEmail(email);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setMobileNumber(mobileNumber);
        user.setBlocked(blocked);
        user.setTripsPolylines(googlePolylines);
        // A null, zero or negative ranking leaves the User's rating untouched.
        if (ranking != null && ranking > 0) {
            user.setRating(ranking);
        }

        // 1 = male, 2 = female
        if (TextUtils.equals("MALE", gender)) {
            user.setGender(Profile.GENDER_MALE);
        } else {
            user.setGender(Profile.GENDER_FEMALE);
        }

        // 1 = driver, 2 = passenger
        if (TextUtils.equals(mode, "DRIVER")) {
            user.setMode(Profile.MODE_DRIVER);
        } else {
            user.setMode(Profile.MODE_PEDESTRIAN);
        }
        // Only the first four characters are kept as the year, e.g. "1990-05-12" gives "1990";
        // shorter or empty strings leave the birth year unset.
        if (!TextUtils.isEmpty(birthDate) && birthDate.length() >= 4) {
            user.setBirthYear(birthDate.substring(0, 4));
        }
        user.setImage(ParseUtils.formImageUrl(photoChecksum));

        // The flags are only ever set to true here, so a missing entry leaves whatever default
        // User has, and both can be true at once.
        if (directions != null) {
            if (directions.indexOf("H_W") != -1) {
                user.setHomeToWork(true);
            }
            if (directions.indexOf("W_H") != -1) {
                user.setWorkToHome(true);
            }
        }

        if (addresses != null) {
            // Only entries whose iconName is "FAV_ICO_HOME" or "FAV_ICO_WORK" are used; if several
            // share an icon, the last one in the list wins.
            for (AddressDetailsResponse addressDetailsResponse : addresses) {
                if (TextUtils.equals(addressDetailsResponse.iconName, "FAV_ICO_HOME")) {
                    user.setHomeAddress(addressDetailsResponse.toModel());
                } else if (TextUtils.equals(addressDetailsResponse.iconName, "FAV_ICO_WORK")) {
                    user.setWorkAddress(addressDetailsResponse.toModel());
                }
            }
        }

        if (intersectionPoints != null) {
            for (String type : intersectionPoints.keySet()) {
                for (String intersectionPointName : intersectionPoints.get(type).keySet()) {
                    try {
                        // Example: type "H_W" with {"A": "32.1,34.8"} splits into two parts and
                        // adds an Address named "A" with 32.1 and 34.8 to the H_W list; a value
                        // with any other number of parts is skipped silently.
                        String[] coordinate = intersectionPoints.get(type).get(intersectionPointName).split(",");
                        if (coordinate.length == 2) {
                            // Every type other than "H_W" goes to the W_H list.
                            if ("H_W".equals(type)) {
                                user.addHWIntersectionPoint(new Address(null, intersectionPointName,
                                        Double.parseDouble(coordinate[0]), Double.parseDouble(coordinate[1]),
                                        null, null));
                            } else {
                                user.addWHIntersectionPoint(new Address(null, intersectionPointName,
                                        Double.parseDouble(coordinate[0]), Double.parseDouble(coordinate[1]),
                                        null, null));
                            }
                        }
                    } catch (Throwable t) {
                        // A non-numeric part throws NumberFormatException and a null value throws
                        // NullPointerException; both are reported here and the loop moves on to
                        // the next point.
                        TrackersManager.trackHandledException(t);
                    }
                }
            }
        }

        // The "groupMatchesAt" name alone builds the BusinessGroup, with the other arguments null,
        // and the full userGroup is used only when that name is missing.
        if (matchedGroup != null) {
            user.setBusinessGroup(new BusinessGroup(null, matchedGroup, null, null));
        } else if (userGroup != null) {
            user.setBusinessGroup(userGroup.toModel());
        }

        if (lastLocationResponse != null) {
            user.setLastKnownLocation(lastLocationResponse.toModel());
        }

        if (carResponse != null) {
            user.setCar(carResponse.toModel());
        }

        if (stateResponse != null) {
            user.setUserStatistics(stateResponse.toModel());
        }

        return user;
    }
}
