/*
 * Connects TripUserViewHolder to its layout. The constructor looks up each field's view by id in
 * the source view and stores it on the holder, and it attaches click listeners to the left button,
 * right button and call view that call the holder's matching handler. It keeps its own references
 * to those three views so unbind can detach their listeners after nulling every field on the
 * holder. ButterKnife.bind returns this object to the holder as its Unbinder, and onUnbindView
 * calls unbind; unbind clears the target reference first, so a second call throws.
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

public class TripUserViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; setting it to null is what marks the bindings as
   * cleared.
   */
  private TripUserViewHolder target;

  /**
   * Kept only so unbind can remove this view's listener after the holder's field is nulled.
   */
  private View leftActionClickView;

  private View rightActionClickView;

  private View callClickView;

  @UiThread
  public TripUserViewHolder_ViewBinding(final TripUserViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_row_1, "field 'row1LayoutContainer'");
    target.row1LayoutContainer = view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_row_2, "field 'row2LayoutContainer'");
    target.row2LayoutContainer = view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_row_3, "field 'row3LayoutContainer'");
    target.row3LayoutContainer = view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_row_4, "field 'row4LayoutContainer'");
    target.row4LayoutContainer = view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_cta_buttons, "field 'ctaButtonsLayoutContainer'");
    target.ctaButtonsLayoutContainer = view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_row_business_group, "field 'businessGroupLayoutContainer'");
    target.businessGroupLayoutContainer = view;
    target.picImageView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_image_user_pic, "field 'picImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_name, "field 'nameTextView'", TextView.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_age, "field 'ageTextView'", TextView.class);
    target.ratingTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_rating, "field 'ratingTextView'", TextView.class);
    target.destTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_destination, "field 'destTextView'", TextView.class);
    target.targetsTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_targets, "field 'targetsTextView'", TextView.class);
    target.carModelTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_car_model, "field 'carModelTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.i_trip_user_image_car_color, "field 'carColorView'");
    target.carColorView = view;
    target.businessGroupTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_business_group, "field 'businessGroupTextView'", TextView.class);
    target.carNumberTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_car_number, "field 'carNumberTextView'", TextView.class);
    target.statusMessageTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_status_message, "field 'statusMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_request_status, "field 'requestStatusLayoutContainer'");
    target.requestStatusLayoutContainer = view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_image_request_accepted, "field 'requestAcceptedView'");
    target.requestAcceptedView = view;
    view = Utils.findRequiredView(source, R.id.i_trip_user_image_request_rejected, "field 'requestRejectedView'");
    target.requestRejectedView = view;
    target.requestPendingImageView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_image_request_pending, "field 'requestPendingImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.i_trip_user_layout_request_pending, "field 'requestPendingLayoutContainer'");
    target.requestPendingLayoutContainer = view;
    // The same view is both a field and a click source. The description names both uses, and
    // castView checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.i_trip_user_button_left_action, "field 'leftActionTextView' and method 'onLeftActionClicked'");
    target.leftActionTextView = Utils.castView(view, R.id.i_trip_user_button_left_action, "field 'leftActionTextView'", TextView.class);
    leftActionClickView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a fast double tap calls the holder's handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftActionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_trip_user_button_right_action, "field 'rightActionTextView' and method 'onRightActionClicked'");
    target.rightActionTextView = Utils.castView(view, R.id.i_trip_user_button_right_action, "field 'rightActionTextView'", TextView.class);
    rightActionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightActionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_trip_user_view_buttons_separator, "field 'actionButtonsSeparatorView'");
    target.actionButtonsSeparatorView = view;
    target.farTripMsgTextView = Utils.findRequiredViewAsType(source, R.id.i_trip_user_text_trip_far_message, "field 'farTripMsgTextView'", TextView.class);
    // The call view is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.i_trip_user_image_call, "field 'callDriverButton' and method 'onCallClicked'");
    target.callDriverButton = view;
    callClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TripUserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines every view field on the holder is null, so none of its methods that touch
    // views may run.
    target.row1LayoutContainer = null;
    target.row2LayoutContainer = null;
    target.row3LayoutContainer = null;
    target.row4LayoutContainer = null;
    target.ctaButtonsLayoutContainer = null;
    target.businessGroupLayoutContainer = null;
    target.picImageView = null;
    target.nameTextView = null;
    target.ageTextView = null;
    target.ratingTextView = null;
    target.destTextView = null;
    target.targetsTextView = null;
    target.carModelTextView = null;
    target.carColorView = null;
    target.businessGroupTextView = null;
    target.carNumberTextView = null;
    target.statusMessageTextView = null;
    target.requestStatusLayoutContainer = null;
    target.requestAcceptedView = null;
    target.requestRejectedView = null;
    target.requestPendingImageView = null;
    target.requestPendingLayoutContainer = null;
    target.leftActionTextView = null;
    target.rightActionTextView = null;
    target.actionButtonsSeparatorView = null;
    target.farTripMsgTextView = null;
    target.callDriverButton = null;

    // Listeners are removed through this object's own references, because the holder's fields no
    // longer point to the views.
    leftActionClickView.setOnClickListener(null);
    leftActionClickView = null;
    rightActionClickView.setOnClickListener(null);
    rightActionClickView = null;
    callClickView.setOnClickListener(null);
    callClickView = null;
  }
}
