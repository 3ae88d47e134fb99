/*
 * Holds the signed-in user's state in one singleton: the Profile, the community user list and an
 * offline lottery ticket count. initialize creates the instance, and its constructor loads all
 * three from storage once. The profile and the community list are written through
 * PersistenceHelper under fixed keys. The mode (while there is no profile), the offline ticket
 * count and the on-boarding flag live in user preferences instead. Mode and ticket changes fire
 * events after they are stored, and the static helpers forward to the single instance.
 */
package com.dralavik.drd.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dralavik.drd.controller.helper.PersistenceHelper;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.events.LotteryCountChangedEvent;
import com.dralavik.drd.events.ModeChangedEvent;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NavitiaSoi;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.SOI;
import com.dralavik.drd.model.StopOfInterest;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.utils.ListUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserManager extends SingletonManager {
    /**
     * Restricts values tagged with AddressState to the three ADDRESS_ constants that
     * findAddressState returns.
     */
    @IntDef({ADDRESS_DEFAULT, ADDRESS_WORK, ADDRESS_HOME})
    public @interface AddressState {
    }

    /**
     * Mode that getUserMode reports when there is no profile and KEY_APPLICATION_MODE was never
     * stored.
     */
    @Profile.Mode
    private static final int MODE_INITIAL = 2;


    /**
     * ADDRESS_DEFAULT also covers a null address or a null profile, not only an address that
     * matches neither saved one.
     */
    public static final int ADDRESS_DEFAULT = 0;
    public static final int ADDRESS_WORK = 1;
    public static final int ADDRESS_HOME = 2;
    /**
     * Storage key of the saved profile; logout deletes the file with this same name.
     */
    private static final String ANDROID_ID_KEY = "AAAAAAAAAAAAAAAAAAAA";


    /**
     * Device identifier cached by generateLYKEId and shared by every caller for the life of the
     * process.
     */
    private static String DEVICE_ID;

    /**
     * Null means signed out; isAuthenticated, getUserMode and most of the update methods branch on
     * this.
     */
    private Profile profile;
    /**
     * Null when nothing could be loaded or after deleteCommunityUsers; isUserInCommunity then
     * answers false.
     */
    private ArrayList<User> communityUsers;
    /**
     * Mirrors KEY_OFFLINE_LOTTERY_TICKETS in preferences; after construction only
     * updateLotteryCount assigns it.
     */
    private int offlineLotteryTickets;


    public static void initialize(DralaVikApp app) {
        new UserManager(app);
    }

    public static UserManager getInstance() {
        return getInstance(UserManager.class);
    }


    /**
     * A load failure is tracked and leaves that field null; the ticket count falls back to 0 when
     * it was never stored.
     */
    private UserManager(Context context) {
        super(false);
        profile = loadProfile(context);
        communityUsers = loadCommunityUsers(context);
        offlineLotteryTickets = PreferencesManager.getUserPreferences(context).getInt("KEY_OFFLINE_LOTTERY_TICKETS", 0);
    }

    /**
     * A failed write is reported to TrackersManager and not rethrown, so the in-memory profile can
     * then differ from the stored copy.
     */
    private void saveProfile(Context context, Profile profile) {
        try {
            PersistenceHelper.saveObject(context, ANDROID_ID_KEY, profile);
        } catch (IOException e) {
            TrackersManager.trackHandledException(e);
        }
    }

    /**
     * Returns null after tracking a read failure, so callers see the same state as signed out.
     */
    private Profile loadProfile(Context context) {
        try {
            return PersistenceHelper.loadObject(context, ANDROID_ID_KEY, Profile.class);
        } catch (IOException e) {
            TrackersManager.trackHandledException(e);
            return null;
        }
    }

    /**
     * The field is replaced before saving, so lookups use the new list even if the save fails.
     */
    public void updateCommunityUsers(Context context, ArrayList<User> users) {
        communityUsers = users;
        saveCommunityUsers(context, users);
    }

    public boolean isUserInCommunity(SurroundingUser user) {
        if (communityUsers == null) return false;
        return ListUtils.contains(communityUsers, user);
    }

    private static final String COMMUNITY_KEY = "AAAAAAAAAAAAAAAAAAAI";

    private void saveCommunityUsers(Context context, ArrayList<User> users) {
        try {
            PersistenceHelper.saveObject(context, COMMUNITY_KEY, users);
        } catch (IOException e) {
            TrackersManager.trackHandledException(e);
        }
    }

    /**
     * CommunityList is passed as the class to read because ArrayList<User> cannot be written as a
     * class literal.
     */
    private ArrayList<User> loadCommunityUsers(Context context) {
        try {
            return PersistenceHelper.loadObject(context, COMMUNITY_KEY, CommunityList.class);
        } catch (IOException e) {
            TrackersManager.trackHandledException(e);
            return null;
        }
    }

    /**
     * Clears both the memory copy and the stored file, so later isUserInCommunity calls answer
     * false.
     */
    public void deleteCommunityUsers(Context context) {
        communityUsers = null;
        context.deleteFile(COMMUNITY_KEY);
    }


    /**
     * With a profile, the mode is saved in it, the event fires, and only then is the server told;
     * an IOException from updateUserMode reaches the caller after the local change is already
     * saved. Without a profile only preferences change and the server is not contacted.
     */
    private void switchMode(Context context, @Profile.Mode int mode, ApiManager apiManager) throws IOException {
        if (profile != null) {
            profile.setMode(mode);
            saveProfile(context, profile);
            new ModeChangedEvent(mode).fire();
            apiManager.updateUserMode(mode);
        } else {
            PreferencesManager.getUserPreferences(context)
                    .edit()
                    .putInt("KEY_APPLICATION_MODE", mode)
                    .apply();
            new ModeChangedEvent(mode).fire();
        }
    }

    /**
     * The profile's mode takes priority; a mode stored in preferences while signed out is ignored
     * once a profile exists.
     */
    @Profile.Mode
    public int getUserMode(Context context) {
        if (profile != null) {
            return profile.getMode();
        }
        return PreferencesManager.getUserPreferences(context).getInt("KEY_APPLICATION_MODE", MODE_INITIAL);
    }

    public void resetLotteryCount(Context context) {
        updateLotteryCount(context, 0);
    }

    public void increaseOfflineLotteryCount(Context context) {
        // Adds one to the current count, but the daily cap in updateLotteryCount can keep the
        // result from rising.
        updateLotteryCount(context, offlineLotteryTickets + 1);
    }

    public void decreaseLotteryCount(Context context) {
        // From 1 this gives 0 and from 0 it gives -1; both take the clearing branch and end at 0.
        updateLotteryCount(context, offlineLotteryTickets - 1);
    }

    public int getOfflineLotteryTickets() {
        return offlineLotteryTickets;
    }

    /**
     * A positive count is capped so daily plus offline tickets stay within MAX_DAILY_LOTTERY. For
     * example, with a maximum of 5, a daily count of 3 and a request of 4, 3 + 4 > 5, so offline
     * tickets become 2. Zero or less clears the stored key, and the event carries the final value.
     */
    private void updateLotteryCount(Context context, int count) {
        if (count > 0) {
            int maxDailyLottery = ConfigurationManager.getInstance().getInt("MAX_DAILY_LOTTERY");
            if (profile.getDailyLotteryCount() + count > maxDailyLottery) {
                // Cap offline tickets so that daily plus offline tickets never exceed the daily maximum
                offlineLotteryTickets = maxDailyLottery - profile.getDailyLotteryCount();
            } else {
                offlineLotteryTickets = count;
            }
            PreferencesManager.getUserPreferences(context)
                    .edit()
                    .putInt("KEY_OFFLINE_LOTTERY_TICKETS", offlineLotteryTickets)
                    .apply();
        } else {
            offlineLotteryTickets = 0;
            PreferencesManager.getUserPreferences(context)
                    .edit()
                    .remove("KEY_OFFLINE_LOTTERY_TICKETS")
                    .apply();
        }
        new LotteryCountChangedEvent(offlineLotteryTickets).fire();
    }

    /**
     * SOIs are sorted by runtime class into StopOfInterest and NavitiaSoi lists, and any other SOI
     * subtype is dropped. Home-to-work journeys replace the home-work pair, and every other
     * journey type replaces the work-home pair. Returns null when signed out.
     */
    private Profile updateTripSoiCount(Context context, Journey journey, List<SOI> sois) {
        if (profile != null) {
            ArrayList<StopOfInterest> googleSois = new ArrayList<>();
            ArrayList<NavitiaSoi> navitiaSois = new ArrayList<>();
            for (SOI soi : sois) {
                if (soi instanceof StopOfInterest) {
                    googleSois.add((StopOfInterest) soi);
                } else if (soi instanceof NavitiaSoi) {
                    navitiaSois.add((NavitiaSoi) soi);
                }
            }
            if (journey.getType() == Journey.JOURNEY_HOME_TO_WORK) {
                profile.setHomeWorkSois(googleSois);
                profile.setHomeWorkNavitiaSois(navitiaSois);
            } else {
                profile.setWorkHomeSois(googleSois);
                profile.setWorkHomeNavitiaSois(navitiaSois);
            }
            saveProfile(context, profile);
        }
        return profile;
    }


    // Profile management

    public static boolean isAuthenticated() {
        return getInstance().profile != null;
    }

    public static Profile getProfile() {
        return getInstance().profile;
    }

    public static String getCountry() {
        return getInstance().profile == null ? null : getInstance().profile.getCountry();
    }

    public static String getAuthToken() {
        Profile profile = getProfile();
        return profile != null ? profile.getAuthToken() : null;

    }

    public static void onUserAuthenticated(Context context, Profile profile) {
        getInstance().updateProfile(context, profile);
    }

    /**
     * A profile that arrives without a token keeps the current one. Otherwise, or when there is no
     * current profile, ApiManager receives the new token, which can be empty in that second case.
     * The Facebook id is carried over the same way before the new object replaces the old one and
     * is saved.
     */
    public void updateProfile(Context context, Profile profile) {
        if (TextUtils.isEmpty(profile.getAuthToken()) && this.profile != null) {
            profile.setAuthToken(this.profile.getAuthToken());
        } else {
            ApiManager.getInstance().setAuthToken(profile.getAuthToken());
        }

        if (TextUtils.isEmpty(profile.getFbExternalId()) && this.profile != null) {
            profile.setFbExternalId(this.profile.getFbExternalId());
        }

        this.profile = profile;
        saveProfile(context, profile);
    }

    /**
     * Drops the profile and ApiManager's token and deletes the stored files by name. Preferences
     * are untouched, so the mode and offline ticket count survive logout.
     */
    public void logout(Context context) {
        profile = null;
        ApiManager.getInstance().setAuthToken(null);
        context.deleteFile(ANDROID_ID_KEY);
        context.deleteFile("AAAAAAAAAAAAAAAAAAAF");
        context.deleteFile("AAAAAAAAAAAAAAAAAAAC");
        context.deleteFile("AAAAAAAAAAAAAAAAAAAD");
        context.deleteFile("AAAAAAAAAAAAAAAAAAAB");
        context.deleteFile("AAAAAAAAAAAAAAAAAAAH");
        context.deleteFile("AAAAAAAAAAAAAAAAAAAE");
        context.deleteFile("AAAAAAAAAAAAAAAAAAAG");
        context.deleteFile(COMMUNITY_KEY);
    }

    public static boolean isOnBoardingShown(@NonNull Context context) {
        // Reads KEY_DONT_SHOW_ON_BOARDING, which stays false until markOnBoardingShown stores
        // true.
        return PreferencesManager.getUserPreferences(context).getBoolean("KEY_DONT_SHOW_ON_BOARDING", false);
    }

    public static void markOnBoardingShown(@NonNull Context context) {
        PreferencesManager.getUserPreferences(context)
                .edit().putBoolean("KEY_DONT_SHOW_ON_BOARDING", true).apply();
    }

    @SuppressLint("HardwareIds")
    public static String generateLYKEId(Context c) {
        // ANDROID_ID is read only while the cache is null or empty; later calls return the cached
        // value.
        if (TextUtils.isEmpty(DEVICE_ID)) {
            DEVICE_ID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return DEVICE_ID;
    }

    /**
     * Runs switchMode, which calls ApiManager.updateUserMode and passes on its IOException.
     */
    @WorkerThread
    public static void updateUserMode(Context context, @Profile.Mode int mode) throws IOException {
        getInstance().switchMode(context, mode, ApiManager.getInstance());
    }

    /**
     * The list may hold both SOI kinds; updateTripSoiCount splits them by class.
     */
    public static Profile updateSoiCount(Context context, Journey journey, List<SOI> googleSois) {
        return getInstance().updateTripSoiCount(context, journey, googleSois);
    }

    @Profile.Mode
    public static int getMode(Context context) {
        return getInstance().getUserMode(context);
    }

    public static boolean isDriverMode(Context context) {
        return getMode(context) == Profile.MODE_DRIVER;
    }

    /**
     * Home is checked before work, so an address equal to both reports ADDRESS_HOME.
     */
    @AddressState
    public static int findAddressState(Address address, Profile profile) {
        if (address == null || profile == null) {
            return ADDRESS_DEFAULT;
        }
        if (address.equals(profile.getHomeAddress())) {
            return ADDRESS_HOME;
        }
        if (address.equals(profile.getWorkAddress())) {
            return ADDRESS_WORK;
        }
        return ADDRESS_DEFAULT;
    }

    /**
     * Returns the profile's own stored Address that equals the given one, or null when there is no
     * match or either argument is null.
     */
    public static Address getFavAddress(Address address, Profile profile) {
        final int state = findAddressState(address, profile);
        if (state == ADDRESS_HOME) {
            return profile.getHomeAddress();
        } else if (state == ADDRESS_WORK) {
            return profile.getWorkAddress();
        }
        return null;
    }

    /**
     * Totals grow by the given amounts, while the daily counts are replaced. For example, a
     * lottery total of 10 with lotteryCount 2 becomes 12, and lotteryDailyCount 3 is stored as is.
     * Nothing changes when signed out.
     */
    public void updateLotteriesAndHopiz(Context context, int lotteryDailyCount, int lotteryCount,
                                        int hopizDailyCount, int hopizCount) {
        if (profile != null) {
            profile.setLotteryCount(profile.getLotteryCount() + lotteryCount);
            profile.setDailyLotteryCount(lotteryDailyCount);

            profile.setHopizCount(profile.getHopizCount() + hopizCount);
            profile.setDailyHopizCount(hopizDailyCount);

            saveProfile(context, profile);
        }
    }

    public void updateHopiz(Context context, int hopizCount) {
        if (profile != null) {
            profile.setHopizCount(profile.getHopizCount() + hopizCount);
            saveProfile(context, profile);
        }
    }

    public void decreaseMonthlyHopsCount(Context context) {
        if (profile == null) return;
        profile.setMonthlyHopsCount(profile.getMonthlyHopsCount() - 1);
        saveProfile(context, profile);
    }

    /**
     * Any address type other than ADDRESS_TYPE_HOME sets the work address.
     */
    public void updateAddress(Context context, @Address.AddressType int addressType, Address address) {
        if (addressType == Address.ADDRESS_TYPE_HOME) profile.setHomeAddress(address);
        else profile.setWorkAddress(address);
        saveProfile(context, profile);
    }

    /**
     * Reads the saved profile from storage again instead of returning the in-memory one; edits
     * reach this manager only through updateProfile or the setters here.
     */
    public Profile loadProfileForEditing(Context context) {
        return loadProfile(context);
    }

    public void updateHopizSubscriptionEndDate(Context context, long date) {
        profile.setUnlimitedHopsEndDate(date);
        saveProfile(context, profile);
    }

    /**
     * Concrete, non-generic list type handed to PersistenceHelper when loading the community list.
     */
    private static class CommunityList extends ArrayList<User> {
    }
}
