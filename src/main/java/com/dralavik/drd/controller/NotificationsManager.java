/*
 * Builds, posts and cancels the app's system notifications, plays their sound and vibration, and
 * turns incoming push data bundles into PushNotification objects. Trip-request updates are routed
 * by the user's role and the request state to either an accept/reject notification or a plain
 * update notification, both posted under ID 107. Push notifications travel as a
 * NotificationReceivedEvent fired by showNotification and handled in onLocalEventReceived, which
 * uses the static createNotification and createTaskStackBuilder to choose what a tap opens. Each
 * kind of notification has a fixed integer ID whose decimal string also names its channel, so a
 * new post replaces the last one with that ID and the matching cancel method removes it. The
 * instance keeps a context, the default ringtone, a vibrator and the NotificationManager, all
 * obtained once in the private constructor that initialize calls; the static parsing, expiry and
 * hiding-time helpers need no instance.
 */
package com.dralavik.drd.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.helper.ConstHelper;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.retrofit.ApiServices;
import com.dralavik.drd.controller.one_signal.OuiOneSignalHelper;
import com.dralavik.drd.controller.receivers.NotificationCancellationReceiver;
import com.dralavik.drd.controller.service.NotifyCommunityService;
import com.dralavik.drd.controller.service.SoundPlayerService;
import com.dralavik.drd.controller.service.UpdateTripRequestIntentService;
import com.dralavik.drd.events.NotificationReceivedEvent;
import com.dralavik.drd.events.trip.TripRequestUpdateEvent;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.ui.helper.InAppMessagePresenter;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.home.HomeActivity;
import com.dralavik.drd.ui.mynetwork.NetworkActivity;
import com.dralavik.drd.utils.LogUtils;
import com.dralavik.drd.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("unused")
public class NotificationsManager extends SingletonManager {
    /**
     * Keys of the push data bundle read by parsePushNotification; only the time and extra-minutes
     * keys are public.
     */
    public static final String BUNDLE_TIME = "NOTIFICATION_TIME";
    public static final String BUNDLE_ADDITIONAL_MINUTES = "TRIP_ACTIVE_AFTER";
    private static final String BUNDLE_MSG = "msg";
    private static final String BUNDLE_TRIP_ID = "TRIP_ID";
    private static final String BUNDLE_ANNOUNCEMENTS_URL = "url";
    private static final String BUNDLE_DRIVER_ID = "DRIVER_ID";
    private static final String BUNDLE_JOIN_REQUEST_ID = "JOIN_REQUEST_ID";
    private static final String BUNDLE_PUSH_TYPE = "PUSH_TYPE";
    private static final String BUNDLE_SENDER_ID = "SENDER_ID";
    private static final String BUNDLE_MODE = "MODE";
    private static final String BUNDLE_RECEIVER_ID = "RECEIVER_ID";
    private static final String BUNDLE_DIRECTION = "DIRECTION";
    private static final String BUNDLE_SENDER_LOCATION = "SENDER_LOCATION";
    /**
     * Raw sound resources passed to playNotificationAndVibrate, which hands any nonzero id to
     * SoundPlayerService.
     */
    @RawRes public static final int NOTIFICATION_SOUND_REQUEST_DECLINED_BY_DRIVER = R.raw.request_declined_by_driver;
    @RawRes public static final int NOTIFICATION_SOUND_JOIN_DRIVER_REQUEST = R.raw.request_pedestrian;
    @RawRes public static final int NOTIFICATION_SOUND_REQUEST_ACCEPTED = R.raw.request_accepted;
    @RawRes public static final int NOTIFICATION_SOUND_REQUEST_DECLINED_BY_PEDESTRIAN = R.raw.request_declined_by_pedestrian;
    /**
     * Sentinel for the default ringtone; it cannot clash with a raw resource, because Android
     * resource ids are never 0.
     */
    public static final int NOTIFICATION_SOUND_DEFAULT = 0;
    public static final int NOTIFICATION_SOUND_LOTTERY_REWARDED = R.raw.lottery_rewarded;
    /**
     * Push type strings compared against the PUSH_TYPE value in parsePushNotification.
     */
    private static final String NOTIFICATION_TYPE_COMMUNITY_CREATED = "COMMUNITY";
    private static final String NOTIFICATION_TYPE_COMMUNITY_NOTIFY = "NOTIFY_COMMUNITY";
    private static final String NOTIFICATION_TYPE_TIME_SAVING = "TRIP_TIME_SAVING";
    private static final String NOTIFICATION_TYPE_REMINDER_ALARM = "TRIP_REMINDER_ALARM";
    private static final String NOTIFICATION_TYPE_PEDESTRIAN_DESTINATION = "NOTIFY_PEDESTRIAN_DESTINATION";
    /**
     * Notification IDs; each one's decimal string, such as "107", is also the channel id its
     * builder uses, so these values must stay in step with the createNotificationChannel calls.
     */
    private static final int NOTIFICATION_ERROR_ID = 108;
    private static final int NOTIFICATION_ID_EXIT = 109;
    private static final int NOTIFICATION_ID_NEXT_TRIP = 111;
    private static final int NOTIFICATION_ID = 107;
    private static final int NOTIFICATION_ID_HOPIZ_REWARD = 112;
    private static final int NOTIFICATION_ID_LOTTERY_REWARD = 113;
    /**
     * Lifetime of a reward notification before its scheduled cancellation, e.g. posted at 14:05
     * and removed at 14:20.
     */
    private static final int MINUTES_TO_CANCEL_NOTIFICATION = 15;
    /**
     * Context kept from construction; the PendingIntents and builders below use it even when a
     * method is given another context.
     */
    private final Context context;
    private final Ringtone ringTone;
    private final Vibrator vibrator;
    private final NotificationManager notificationManager;

