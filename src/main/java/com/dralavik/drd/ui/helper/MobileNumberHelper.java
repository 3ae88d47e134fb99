/*
 * Keeps a fixed table from country display name to dialling prefix, and wraps libphonenumber for
 * parsing, validating and formatting mobile numbers. UI code lists the sorted names and finds a
 * name's position and prefix. That prefix, with the user's digits, goes to
 * `formatMobileNumberE164` or `isValidMobileNumber`. Both methods reduce the prefix to its digits
 * to pick a region for parsing. `extractLocalNumber` and `extractCountryCode` work the other way,
 * splitting an international number. Every libphonenumber failure is caught; each method then
 * returns false, its input, or a plain concatenation.
 */
package com.dralavik.drd.ui.helper;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileNumberHelper {
    /**
     * Both names match keys in `country2phone`, so they can be passed to `getCountryCode` or
     * `getCountryPosition`.
     */
    public final static String COUNTRY_NAME_CANADA = "Canada";
    public final static String COUNTRY_NAME_FRANCE = "France";

    /**
     * Filled once in the static initializer. Several names share a prefix: "Canada" and "United
     * States" both give "+1", and "Kazakhstan" and "Russia" both give "+7". A prefix therefore
     * does not lead back to a single country.
     */
    private static Map<String, String> country2phone;

    public static List<String> getCountryList() {
        List<String> list = new ArrayList<>();
        // The keys come from a `HashMap` in no fixed order, and the sort gives a stable
        // alphabetical list whatever order they were inserted in.
        for (Map.Entry<String, String> entry : country2phone.entrySet()) {
            list.add(entry.getKey());
        }
        Collections.sort(list);

        return list;
    }

    /**
     * Returns 0 when the name is not found, the same value as a match on the first entry.
     */
    public static int getCountryPosition(List<String> list, String country) {
        int position = 0;
        // The loop bound is the map's size, not the list's, so the list must hold at least as many
        // entries as the map, as the result of `getCountryList` does.
        int length = country2phone.size();
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(list.get(i), country)) {
                position = i;
                break;
            }
        }

        return position;
    }

    @Nullable
    public static String getCountryCode(String country) {
        // Returns null for a name not in the table. Some values carry a hyphenated suffix, for
        // example "+1-268" or "+374-97".
        return country2phone.get(country);
    }

    public static String formatMobileNumberE164(String countryCode, String phone) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Every non-digit is stripped before parsing: "+33" gives 33, and "+1-268" gives 1268.
            // An empty or null prefix throws here and falls into the catch.
            int code = Integer.valueOf(countryCode.replaceAll("\\D+", ""));
            // The calling code is mapped to a region so that a national number such as
            // "0612345678" with prefix "+33" parses as French, giving "+33612345678" in E.164.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone,
                    phoneUtil.getRegionCodeForCountryCode(code));
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Throwable t) {
            // in case we couldn't make a libphonenumber analysis
            // remove the leading 0 if existing
            return countryCode +
                    (phone.startsWith("0") ? phone.substring(1) : phone);
        }
    }

    public static boolean isValidMobileNumber(@Nullable String countryCode, @Nullable String phone) {
        // Null input is rejected up front; any parsing or conversion failure below also yields
        // false instead of throwing.
        if (countryCode == null || phone == null) {
            return false;
        }

        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            int code = Integer.valueOf(countryCode.replaceAll("\\D+", ""));
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone,
                    phoneUtil.getRegionCodeForCountryCode(code));
            // Asks libphonenumber whether the parsed number is valid for its region; the check is
            // not limited to mobile numbers.
            return phoneUtil.isValidNumber(phoneNumber);
        } catch (Throwable t) {
            return false;
        }
    }

    public static String extractLocalNumber(String phone) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // With a null region, libphonenumber parses only numbers written in international form
            // with a leading "+". Any other input throws, and the input is then returned
            // unchanged.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, null);
            // For "+33612345678" this gives the national form "06 12 34 56 78".
            return phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (Throwable t) {
            return phone;
        }
    }

    public static String extractCountryCode(String phone) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, null);
            // For "+33612345678" this gives "+33". If parsing fails, the whole input number is
            // returned, not a prefix.
            return "+" + phoneNumber.getCountryCode();
        } catch (Throwable t) {
            return phone;
        }
    }

    public static Map<String, String> getAll() {
        // Returns the backing map itself, so changes a caller makes affect every lookup in this
        // class.
        return country2phone;
    }

    private MobileNumberHelper() {
        // do nothing
    }

    static {
        // A `HashMap`, so key order is unspecified and every ordered use goes through
        // `getCountryList`. Keys are display names and must match the strings that callers pass to
        // `getCountryCode`.
        country2phone = new HashMap<>();
        country2phone.put("Afghanistan", "+93");
        country2phone.put("Albania", "+355");
        country2phone.put("Algeria", "+213");
        country2phone.put("Andorra", "+376");
        country2phone.put("Angola", "+244");
        country2phone.put("Antigua and Barbuda", "+1-268");
        country2phone.put("Argentina", "+54");
        country2phone.put("Armenia", "+374");
        country2phone.put("Australia", "+61");
        country2phone.put("Austria", "+43");
        country2phone.put("Azerbaijan", "+994");
        country2phone.put("Bahamas, The", "+1-242");
        country2phone.put("Bahrain", "+973");
        country2phone.put("Bangladesh", "+880");
        country2phone.put("Barbados", "+1-246");
        country2phone.put("Belarus", "+375");
        country2phone.put("Belgium", "+32");
        country2phone.put("Belize", "+501");
        country2phone.put("Benin", "+229");
        country2phone.put("Bhutan", "+975");
        country2phone.put("Bolivia", "+591");
        country2phone.put("Bosnia and Herzegovina", "+387");
        country2phone.put("Botswana", "+267");
        country2phone.put("Brazil", "+55");
        country2phone.put("Brunei", "+673");
        country2phone.put("Bulgaria", "+359");
        country2phone.put("Burkina Faso", "+226");
        country2phone.put("Burundi", "+257");
        country2phone.put("Cambodia", "+855");
        country2phone.put("Cameroon", "+237");
        country2phone.put("Canada", "+1");
        country2phone.put("Cape Verde", "+238");
        country2phone.put("Central African Republic", "+236");
        country2phone.put("Chad", "+235");
        country2phone.put("Chile", "+56");
        country2phone.put("China", "+86");
        country2phone.put("Colombia", "+57");
        country2phone.put("Comoros", "+269");
        country2phone.put("Congo", "+243");
        country2phone.put("Costa Rica", "+506");
        country2phone.put("Ivory Coast", "+225");
        country2phone.put("Croatia", "+385");
        country2phone.put("Cuba", "+53");
        country2phone.put("Cyprus", "+357");
        country2phone.put("Czech Republic", "+420");
        country2phone.put("Denmark", "+45");
        country2phone.put("Djibouti", "+253");
        country2phone.put("Dominica", "+1-767");
        country2phone.put("Ecuador", "+593");
        country2phone.put("Egypt", "+20");
        country2phone.put("El Salvador", "+503");
        country2phone.put("Equatorial Guinea", "+240");
        country2phone.put("Eritrea", "+291");
        country2phone.put("Estonia", "+372");
        country2phone.put("Ethiopia", "+251");
        country2phone.put("Fiji", "+679");
        country2phone.put("Finland", "+358");
        country2phone.put("France", "+33");
        country2phone.put("Gabon", "+241");
        country2phone.put("Gambia", "+220");
        country2phone.put("Georgia", "+995");
        country2phone.put("Germany", "+49");
        country2phone.put("Ghana", "+233");
        country2phone.put("Greece", "+30");
        country2phone.put("Grenada", "+1-473");
        country2phone.put("Guatemala", "+502");
        country2phone.put("Guinea", "+224");
        country2phone.put("Guinea-Bissau", "+245");
        country2phone.put("Guyana", "+592");
        country2phone.put("Haiti", "+509");
        country2phone.put("Honduras", "+504");
        country2phone.put("Hungary", "+36");
        country2phone.put("Iceland", "+354");
        country2phone.put("India", "+91");
        country2phone.put("Indonesia", "+62");
        country2phone.put("Iran", "+98");
        country2phone.put("Iraq", "+964");
        country2phone.put("Ireland", "+353");
        country2phone.put("Israel", "+972");
        country2phone.put("Italy", "+39");
        country2phone.put("Jamaica", "+1-876");
        country2phone.put("Japan", "+81");
        country2phone.put("Jordan", "+962");
        country2phone.put("Kazakhstan", "+7");
        country2phone.put("Kenya", "+254");
        country2phone.put("Kiribati", "+686");
        country2phone.put("North Korea", "+850");
        country2phone.put("South Korea", "+82");
        country2phone.put("Kuwait", "+965");
        country2phone.put("Kyrgyzstan", "+996");
        country2phone.put("Laos", "+856");
        country2phone.put("Latvia", "+371");
        country2phone.put("Lebanon", "+961");
        country2phone.put("Lesotho", "+266");
        country2phone.put("Liberia", "+231");
        country2phone.put("Libya", "+218");
        country2phone.put("Liechtenstein", "+423");
        country2phone.put("Lithuania", "+370");
        country2phone.put("Luxembourg", "+352");
        country2phone.put("Macedonia", "+389");
        country2phone.put("Madagascar", "+261");
        country2phone.put("Malawi", "+265");
        country2phone.put("Malaysia", "+60");
        country2phone.put("Maldives", "+960");
        country2phone.put("Mali", "+223");
        country2phone.put("Malta", "+356");
        country2phone.put("Marshall Islands", "+692");
        country2phone.put("Mauritania", "+222");
        country2phone.put("Mauritius", "+230");
        country2phone.put("Mexico", "+52");
        country2phone.put("Micronesia", "+691");
        country2phone.put("Moldova", "+373");
        country2phone.put("Monaco", "+377");
        country2phone.put("Mongolia", "+976");
        country2phone.put("Montenegro", "+382");
        country2phone.put("Morocco", "+212");
        country2phone.put("Mozambique", "+258");
        country2phone.put("Myanmar", "+95");
        country2phone.put("Namibia", "+264");
        country2phone.put("Nauru", "+674");
        country2phone.put("Nepal", "+977");
        country2phone.put("Netherlands", "+31");
        country2phone.put("New Zealand", "+64");
        country2phone.put("Nicaragua", "+505");
        country2phone.put("Niger", "+227");
        country2phone.put("Nigeria", "+234");
        country2phone.put("Norway", "+47");
        country2phone.put("Oman", "+968");
        country2phone.put("Pakistan", "+92");
        country2phone.put("Palau", "+680");
        country2phone.put("Panama", "+507");
        country2phone.put("Papua New Guinea", "+675");
        country2phone.put("Paraguay", "+595");
        country2phone.put("Peru", "+51");
        country2phone.put("Philippines", "+63");
        country2phone.put("Poland", "+48");
        country2phone.put("Portugal", "+351");
        country2phone.put("Qatar", "+974");
        country2phone.put("Romania", "+40");
        country2phone.put("Russia", "+7");
        country2phone.put("Rwanda", "+250");
        country2phone.put("Samoa", "+685");
        country2phone.put("San Marino", "+378");
        country2phone.put("Sao Tome and Principe", "+239");
        country2phone.put("Saudi Arabia", "+966");
        country2phone.put("Senegal", "+221");
        country2phone.put("Serbia", "+381");
        country2phone.put("Seychelles", "+248");
        country2phone.put("Sierra Leone", "+232");
        country2phone.put("Singapore", "+65");
        country2phone.put("Slovakia", "+421");
        country2phone.put("Slovenia", "+386");
        country2phone.put("Solomon Islands", "+677");
        country2phone.put("Somalia", "+252");
        country2phone.put("South Africa", "+27");
        country2phone.put("Spain", "+34");
        country2phone.put("Sri Lanka", "+94");
        country2phone.put("Sudan", "+249");
        country2phone.put("Suriname", "+597");
        country2phone.put("Swaziland", "+268");
        country2phone.put("Sweden", "+46");
        country2phone.put("Switzerland", "+41");
        country2phone.put("Syria", "+963");
        country2phone.put("Tajikistan", "+992");
        country2phone.put("Tanzania", "+255");
        country2phone.put("Thailand", "+66");
        country2phone.put("Timor-Leste", "+670");
        country2phone.put("Togo", "+228");
        country2phone.put("Tonga", "+676");
        country2phone.put("Trinidad and Tobago", "+1-868");
        country2phone.put("Tunisia", "+216");
        country2phone.put("Turkey", "+90");
        country2phone.put("Turkmenistan", "+993");
        country2phone.put("Tuvalu", "+688");
        country2phone.put("Uganda", "+256");
        country2phone.put("Ukraine", "+380");
        country2phone.put("United Arab Emirates", "+971");
        country2phone.put("United Kingdom", "+44");
        country2phone.put("United States", "+1");
        country2phone.put("Uruguay", "+598");
        country2phone.put("Uzbekistan", "+998");
        country2phone.put("Vanuatu", "+678");
        country2phone.put("Vatican City", "+379");
        country2phone.put("Venezuela", "+58");
        country2phone.put("Vietnam", "+84");
        country2phone.put("Yemen", "+967");
        country2phone.put("Zambia", "+260");
        country2phone.put("Zimbabwe", "+263");
        // These last entries are out of alphabetical order, which does not matter because
        // `getCountryList` sorts the keys.
        country2phone.put("Abkhazia", "+840");
        country2phone.put("Taiwan", "+886");
        country2phone.put("Nagorno-Karabakh", "+374-97");
        country2phone.put("Northern Cyprus", "+90-392");
    }
}
