/*
 * Shows a route's estimated arrival clock time and its duration in whole minutes. The dialog fills
 * the screen width, is pinned to the top of the screen and does not dim what is behind it. The
 * constructor must set up the window, then inflate and bind the layout, then fill the text, in
 * that order, because the text fields are null until ButterKnife binds them. Each show call
 * restarts a five-second timer that dismisses the dialog.
 */
package com.dralavik.drd.ui.home.views;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Route;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EstimatedTimeDialog extends AlertDialog {
    @BindView(R.id.textViewArrivingTime)
    TextView textViewArrivingTime;
    @BindView(R.id.textViewTripDuration)
    TextView textViewTripDuration;
    @BindView(R.id.textViewDurationUnit)
    TextView textViewDurationUnit;

    /**
     * "hh:mm a" gives a 12-hour clock with an AM/PM marker, so 14:05 is shown as 02:05 PM.
     */
    private final SimpleDateFormat H_M_TIME_FORMAT = new SimpleDateFormat("hh:mm a");

    private Handler dismissHandler;
    private Runnable dismissRunnable;

    public EstimatedTimeDialog(Context context, Route route) {
        super(context, R.style.TransparentBackground);
        initDialog();
        initializeView(context);
        bindViews(route);
    }

    private void initDialog() {
        Window window = getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Window features must be requested before any content is added, which is why this runs in
        // the constructor ahead of setView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        attributes.gravity = Gravity.TOP;
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.x = 0;
        attributes.y = 0;
        window.setAttributes(attributes);
        // Only the width changes to fill the screen; the height keeps whatever value the
        // attributes already held.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, attributes.height);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setBackgroundDrawable(null);
        }
    }

    private void initializeView(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_estimated_trip_time, null);
        setView(dialogView);
        ButterKnife.bind(this, dialogView);
    }

    @Override
    public void show() {
        super.show();
        // Dismisses the dialog 5000 ms after the latest show. The no-argument Handler uses the
        // calling thread's Looper, so show must be called on a looper thread.
        if (dismissHandler != null) {
            // Removing the earlier runnable means a second show restarts the five-second window,
            // so the first timer cannot close the dialog early.
            dismissHandler.removeCallbacks(dismissRunnable);
        }
        dismissHandler = new Handler();
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        dismissHandler.postDelayed(dismissRunnable, 5000);
    }

    /**
     * Treats getDuration as seconds. With 1500, the arrival is now plus 25 minutes and the
     * duration reads "25". Integer division truncates, so 89 reads "1". It can be called again to
     * show another route.
     */
    public void bindViews(Route route) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, route.getDuration());
        textViewArrivingTime.setText(H_M_TIME_FORMAT.format(calendar.getTime()));
        textViewTripDuration.setText("" + route.getDuration() / 60);
    }
}