    public @interface NotificationSound {}

    /**
     * Creates the in-app message presenter first and then the single manager; the constructor is
     * private, so this is the only shown way to build one.
     */
    public static void initialize(DralaVikApp dralaVikApp) {
        new InAppMessagePresenter(dralaVikApp);
        new NotificationsManager(dralaVikApp);
    }

    private NotificationsManager(Context context) {
        super(false);
        this.context = context;
        // The ringtone is resolved once here and reused by each default-sound play, rather than
        // looked up on every notification.
        this.ringTone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        // Subscribes this instance to NotificationReceivedEvent, which is the type
        // onLocalEventReceived takes; showNotification fires these events.
        LocalBroadcastEvent.registerForEvent(context, NotificationReceivedEvent.class, this, Integer.valueOf(NotificationReceivedEvent.PRIORITY_NORMAL));
        // Creates the channel named "107" that the trip-update, join-request and push builders
        // post to.
        Utils.createNotificationChannel(context, NOTIFICATION_ID, String.valueOf(NOTIFICATION_ID));
    }

    /**
     * Play Dralavik Notification and Vibrate
     */
    public void playNotificationAndVibrate(@NotificationSound int notificationSound) {
        // Zero picks the ringtone held by this instance; any other value is treated as a raw
        // resource id and played by the service.
        if (notificationSound == NOTIFICATION_SOUND_DEFAULT) playDefaultNotificationSound();
        else playNotificationSound(context, notificationSound);
        vibrate();
    }

    /**
     * Play default notification sound
     */
    private void playDefaultNotificationSound() {
        ringTone.play();
    }

    /**
     * Play Dralavik Notification Sound
     */
    private void playNotificationSound(Context context, @RawRes int soundRawResourceId) {
        SoundPlayerService.playSound(context, soundRawResourceId);
    }

    /**
     * make phone vibrate
     */
    public void vibrate() {
        // The pattern alternates off and on times starting with off: no delay, then buzzes of 150,
        // 350 and 550 ms separated by pauses of 250 and 450 ms, ending with 650 ms of silence,
        // about 2.4 s in all; -1 plays it only once.
        vibrator.vibrate(new long[]{0, 150, 250, 350, 450, 550, 650}, -1);
    }

