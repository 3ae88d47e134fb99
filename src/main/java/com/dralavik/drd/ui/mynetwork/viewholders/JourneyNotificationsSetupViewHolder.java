/*
 * Binds one journey's alert settings to a row of views and lets the user edit them in place:
 * source and destination names, seven weekday toggles and a from/to time window. onBindView keeps
 * a reference to the given NotificationsConfig. Weekday taps add or remove Calendar day constants
 * on it, and the time picker writes new Time values into it, so the caller sees every edit in its
 * own object. onDestroyView drops that reference and unbinds the views.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import java.util.Calendar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NotificationsConfig;
import com.dralavik.drd.model.Time;
import com.dralavik.drd.ui.helper.ImageHelper;

public class JourneyNotificationsSetupViewHolder {
	/**
	 * Two-digit hour and two-digit minute separated by "h"; for example, hour 7 and minute 5 give
	 * 07h05.
	 */
	private static final String FORMAT_TIME = "%1$02dh%2$02d";
	/**
	 * Request codes tell the shared time-set listener which end of the window to update.
	 */
	private static final int REQUEST_TIME_FROM = 1;
	private static final int REQUEST_TIME_TO = 2;
	@BindView(R.id.i_notifications_setup_text_time_from) TextView fromTimeTextView;
	@BindView(R.id.i_notifications_setup_text_time_to) TextView toTimeTextView;
	@BindView(R.id.i_notifications_setup_text_from) TextView srcTextView;
	@BindView(R.id.i_notifications_setup_text_to) TextView destTextView;
	@BindView(R.id.i_notifications_setup_text_weekday1) TextView monTextView;
	@BindView(R.id.i_notifications_setup_text_weekday2) TextView tueTextView;
	@BindView(R.id.i_notifications_setup_text_weekday3) TextView wedTextView;
	@BindView(R.id.i_notifications_setup_text_weekday4) TextView thuTextView;
	@BindView(R.id.i_notifications_setup_text_weekday5) TextView friTextView;
	@BindView(R.id.i_notifications_setup_text_weekday6) TextView satTextView;
	@BindView(R.id.i_notifications_setup_text_weekday7) TextView sunTextView;
	private NotificationsConfig notificationsConfig;
	private View itemView;
	private Unbinder unbinder;
	/**
	 * Maps Calendar day constants to their views, so a weekday read from the config can find its
	 * toggle.
	 */
	private SparseArray<TextView> weekdayViewMap;

	public JourneyNotificationsSetupViewHolder(View itemView) {
		this.itemView = itemView;
		weekdayViewMap = new SparseArray<>(7);
		// Must run before the setTag calls below, because those fields are only set once bound.
		unbinder = ButterKnife.bind(this, this.itemView);

		// Each tag carries the Calendar constant that onDayViewClicked adds to or removes from the
		// config.
		monTextView.setTag(Calendar.MONDAY);
		tueTextView.setTag(Calendar.TUESDAY);
		wedTextView.setTag(Calendar.WEDNESDAY);
		thuTextView.setTag(Calendar.THURSDAY);
		friTextView.setTag(Calendar.FRIDAY);
		satTextView.setTag(Calendar.SATURDAY);
		sunTextView.setTag(Calendar.SUNDAY);

		weekdayViewMap.put(Calendar.MONDAY, monTextView);
		weekdayViewMap.put(Calendar.TUESDAY, tueTextView);
		weekdayViewMap.put(Calendar.WEDNESDAY, wedTextView);
		weekdayViewMap.put(Calendar.THURSDAY, thuTextView);
		weekdayViewMap.put(Calendar.FRIDAY, friTextView);
		weekdayViewMap.put(Calendar.SATURDAY, satTextView);
		weekdayViewMap.put(Calendar.SUNDAY, sunTextView);

		ImageHelper.setCompoundRightVectorDrawable(fromTimeTextView, R.drawable.ic_arrow_down_small);
		ImageHelper.setCompoundRightVectorDrawable(toTimeTextView, R.drawable.ic_arrow_down_small);
	}

	@SuppressLint("DefaultLocale")
	public void onBindView(@NonNull Journey journey, @NonNull NotificationsConfig notificationsConfig) {
		// The reference is kept, and weekday taps and the time picker later change this same
		// object.
		this.notificationsConfig = notificationsConfig;
		srcTextView.setText(journey.getSrcName());
		destTextView.setText(journey.getDestName());

		// Weekday values with no matching view are skipped.
		for (Integer weekday : notificationsConfig.getWeekdays()) {
			if (weekdayViewMap.indexOfKey(weekday) >= 0) {
				weekdayViewMap.get(weekday).setSelected(true);
			}
		}

		// A missing time leaves the text view as it is.
		if (notificationsConfig.getFromTime() != null) {
			fromTimeTextView.setText(String.format(FORMAT_TIME,
					notificationsConfig.getFromTime().getHour(), notificationsConfig.getFromTime().getMinute()));
		}
		if (notificationsConfig.getToTime() != null) {
			toTimeTextView.setText(String.format(FORMAT_TIME,
					notificationsConfig.getToTime().getHour(), notificationsConfig.getToTime().getMinute()));
		}
	}


	@OnClick({R.id.i_notifications_setup_text_weekday1, R.id.i_notifications_setup_text_weekday2, R.id.i_notifications_setup_text_weekday3,
			R.id.i_notifications_setup_text_weekday4, R.id.i_notifications_setup_text_weekday5, R.id.i_notifications_setup_text_weekday6,
			R.id.i_notifications_setup_text_weekday7})
	public void onDayViewClicked(View dayView) {
		// Toggles the view first and then copies its new state into the config; while no config is
		// bound, only the view changes.
		dayView.setSelected(!dayView.isSelected());
		if (dayView.getTag() instanceof Integer && notificationsConfig != null) {
			if (dayView.isSelected()) {
				notificationsConfig.addWeekDay((Integer) dayView.getTag());
			} else {
				notificationsConfig.removeWeekDay((Integer) dayView.getTag());
			}
		}
	}

	public void onDestroyView() {
		// Clearing the config makes any later time-set callback return early.
		notificationsConfig = null;
		unbinder.unbind();
	}


	// ************************************************************************************************
	//    Time Picker
	// ************************************************************************************************
	@OnClick(R.id.i_notifications_setup_text_time_from)
	public void showFormTimePicker() {
		// The current from time gives the picker its starting hour and minute.
		showTimePicker(REQUEST_TIME_FROM, itemView.getContext(), notificationsConfig.getFromTime());
	}

	@OnClick(R.id.i_notifications_setup_text_time_to)
	public void showToTimePicker() {
		showTimePicker(REQUEST_TIME_TO, itemView.getContext(), notificationsConfig.getToTime());
	}

	/**
	 * request is final because the anonymous listener reads it when the user confirms the dialog.
	 */
	public void showTimePicker(final int request, Context context, Time time) {
		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			@SuppressLint("DefaultLocale")
			@Override public void onTimeSet(TimePicker timePicker, int hour, int minute) {
				// Covers a dialog that is confirmed after onDestroyView.
				if (notificationsConfig == null) return;

				if (request == REQUEST_TIME_FROM) {
					// Stores a new Time rather than changing the old one, then reformats the label
					// with the picked values.
					notificationsConfig.setFromTime(new Time(hour, minute));
					fromTimeTextView.setText(String.format(FORMAT_TIME, hour, minute));
				} else {
					notificationsConfig.setToTime(new Time(hour, minute));
					toTimeTextView.setText(String.format(FORMAT_TIME, hour, minute));
				}
			}
		};

		// The last argument selects 24-hour mode, which matches the hour shown by FORMAT_TIME.
		TimePickerDialog timePickerDialog = new TimePickerDialog(context, onTimeSetListener,
				time.getHour(), time.getMinute(), true);
		timePickerDialog.show();
	}
}
