/*
 * Connects a journey notification-setup holder to its inflated layout. The constructor looks up
 * each required view by id, stores it in the holder's fields and, for the two time fields and the
 * seven weekday fields, attaches a debouncing click listener that forwards to a holder method. The
 * same nine clickable views are also kept in this object's own fields, so `unbind` can still reach
 * them after it has nulled the holder's fields. The constructor runs once on the UI thread, and
 * `unbind` may be called only once; a second call throws `IllegalStateException`.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class JourneyNotificationsSetupViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. It is set to null by `unbind`, and the next call uses that null to detect
   * a repeated unbind.
   */
  private JourneyNotificationsSetupViewHolder target;

  /**
   * Private copy of the "from" time view. `unbind` needs it to remove the click listener after the
   * holder's `fromTimeTextView` has been cleared.
   */
  private View fromTimeView;

  private View toTimeView;

  private View monView;

  private View tueView;

  private View wedView;

  private View thuView;

  private View friView;

  private View satView;

  private View sunView;

  @UiThread
  public JourneyNotificationsSetupViewHolder_ViewBinding(final JourneyNotificationsSetupViewHolder target,
      View source) {
    this.target = target;

    View view;
    // `findRequiredViewAsType` throws `IllegalStateException` if the id is missing or the view is
    // not a `TextView`. The quoted field name is used only in that error message.
    target.srcTextView = Utils.findRequiredViewAsType(source, R.id.i_notifications_setup_text_from, "field 'srcTextView'", TextView.class);
    target.destTextView = Utils.findRequiredViewAsType(source, R.id.i_notifications_setup_text_to, "field 'destTextView'", TextView.class);
    // Lookup and cast are done in separate steps because the untyped `view` is reused below: it is
    // saved for `unbind` and given the click listener.
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_time_from, "field 'fromTimeTextView' and method 'showFormTimePicker'");
    target.fromTimeTextView = Utils.castView(view, R.id.i_notifications_setup_text_time_from, "field 'fromTimeTextView'", TextView.class);
    fromTimeView = view;
    // The debouncing listener drops a rapid repeat click, so a double tap calls
    // `showFormTimePicker` once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showFormTimePicker();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_time_to, "field 'toTimeTextView' and method 'showToTimePicker'");
    target.toTimeTextView = Utils.castView(view, R.id.i_notifications_setup_text_time_to, "field 'toTimeTextView'", TextView.class);
    toTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showToTimePicker();
      }
    });
    // All seven weekday views forward to the same `onDayViewClicked`, so the holder must tell the
    // days apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_weekday1, "field 'monTextView' and method 'onDayViewClicked'");
    target.monTextView = Utils.castView(view, R.id.i_notifications_setup_text_weekday1, "field 'monTextView'", TextView.class);
    monView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the clicked view itself. The holder can match it against `monTextView` through
        // `sunTextView` to find the day.
        target.onDayViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_weekday2, "field 'tueTextView' and method 'onDayViewClicked'");
    target.tueTextView = Utils.castView(view, R.id.i_notifications_setup_text_weekday2, "field 'tueTextView'", TextView.class);
    tueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDayViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_weekday3, "field 'wedTextView' and method 'onDayViewClicked'");
    target.wedTextView = Utils.castView(view, R.id.i_notifications_setup_text_weekday3, "field 'wedTextView'", TextView.class);
    wedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDayViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_weekday4, "field 'thuTextView' and method 'onDayViewClicked'");
    target.thuTextView = Utils.castView(view, R.id.i_notifications_setup_text_weekday4, "field 'thuTextView'", TextView.class);
    thuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDayViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_weekday5, "field 'friTextView' and method 'onDayViewClicked'");
    target.friTextView = Utils.castView(view, R.id.i_notifications_setup_text_weekday5, "field 'friTextView'", TextView.class);
    friView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDayViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_weekday6, "field 'satTextView' and method 'onDayViewClicked'");
    target.satTextView = Utils.castView(view, R.id.i_notifications_setup_text_weekday6, "field 'satTextView'", TextView.class);
    satView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDayViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.i_notifications_setup_text_weekday7, "field 'sunTextView' and method 'onDayViewClicked'");
    target.sunTextView = Utils.castView(view, R.id.i_notifications_setup_text_weekday7, "field 'sunTextView'", TextView.class);
    sunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDayViewClicked(clicked);
      }
    });
  }

  /**
   * Detaches the holder in three steps: it clears `target`, nulls every bound holder field, then
   * removes each listener and drops the private view copies.
   */
  @Override
  @CallSuper
  public void unbind() {
    JourneyNotificationsSetupViewHolder target = this.target;
    // Guards against a second call. `target` is cleared on the next line, so any later call
    // reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.srcTextView = null;
    target.destTextView = null;
    target.fromTimeTextView = null;
    target.toTimeTextView = null;
    target.monTextView = null;
    target.tueTextView = null;
    target.wedTextView = null;
    target.thuTextView = null;
    target.friTextView = null;
    target.satTextView = null;
    target.sunTextView = null;

    // Each anonymous listener captures the holder, so removing the listener stops the view from
    // keeping the holder alive. This must use the private copy, because the holder's field is
    // already null by now.
    fromTimeView.setOnClickListener(null);
    fromTimeView = null;
    toTimeView.setOnClickListener(null);
    toTimeView = null;
    monView.setOnClickListener(null);
    monView = null;
    tueView.setOnClickListener(null);
    tueView = null;
    wedView.setOnClickListener(null);
    wedView = null;
    thuView.setOnClickListener(null);
    thuView = null;
    friView.setOnClickListener(null);
    friView = null;
    satView.setOnClickListener(null);
    satView = null;
    sunView.setOnClickListener(null);
    sunView = null;
  }
}
