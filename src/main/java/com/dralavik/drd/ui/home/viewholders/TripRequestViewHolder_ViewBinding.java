/*
 * Connects TripRequestViewHolder to its layout. The constructor finds each required view by id and
 * stores it in the holder's fields, then attaches debounced click listeners that call the holder's
 * four click methods. unbind undoes both steps and can run only once. Utils lookups throw when a
 * view is missing or has the wrong type, and the error text names the field or method.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class TripRequestViewHolder_ViewBinding implements Unbinder {
  private TripRequestViewHolder target;

  /**
   * These four fields keep the clickable views so that unbind can detach their listeners later.
   */
  private View view7f080287;

  private View view7f080285;

  private View view7f080286;

  private View view7f080289;

  /**
   * Runs on the UI thread and needs every listed id to be present in source, so a layout without
   * one of these views fails here and not later.
   */
  @UiThread
  public TripRequestViewHolder_ViewBinding(final TripRequestViewHolder target, View source) {
    this.target = target;

    View view;
    target.picImageView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_image_user_pic, "field 'picImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_name, "field 'nameTextView'", TextView.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_age, "field 'ageTextView'", TextView.class);
    target.targets1TextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_targets1, "field 'targets1TextView'", TextView.class);
    target.targets2TextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_targets2, "field 'targets2TextView'", TextView.class);
    target.businessGroupTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_business_group, "field 'businessGroupTextView'", TextView.class);
    target.ratingTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_rating, "field 'ratingTextView'", TextView.class);
    target.stateTitleTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_state_title, "field 'stateTitleTextView'", TextView.class);
    target.stateIconImageView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_state_image, "field 'stateIconImageView'", ImageView.class);
    target.stateMessageTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_request_text_state_message, "field 'stateMessageTextView'", TextView.class);
    target.row2LayoutView = Utils.findRequiredView(source, R.id.i_trip_request_layout_row_2, "field 'row2LayoutView'");
    target.rejectAcceptLayoutView = Utils.findRequiredView(source, R.id.i_trip_request_layout_actions_reject_accept, "field 'rejectAcceptLayoutView'");
    target.cancelCallLayoutView = Utils.findRequiredView(source, R.id.i_trip_request_layout_actions_waiting_ped, "field 'cancelCallLayoutView'");
    target.distanceLayoutView = Utils.findRequiredView(source, R.id.i_trip_request_layout_distance_container, "field 'distanceLayoutView'");
    target.requestViewContainer = Utils.findRequiredView(source, R.id.i_trip_request_container, "field 'requestViewContainer'");
    view = Utils.findRequiredView(source, R.id.i_trip_request_button_reject, "method 'onRejectRequestClicked'");
    view7f080287 = view;
    // The debouncing listener ignores further clicks until the main thread handles the reset it
    // posts, so a quick double tap on a button reaches the holder only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRejectRequestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_trip_request_button_accept, "method 'onAcceptRequestClicked'");
    view7f080285 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAcceptRequestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_trip_request_button_cancel, "method 'onCancelRequestClicked'");
    view7f080286 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelRequestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_trip_request_image_call, "method 'onCallPedClicked'");
    view7f080289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallPedClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TripRequestViewHolder target = this.target;
    // Clearing target first means any later call fails here instead of nulling fields on a holder
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any holder method that touches these views throws NullPointerException.
    target.picImageView = null;
    target.nameTextView = null;
    target.ageTextView = null;
    target.targets1TextView = null;
    target.targets2TextView = null;
    target.businessGroupTextView = null;
    target.ratingTextView = null;
    target.stateTitleTextView = null;
    target.stateIconImageView = null;
    target.stateMessageTextView = null;
    target.row2LayoutView = null;
    target.rejectAcceptLayoutView = null;
    target.cancelCallLayoutView = null;
    target.distanceLayoutView = null;
    target.requestViewContainer = null;

    // Removing the listeners lets the views drop the closures that still refer to the holder.
    view7f080287.setOnClickListener(null);
    view7f080287 = null;
    view7f080285.setOnClickListener(null);
    view7f080285 = null;
    view7f080286.setOnClickListener(null);
    view7f080286 = null;
    view7f080289.setOnClickListener(null);
    view7f080289 = null;
  }
}
