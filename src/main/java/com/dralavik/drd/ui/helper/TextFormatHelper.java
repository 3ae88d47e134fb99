/*
 * Static helpers that turn model values into display strings: shortened names, ratings, dates and
 * times, compact credit counts, rounded distances, addresses, lists of intersection points, bus
 * award times, line titles and a currency symbol. Most methods stand alone. The address helpers
 * chain: the Trip and SOI-list formatters fall back to formatAddress(Address), and
 * formatPostalAddress supplies the shared "zip city" form. Date patterns are constants, and each
 * call builds its own SimpleDateFormat.
 */
package com.dralavik.drd.ui.helper;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.SOI;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.BusLineAward;
import com.dralavik.drd.model.earning.BusWayPoint;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TextFormatHelper {
	private static final String DATE_FORMAT_SUBSCRIPTION_END = "dd MMM yyyy";
	private static final String DATE_FORMAT_LOTTERY_MONTH_YEAR = "MMMM yyyy";
	private static final String DATE_FORMAT_TEXT_TIME = "HH'H'mm";
	private static final String FORMAT_RATING = "%.1f";

	/**
	 * Shortens to first name plus last initial, e.g. "jean" and "dupont" give "jean D."; when
	 * either part is empty the other is returned whole, so two empty parts return firstName as
	 * given.
	 */
	private static CharSequence formatName(String firstName, String lastName) {
		if (TextUtils.isEmpty(lastName)) {
			return firstName;
		}
		if (TextUtils.isEmpty(firstName)) {
			return lastName;
		}
		return firstName + " " + lastName.toUpperCase().charAt(0) + ".";
	}

	public static CharSequence formatUserDisplayName(User user) {
		return formatName(user.getFirstName(), user.getLastName());
	}

	public static CharSequence formatUserDisplayName(SurroundingUser user) {
		return formatName(user.getFirstName(), user.getLastName());
	}

	public static CharSequence formatUserDisplayName(Profile profile) {
		return formatName(profile.getFirstName(), profile.getLastName());
	}

	public static String formatRating(float rating) {
		// Negative ratings are clamped to zero, so -1 shows as 0.0; the default locale decides the
		// decimal separator, e.g. a comma in French.
		float validatedRating = rating < 0 ? 0 : rating;
		return String.format(Locale.getDefault(), FORMAT_RATING, validatedRating);
	}

	public static String formatSubscriptionEndDate(Date endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_SUBSCRIPTION_END, Locale.getDefault());
		return sdf.format(endDate);
	}

	public static String formatCurrentLottery() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_LOTTERY_MONTH_YEAR, Locale.getDefault());
		return sdf.format(new Date());
	}

	public static String formatHopizCredit(int quotient) {
		// Integer division truncates rather than rounds: 999 stays "999", 1500 becomes "1K" and
		// 2500000 becomes "2M".
		if (quotient < 1000) {
			return quotient + "";
		} else if (quotient < 1000000) {
			return quotient / 1000 + "K";
		} else {
			return quotient / 1000000 + "M";
		}
	}

	public static String formatDistanceInMeters(double distance) {
		int result;
		// Rounds to the nearest ten with fives going up: 123 gives 120 since 3 < 5, while 127
		// takes the else branch where (127 + 5) / 10 truncates to 13, giving 130.
		if (distance % 10 < 5) {
			result = (int) (distance / 10) * 10;
		} else {
			result = (int) ((distance + 5) / 10) * 10;
		}
		return result + "";
	}

	public static String formatAddress(Address address) {
		// Both zip code and city must be non-null to use the postal form; otherwise the free-text
		// address is returned.
		if (address.getZipCode() != null && address.getCity() != null) {
			return formatPostalAddress(address.getZipCode(), address.getCity());
		} else {
			return address.getAddress();
		}
	}

	private static String formatPostalAddress(String zipCode, String city) {
		return zipCode + " " + city;
	}

	/**
	 * Formats trip's destination address as a postal code + city, i.e.: "75017 Paris"
	 */
	public static String formatAddress(Trip trip) {
		String address;
		// A trip without postal parts falls back to formatting its destination Address, which may
		// itself end in the free-text address.
		if (trip.hasPostalAddress()) {
			address = formatPostalAddress(trip.getEndZipCode(), trip.getEndCity());
		} else {
			address = formatAddress(trip.getDestination());
		}
		return address;
	}

	public static void formatToBold(TextView textView) {
		// The current text is wrapped in bold tags and parsed as HTML, so any markup-like
		// characters already in the text are parsed as well.
		textView.setText(Html.fromHtml("<b>" + textView.getText() + "</b>"));
	}

	public static String formatTimeInHoursMinutes(PedestrianDestination pedestrianDestination) {
		// No locale is passed, so the default one applies; the quoted H is literal, giving e.g.
		// "14H05".
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_TEXT_TIME);
		// The calendar is built from the creation time with getActiveAfter passed as a
		// Calendar.MINUTE amount.
		Calendar calendar = Utils.createCalendarWithDelay(pedestrianDestination.getCreationTime(),
		                                                  Calendar.MINUTE,
		                                                  pedestrianDestination.getActiveAfter());

		return sdf.format(calendar.getTime());
	}

	public static String formatTimeInHoursMinutes(TripRequest tripRequest) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_TEXT_TIME);
		return sdf.format(tripRequest.getCreatedOn());
	}

	public static String formatSoiPointsToDirection(Context context, User user, int direction, boolean isShortForm) {
		return formatSoiPointsToDirection(context, user, direction, isShortForm, R.string.your_home, R.string.your_work);
	}

	public static String formatSoiPointsToDirection(Context context,
	                                                User user,
	                                                int direction,
	                                                boolean isShortForm,
	                                                @StringRes int homeLabel,
	                                                @StringRes int workLabel) {
		// An empty intersection list yields null rather than an empty string, so callers must
		// handle null.
		List<Address> soiAddresses = user.getIntersectionPointsToDirection(direction);
		StringBuilder formattedList = new StringBuilder();
		if (soiAddresses.isEmpty()) {
			return null;
		}

		for (int i = 0; i < soiAddresses.size(); i++) {
			Address soiAddress = soiAddresses.get(i);
			// Each point is matched against the user's favourites: unmatched points print their
			// raw address, home and work print the given labels unless isShortForm is set, and any
			// other favourite prints via formatAddress.
			Address address = user.getFavAddress(soiAddress);
			if (address == null) {
				formattedList.append(soiAddress.getAddress());
			} else if (!isShortForm && address.equals(user.getHomeAddress())) {
				formattedList.append(context.getString(homeLabel));
			} else if (!isShortForm && address.equals(user.getWorkAddress())) {
				formattedList.append(context.getString(workLabel));
			} else {
				formattedList.append(formatAddress(address));
			}

			// Separators go between items only, so three points give "A, B, C".
			if (i < soiAddresses.size() - 1) {
				formattedList.append(", ");
			}
		}

		return formattedList.toString();
	}

	public static String formatCommunityMemberSoiPointsToDirection(Context context, User user, int direction) {
		List<Address> soiAddresses = user.getIntersectionPointsToDirection(direction);
		if (soiAddresses.isEmpty()) {
			return null;
		}

		// check if a soi address is a fav address then move it to the end
		for (int i = 0; i < soiAddresses.size() - 1; i++) {
			Address soiAddress = soiAddresses.get(i);
			Address address = user.getFavAddress(soiAddress);

			if (address != null) {
				// remove(int) with index i shifts the later items left before the point is
				// appended at the end.
				soiAddresses.remove(i);
				soiAddresses.add(soiAddress);
				break;
			}
		}

		// Forces the long form and swaps in community-member wording for the home and work labels.
		return formatSoiPointsToDirection(
				context,
				user,
				direction,
				false,
				R.string.network_memeber_home_lc,
				R.string.network_memeber_work_lc);
	}

	public static String formatSoiPointsToString(Trip trip, Profile profile, Context context) {
		List<SOI> soiAddresses = trip.getIntersectionSois();
		// No intersection points means the drop-anywhere message is returned on its own.
		if (soiAddresses.size() == 0) {
			return context.getString(R.string.can_drop_anywhere);
		}
		StringBuilder formattedList = new StringBuilder();
		if (soiAddresses.isEmpty()) {
			return null;
		}
		// Home and work are inserted at the front while unmatched points are appended, so home or
		// work lead the list; favourites that are neither add nothing.
		for (int i = 0; i < soiAddresses.size(); i++) {
			SOI soi = soiAddresses.get(i);
			Address address = UserManager.getFavAddress(soi.getSoiAddress(), profile);
			if (address == null) {
				formattedList.append(soi.getSoiName() + ", ");
			} else if (address.equals(profile.getHomeAddress())) {
				formattedList.insert(0, context.getString(R.string.your_home) + ", ");
			} else if (address.equals(profile.getWorkAddress())) {
				formattedList.insert(0, context.getString(R.string.your_work) + ", ");
			}
		}

		// Every entry ends with ", ", so the last two characters are dropped before the prefix is
		// added, e.g. "Home, Gare, " becomes "Home, Gare".
		formattedList.delete(formattedList.length() - 2, formattedList.length());
		String stringList = formattedList.toString();

		return context.getString(R.string.can_drop_you) + " " + stringList;
	}

	private static String twoDigitsNum(int num) {
		// Left-pads single digits with a zero, e.g. 5 gives "05".
		return ((num < 10) ? "0" : "") + num;
	}

	public static String formatAwardTime(Context context, BusLineAward.AwardTime awardTime) {
		if (awardTime == null) {
			// A null award time is shown as midnight in the AM form.
			return "00:00" + context.getString(R.string.am);
		}
		// Maps 24-hour to 12-hour time: hour 0 gives (0 + 11) % 12 + 1 = 12 AM, hour 12 gives 12
		// PM and hour 13 gives 1 PM.
		int amHour = (awardTime.getHour() + 11) % 12 + 1;
		String time =
				twoDigitsNum(amHour) + ":" + twoDigitsNum(awardTime.getMinute())
						+ (awardTime.getHour() < 12 ? context.getString(R.string.am) : context.getString(R.string.pm));
		return time;
	}

	public static String formatLineTitle(Context context, BusLine line) {
		// The title takes the first and last waypoint names; a single waypoint supplies both, and
		// an empty list makes get(0) throw.
		return context.getString(R.string.line_details_title, ((BusWayPoint) line.getWayPoints().get(0)).getName(), ListUtils.lastElementOf(line.getWayPoints()).getName());
	}

	public static String toCurrencySymbol(String currencyCode) {
		// Only a code matching "CA" under Utils.equals maps to the dollar sign; every other code
		// yields the euro sign.
		return Utils.equals(currencyCode, "CA", false) ? "$" : "\u20AC";
	}
}