    /**
     * A null request posts nothing, and states not listed under a role post nothing either.
     */
    public void showNotificationFor(Context context, TripRequestUpdateEvent event) {
        TripRequest request = event.getRequest();
        if (request == null) return;
        // driver
        if (event.isCurrentUserDriver()) {
            switch (request.getState()) {
                case TripRequest.STATE_REQUESTED:
                    publishJoinDriverNotification(context, context.getString(R.string.join_request_notification_message), request);
                    break;
                case TripRequest.STATE_CANCELED:
                    publishTripUpdateNotification(context, context.getString(R.string.pedestrian_cancelled_shared_trip_notification_message), NOTIFICATION_SOUND_DEFAULT);
                    break;
                // Only this driver case plays the raw pedestrian-declined sound; the other update
                // cases use the default ringtone.
                case TripRequest.STATE_CANCELED_AFTER_ACCEPTED:
                    publishTripUpdateNotification(context, context.getString(R.string.pedestrian_cancelled_shared_trip_notification_message), R.raw.request_declined_by_pedestrian);
                    break;
                case TripRequest.STATE_BOARDED:
                    publishTripUpdateNotification(context, TextFormatHelper.formatUserDisplayName(event.getPedestrian()) + " " + context.getString(R.string.boarded_notification_message), NOTIFICATION_SOUND_DEFAULT);
                    break;
            }
        }
        // pedestrian
        if (event.isCurrentUserPedestrian()) {
            switch (request.getState()) {
                case TripRequest.STATE_ACCEPTED:
                    publishTripUpdateNotification(context, context.getString(R.string.accepted_join_request_notification_message), NOTIFICATION_SOUND_DEFAULT);
                    break;
                case TripRequest.STATE_REJECTED:
                    publishTripUpdateNotification(context, context.getString(R.string.reject_join_response_notification_message), NOTIFICATION_SOUND_DEFAULT);
                    break;
                case TripRequest.STATE_CANCELED_AFTER_ACCEPTED:
                    publishTripUpdateNotification(context, context.getString(R.string.driver_cancelled_shared_trip_notification_message), NOTIFICATION_SOUND_DEFAULT);
                    break;
            }
        }
    }

    /**
     * ID 107 is shared by join requests, trip updates and push notifications, so this removes
     * whichever of them is showing.
     */
    public void cancelJoinDriverNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public void cancelNextTripNotification() {
        notificationManager.cancel(NOTIFICATION_ID_NEXT_TRIP);
    }

    /**
     * Publishes a join request notification with accept and reject actions
     */
    private void publishJoinDriverNotification(Context context, String msg, TripRequest request) {
        // Tapping the body only resumes the home screen; the accept and reject actions carry the
        // request itself.
        Intent idle = HomeActivity.newResumeIntent(context);
        Intent acceptIntent = HomeActivity.newIntent(context, request);
        // Request codes 2 and 3 keep the accept and reject PendingIntents separate from the
        // content intent, which uses code 1. FLAG_ONE_SHOT lets accept fire only once, and
        // FLAG_CANCEL_CURRENT makes it carry this request rather than an earlier unused one.
        PendingIntent acceptPendingIntent = PendingIntent.getActivity(context, 2, acceptIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        // Reject goes to a background service rather than an activity, so it can update the
        // request without opening the app.
        Intent rejectIntent = UpdateTripRequestIntentService.createStartIntent(context, "com.dralavik.drd.controller.service.action.REJECT", request);
        PendingIntent rejectPendingIntent = PendingIntent.getService(context, 3, rejectIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, idle, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(NOTIFICATION_ID))
                .setSmallIcon(R.drawable.ic_logo_push_small_48x48)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .addAction(R.drawable.ic_driver_accept, "Accept", acceptPendingIntent)
                .addAction(R.drawable.ic_driver_cancel, "Reject", rejectPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[0]);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // The sound is played directly after posting, not through the builder, so it comes from
        // SoundPlayerService rather than from the channel.
        playNotificationAndVibrate(NOTIFICATION_SOUND_JOIN_DRIVER_REQUEST);
    }

    /**
     * Publishes a trip update notification and plays the given sound
     */
    public void publishTripUpdateNotification(Context context, String msg, @NotificationSound int notificationSound) {
        Intent idle = HomeActivity.newResumeIntent(context);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, idle, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(NOTIFICATION_ID))
                .setSmallIcon(R.drawable.ic_logo_push_small_48x48)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        playNotificationAndVibrate(notificationSound);
    }

