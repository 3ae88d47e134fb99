/*
 * Carries out the accept or reject choice made on a trip request notification. createStartIntent
 * packs the action and the TripRequest into an intent. On the service's worker thread,
 * onHandleIntent cancels the join-driver notification and then runs an UpdateTripRequestOperation
 * with the matching operation code synchronously.
 */
package com.dralavik.drd.controller.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringDef;

import com.dralavik.drd.controller.NotificationsManager;
import com.dralavik.drd.controller.operation.UpdateTripRequestOperation;
import com.dralavik.drd.model.TripRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 * Handles a {@code TripRequest} accept/reject notification action button click.
 */
public class UpdateTripRequestIntentService extends IntentService {

    public static final String ACTION_ACCEPT = "com.dralavik.drd.controller.service.action.ACCEPT";
    public static final String ACTION_REJECT = "com.dralavik.drd.controller.service.action.REJECT";

    private static final String EXTRA_REQUEST_ID = "com.dralavik.drd.controller.service.extra.REQUEST_ID";

    /**
     * Set in onCreate, which the IntentService lifecycle runs before any onHandleIntent call, so
     * it is ready when an intent is handled.
     */
    private NotificationsManager notificationsManager;

    public UpdateTripRequestIntentService() {
        super("UpdateTripRequestIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationsManager = NotificationsManager.getInstance(NotificationsManager.class);
    }

    /**
     * The annotation lets lint check that the action is one of the two constants; the whole
     * request is stored under the extra key and read back with getParcelableExtra.
     */
    public static Intent createStartIntent(Context context, @UpdateTripRequestAction String action, TripRequest tripRequest) {
        Intent intent = new Intent(context, UpdateTripRequestIntentService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_REQUEST_ID, tripRequest);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final TripRequest request = intent.getParcelableExtra(EXTRA_REQUEST_ID);
            // Actions other than the two constants fail both tests, so nothing is cancelled or
            // sent.
            if (ACTION_ACCEPT.equals(action)) {
                notificationsManager.cancelJoinDriverNotification();
                handleAcceptAction(request);
            } else if (ACTION_REJECT.equals(action)) {
                notificationsManager.cancelJoinDriverNotification();
                handleRejectAction(request);
            }
        }
    }

    private void handleAcceptAction(TripRequest request) {
        UpdateTripRequestOperation operation = new UpdateTripRequestOperation(ACTION_ACCEPT, this, request, UpdateTripRequestOperation.OPERATION_ACCEPT);
        // executeSync blocks the worker thread until the operation ends, and the IntentService
        // does not stop itself before onHandleIntent returns; the action string serves as the
        // operation's tag.
        operation.executeSync();
    }

    private void handleRejectAction(TripRequest request) {
        UpdateTripRequestOperation operation = new UpdateTripRequestOperation(ACTION_REJECT, this, request, UpdateTripRequestOperation.OPERATION_REJECT);
        operation.executeSync();
    }

    /**
     * SOURCE retention keeps the annotation out of the compiled class, so it serves only tools
     * that check callers of createStartIntent.
     */
    @StringDef(value = {ACTION_ACCEPT, ACTION_REJECT})
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface UpdateTripRequestAction {
    }
}