    /**
     * launch Error notification
     */
    public void showErrorNotification(Context context, String error) {
        // Posts on its own channel "108", so errors neither replace nor get replaced by trip
        // notifications.
        Utils.createNotificationChannel(context, NOTIFICATION_ERROR_ID, String.valueOf(NOTIFICATION_ERROR_ID));
        Intent idle = new Intent(context, HomeActivity.class);
        idle.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        idle.putExtra("error", error);
        // FLAG_UPDATE_CURRENT swaps the "error" extra of an existing matching PendingIntent, so a
        // tap always delivers the latest error text.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, idle, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(NOTIFICATION_ERROR_ID))
                .setSmallIcon(R.drawable.ic_logo_push_small_48x48)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(error))
                .setContentText(error);
        // No auto-cancel is set, so the error notification stays after it is tapped until
        // something cancels ID 108.
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ERROR_ID, notificationBuilder.build());
    }

    /**
     * Show Next Trip Notification
     */
    public void showNextTripNotification(Context context) {
        // Uses request code 111, the same as its notification ID, which keeps this PendingIntent
        // apart from those with codes 1 to 4.
        Utils.createNotificationChannel(context, NOTIFICATION_ID_NEXT_TRIP, String.valueOf(NOTIFICATION_ID_NEXT_TRIP));
        String message = context.getString(R.string.next_trip_notification);
        Intent idle = HomeActivity.newSingleActionIntent(context, "ACTION_OPEN_ADDRESS_SELECTOR");
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(NOTIFICATION_ID_NEXT_TRIP))
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID_NEXT_TRIP, idle, PendingIntent.FLAG_UPDATE_CURRENT))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.ic_logo_push_small_48x48)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID_NEXT_TRIP, notificationBuilder.build());
    }

    /**
     * Any reward type other than the hopiz one falls back to the lottery ID 113 and the lottery
     * message.
     */
    public void showBravoNotification(Context context, @TripManager.RewardType int rewardType) {
        boolean isHopiz = rewardType == TripManager.ACTION_HOPIZ_REWARDED;
        int id = isHopiz ? NOTIFICATION_ID_HOPIZ_REWARD : NOTIFICATION_ID_LOTTERY_REWARD;
        // The current time in HH:mm, e.g. "14:05", is filled into the chosen string resource; the
        // pattern is formatted in the default locale.
        String message = context.getString(isHopiz ? R.string.hopiz_reward_notif_message : R.string.lottery_reward_notif_message,
                new SimpleDateFormat("HH:mm").format(new Date()));
        Intent idle = HomeActivity.newResumeIntent(context);
        Utils.createNotificationChannel(context, id, String.valueOf(id));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(id))
                .setContentIntent(PendingIntent.getActivity(context, 4, idle, PendingIntent.FLAG_ONE_SHOT))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.ic_logo_push_small_48x48)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);
        notificationManager.notify(id, notificationBuilder.build());
        // Schedule the automatic cancellation
        Calendar cancellationTime = Calendar.getInstance();
        cancellationTime.add(Calendar.MINUTE, MINUTES_TO_CANCEL_NOTIFICATION);
        // The cancellation is keyed by the same id just posted, so it removes only this reward
        // notification.
        NotificationCancellationReceiver.scheduleNotificationCancellation(DralaVikApp.getContext(), id, cancellationTime.getTimeInMillis());
    }

    /**
     * Cancels both reward IDs, since the caller does not say which reward was shown.
     */
    public void cancelBravoNotification() {
        notificationManager.cancel(NOTIFICATION_ID_LOTTERY_REWARD);
        notificationManager.cancel(NOTIFICATION_ID_HOPIZ_REWARD);
    }

    /**
     * Cancel Notification
     */
    public void cancelRunningNotification() {
        // ID 109 is the one startForeground uses in postServiceForgroundNotification.
        notificationManager.cancel(NOTIFICATION_ID_EXIT);
    }

    /**
     * If the push helper is not yet initiated and processNow is false, nothing here stores the
     * notification; it is simply not shown.
     */
    public void showNotification(Context context, @NonNull PushNotification pushNotification, boolean processNow) {
        OuiOneSignalHelper ouiOneSignalHelper = OuiOneSignalHelper.getInstance();
        if (ouiOneSignalHelper.hasBeenInitiated || processNow) {
            new NotificationReceivedEvent(pushNotification).fire(context);
        }
    }

    /**
     * Defaults processNow to false, so the notification only appears once the push helper is
     * initiated.
     */
    public void showNotification(Context context, @NonNull PushNotification pushNotification) {
        showNotification(context, pushNotification, false);
    }

    /**
     * The event's message is used only for logging; the text shown comes from the PushNotification
     * through createNotification.
     */
    public void onLocalEventReceived(NotificationReceivedEvent event) {
        String messageStr = event.getMessage();
        PushNotification pushNotification = event.getNotification();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(NOTIFICATION_ID));
        notificationBuilder = createNotification(context, notificationBuilder, pushNotification);
        // The ID is stored on the notification before the cancellation is scheduled below, so the
        // scheduled cancel can tell which notification to remove.
        pushNotification.setNotificationId(NOTIFICATION_ID);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        // Should we schedule a cancel request?
        if (pushNotification.getType() == PushNotification.TYPE_COMMUNITY_MEMBER_ACTION || pushNotification.getType() == PushNotification.TYPE_COMMUNITY_PEDESTRIAN_DESTINATION) {
            NotificationCancellationReceiver.scheduleNotificationCancellation(DralaVikApp.getContext(), pushNotification);
        }
        LogUtils.v("MSG - In Notification: " + messageStr);
        // The default sound and vibration play for every push, whatever the notification's
        // play-sound flag says.
        playNotificationAndVibrate(NOTIFICATION_SOUND_DEFAULT);
    }

    /**
     * @return the configured notification builder
     */
    public static NotificationCompat.Builder createNotification(Context context, NotificationCompat.Builder notificationBuilder, PushNotification pushNotification) {
        String messageStr = pushNotification.getMessage();
        PendingIntent utilisateurIntent;
        if (!TextUtils.isEmpty(pushNotification.getTripId())) {
            LogUtils.v("NotifyCommunityService", "NotifyCommunityService.newIntent");
            Intent notificationIntent = NotifyCommunityService.newIntent(context, pushNotification);
            utilisateurIntent = PendingIntent.getService(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            LogUtils.v("NotifyCommunityService", "createTaskStackBuilder");
            utilisateurIntent = NotificationsManager.createTaskStackBuilder(context, pushNotification).getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_logo_push_small_48x48)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageStr))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(messageStr)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(utilisateurIntent)
                .setAutoCancel(true);
        return notificationBuilder;
    }

    /**
     * True only when all three hold, e.g. sender "abc", mode "DRIVER" and member-action type; mode
     * "driver" gives false because equals is case-sensitive, and a null mode is simply false.
     */
    public static boolean shouldPublishTripForUser(PushNotification pushNotification) {
        return !TextUtils.isEmpty(pushNotification.getSenderId()) &&
                "DRIVER".equals(pushNotification.getMode()) && (pushNotification.getType() == PushNotification.TYPE_COMMUNITY_MEMBER_ACTION || pushNotification.getType() == PushNotification.TYPE_COMMUNITY_PEDESTRIAN_DESTINATION);
    }

    /**
     * 15 × 60 × 1000 = 900,000 ms, i.e. 15 minutes.
     */
    private static final long MILLIS_TO_EXPIRE = (15) * 60 * 1000;

    public static boolean isPushNotificationExpired(PushNotification pushNotification) {
        // A null notification or a time of 0 (never set) counts as never expiring.
        if (pushNotification == null || pushNotification.getNotificationTime() == 0) return false;
        Calendar calendar = Calendar.getInstance();
        // Strictly greater: sent at 10:00:00.000, it is still live at 10:15:00.000 and expired at
        // 10:15:00.001.
        return calendar.getTimeInMillis() - pushNotification.getNotificationTime() > MILLIS_TO_EXPIRE;
    }

    /**
     * The hide time is the notification time plus the fixed hide minutes plus the extra minutes
     * from TRIP_ACTIVE_AFTER, so each extra minute moves it one minute later.
     */
    public static long getHidingTimeInMillis(PushNotification pushNotification) {
        return pushNotification.getNotificationTime() + (PushNotification.MINUTES_TO_HIDE_NOTIFICATION + (pushNotification.getAdditionalMinutes())) * ConstHelper.MINUTE_IN_MILLI;
    }

    /**
     * The checks run in priority order: trip creation for a driver-mode community push, then the
     * reminder alarm, then any trip id, and finally the plain home intent.
     */
    public static TaskStackBuilder createTaskStackBuilder(Context context, PushNotification pushNotification) {
        Intent notificationIntent;
        if (shouldPublishTripForUser(pushNotification))
            notificationIntent = HomeActivity.newIntentForCreatingTrip(context, pushNotification);
        else if (pushNotification.getType() == PushNotification.TYPE_REMINDER_ALARM) {
            notificationIntent = HomeActivity.newSingleActionIntent(context, "ACTION_OPEN_ADDRESS_SELECTOR");
        } else if (!TextUtils.isEmpty(pushNotification.getTripId()))
            notificationIntent = HomeActivity.newIntent(context, pushNotification);
        else notificationIntent = HomeActivity.newIntent(context);
        // Create Task Stack
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // The last intent added is the one shown, and earlier ones form its back stack.
        taskStackBuilder.addNextIntent(notificationIntent);
        // If should go to communities
        if (pushNotification.getType() == PushNotification.TYPE_COMMUNITY_CREATED)
            taskStackBuilder.addNextIntent(NetworkActivity.newIntent(context)); // same as stacking Intents
        return taskStackBuilder;
    }

    public void postServiceForgroundNotification(Service service) {
        // The channel, strings and startForeground come from the service, while the PendingIntents
        // and builder use the manager's context.
        Utils.createNotificationChannel(service, NOTIFICATION_ID_EXIT, String.valueOf(NOTIFICATION_ID_EXIT));
        // Exit action
        PendingIntent exitIntent = PendingIntent.getService(context, 2, AutoStopLocationService.createStopServiceIntent(service), PendingIntent.FLAG_CANCEL_CURRENT);
        // Show Dralavik Intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, HomeActivity.newResumeIntent(context), PendingIntent.FLAG_ONE_SHOT);
        Utils.createNotificationChannel(service, NOTIFICATION_ID_EXIT, String.valueOf(NOTIFICATION_ID_EXIT));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(NOTIFICATION_ID_EXIT))
                .setSmallIcon(R.drawable.ic_logo_push_small_48x48)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(service.getString(R.string.dralavik_is_running))
                .addAction(R.drawable.power_icon_red, service.getString(R.string.turn_off), exitIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        // Posted as the service's foreground notification under ID 109, which
        // cancelRunningNotification targets.
        service.startForeground(NOTIFICATION_ID_EXIT, notificationBuilder.build());
    }

    /**
     * Builds a PushNotification from the push data bundle; absent optional keys become null. The
     * bundle must contain PUSH_TYPE, because its value is dereferenced below without a null check.
     */
    public static PushNotification parsePushNotification(Bundle data) {
        PushNotification pushNotification = new PushNotification();
        pushNotification.setMessage(data.getString(BUNDLE_MSG));
        // The trip id is set only when its key is present, so an absent key leaves the object's
        // own default untouched.
        if (data.containsKey(BUNDLE_TRIP_ID))
            pushNotification.setTripId(data.getString(BUNDLE_TRIP_ID));

        pushNotification.setSenderId(data.getString(BUNDLE_DRIVER_ID, null));
        pushNotification.setAnnouncementsURL(data.getString(BUNDLE_ANNOUNCEMENTS_URL, null));
        pushNotification.setRequestId(data.getString(BUNDLE_JOIN_REQUEST_ID, null));

        // A SENDER_ID value replaces the sender id read from DRIVER_ID just above; without one,
        // the DRIVER_ID value stays.
        pushNotification.setSenderId(data.getString(BUNDLE_SENDER_ID, pushNotification.getSenderId()));
        pushNotification.setMode(data.getString(BUNDLE_MODE, null));
        pushNotification.setReceiverId(data.getString(BUNDLE_RECEIVER_ID, null));
        String direction = data.getString(BUNDLE_DIRECTION, null);
        pushNotification.setDirection(ParseUtils.mapJourneyType(direction));
        pushNotification.setSenderLatLng(ParseUtils.toLatLng(data.getString(BUNDLE_SENDER_LOCATION, null)));
        String additionalMinutes = data.getString(BUNDLE_ADDITIONAL_MINUTES, null);
        // Only a plain digit string is accepted: "5" gives 5, while "-5", "5m" or "" are ignored;
        // a digit string too large for an int makes parseInt throw.
        if (!TextUtils.isEmpty(additionalMinutes) && TextUtils.isDigitsOnly(additionalMinutes))
            pushNotification.setAdditionalMinutes(Integer.parseInt(additionalMinutes));
        try {
            String date = data.getString(BUNDLE_TIME, null);
            // The timestamp is parsed with the shared API date format; a parse failure is reported
            // and the time is left as it was, which isPushNotificationExpired treats as never
            // expiring if it is 0.
            if (date != null) pushNotification.setNotificationTime(ApiServices.DATE_FORMAT_OBJECT.parse(date).getTime());
        } catch (ParseException exception) {
            TrackersManager.trackHandledException(exception);
        }
        String pushType = data.getString(BUNDLE_PUSH_TYPE);
        // The first four types match ignoring case, e.g. "community" gives TYPE_COMMUNITY_CREATED;
        // the pedestrian-destination type below must match exactly. An unknown type leaves both
        // type and play-sound flag at their defaults.
        if (pushType.equalsIgnoreCase(NOTIFICATION_TYPE_COMMUNITY_CREATED)) {
            pushNotification.setType(PushNotification.TYPE_COMMUNITY_CREATED);
            pushNotification.setPlaySound(true);
        } else if (pushType.equalsIgnoreCase(NOTIFICATION_TYPE_COMMUNITY_NOTIFY)) {
            pushNotification.setType(PushNotification.TYPE_COMMUNITY_MEMBER_ACTION);
            pushNotification.setPlaySound(true);
        } else if (pushType.equalsIgnoreCase(NOTIFICATION_TYPE_REMINDER_ALARM)) {
            pushNotification.setType(PushNotification.TYPE_REMINDER_ALARM);
            pushNotification.setPlaySound(true);
        } else if (pushType.equalsIgnoreCase(NOTIFICATION_TYPE_TIME_SAVING)) {
            pushNotification.setType(PushNotification.TYPE_TIME_SAVING);
            pushNotification.setPlaySound(true);
        } else if (pushType.equals(NOTIFICATION_TYPE_PEDESTRIAN_DESTINATION)) {
            pushNotification.setType(PushNotification.TYPE_COMMUNITY_PEDESTRIAN_DESTINATION);
            pushNotification.setPlaySound(true);
        }
        return pushNotification;
    }
}
