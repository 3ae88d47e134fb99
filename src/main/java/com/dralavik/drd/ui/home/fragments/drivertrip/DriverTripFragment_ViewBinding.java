/*
 * Connects a DriverTripFragment to the views of its layout and to its click handlers. The
 * constructor looks up each view by id in the source hierarchy, writes it into a field of the
 * target, and attaches debounced click listeners to eleven views, each calling a handler method on
 * the fragment. Every clickable view is also kept in a private field, because several of them are
 * never stored on the fragment but still need their listener removed. unbind reverses the
 * constructor: it nulls every fragment field, detaches every listener and releases the private
 * references. A second call to unbind throws, so it must be called once per binding.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.AwardProgressView;

public class DriverTripFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is also how a repeated unbind is detected.
   */
  private DriverTripFragment target;

  /**
   * Click views are held here only so unbind can remove their listeners, including views such as
   * the locate-me button that the fragment itself never stores.
   */
  private View ratePedestrianClickView;

  private View navGpsClickView;

  private View wazeClickView;

  private View wazeNavClickView;

  private View googleNavClickView;

  private View tomtomNavClickView;

  private View noThanksClickView;

  private View locateMeClickView;

  private View dropOffCloseClickView;

  private View okayClickView;

  private View thirdPartyCloseClickView;

  @UiThread
  public DriverTripFragment_ViewBinding(final DriverTripFragment target, View source) {
    this.target = target;

    // Reused for each view that needs a listener, so one view can be both assigned to the fragment
    // and wired for clicks.
    View view;
    // findRequiredView throws if the id is missing from the source hierarchy; the quoted text
    // names the field or method in that error message.
    target.thirdPartyNavLayoutView = Utils.findRequiredView(source, R.id.f_driver_trip_layout_third_party_nav, "field 'thirdPartyNavLayoutView'");
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.i_driver_trip_text_duration, "field 'timeTextView'", TextView.class);
    target.disTextView = Utils.findRequiredViewAsType(source, R.id.i_driver_trip_text_distance, "field 'disTextView'", TextView.class);
    target.sharingRideLayout = Utils.findRequiredView(source, R.id.f_driver_trip_layout_sharing_ride, "field 'sharingRideLayout'");
    target.layoutTripDuration = Utils.findRequiredView(source, R.id.f_driver_trip_duration, "field 'layoutTripDuration'");
    // The same view fills layoutRatePedestrian and is kept in ratePedestrianClickView so its
    // listener can be cleared later.
    view = Utils.findRequiredView(source, R.id.f_driver_trip_rate_pedestrian, "field 'layoutRatePedestrian' and method 'onRateUserClicked'");
    target.layoutRatePedestrian = view;
    ratePedestrianClickView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not call
    // onRateUserClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUserClicked();
      }
    });
    target.layoutSubmitPedestrianRating = Utils.findRequiredView(source, R.id.f_driver_trip_layout_rate, "field 'layoutSubmitPedestrianRating'");
    target.textViewRateUserMessage = Utils.findRequiredViewAsType(source, R.id.l_rate_user_message, "field 'textViewRateUserMessage'", TextView.class);
    target.infoBoxRoundedContainer = Utils.findRequiredView(source, R.id.l_info_box_container, "field 'infoBoxRoundedContainer'");
    target.topInfoTextView = Utils.findRequiredViewAsType(source, R.id.l_info_box_text_top_info_message, "field 'topInfoTextView'", TextView.class);
    target.topInfoIconImageView = Utils.findRequiredViewAsType(source, R.id.l_info_box_image_top_info_icon, "field 'topInfoIconImageView'", ImageView.class);
    target.carInfoIconImageView = Utils.findRequiredViewAsType(source, R.id.l_info_box_image_top_info_car, "field 'carInfoIconImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.f_driver_trip_image_gps, "field 'navWithThirdPartyView' and method 'onThirdPartyNavClicked'");
    target.navWithThirdPartyView = view;
    navGpsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThirdPartyNavClicked();
      }
    });
    target.distanceLayout = Utils.findRequiredView(source, R.id.f_driver_trip_layout_distance, "field 'distanceLayout'");
    target.timerLayout = Utils.findRequiredView(source, R.id.f_driver_trip_layout_timer, "field 'timerLayout'");
    target.thirdPartyAppTitleTextView = Utils.findRequiredViewAsType(source, R.id.i_third_party_nav_text_title, "field 'thirdPartyAppTitleTextView'", TextView.class);
    target.congratulationsLayoutContainer = Utils.findRequiredView(source, R.id.f_driver_trip_layout_congratulations, "field 'congratulationsLayoutContainer'");
    target.textViewCongratulationsMessage = Utils.findRequiredViewAsType(source, R.id.item_driver_won_lottery_congratulation_text, "field 'textViewCongratulationsMessage'", TextView.class);
    // Requested as CheckBox, so a view of another type under this id fails here instead of at
    // first use.
    target.cbSwitchAutomatically = Utils.findRequiredViewAsType(source, R.id.cb_switch_automatically, "field 'cbSwitchAutomatically'", CheckBox.class);
    // This button and the view bound next both call onNavWithWazeClicked, so Waze can be started
    // from either the trip screen or the third-party navigation panel.
    view = Utils.findRequiredView(source, R.id.f_driver_trip_image_waze, "field 'btnWazeNavigation' and method 'onNavWithWazeClicked'");
    target.btnWazeNavigation = view;
    wazeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavWithWazeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_third_party_nav_image_waze, "field 'viewWazeNavigation' and method 'onNavWithWazeClicked'");
    target.viewWazeNavigation = view;
    wazeNavClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavWithWazeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_third_party_nav_image_google, "field 'viewGoogleNavigation' and method 'onNavWithGoogleClicked'");
    target.viewGoogleNavigation = view;
    googleNavClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavWithGoogleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_third_party_nav_image_tomtom, "field 'viewTomtomNavigation' and method 'onNavWithTomtomClicked'");
    target.viewTomtomNavigation = view;
    tomtomNavClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavWithTomtomClicked();
      }
    });
    // The no-thanks text and the close text bound at the end both call onCloseThirdPartyNavClicked
    // with the clicked view p0; they are the only handlers here that receive the view.
    view = Utils.findRequiredView(source, R.id.i_third_party_nav_text_no_thanks, "field 'viewDralaVikNavigation' and method 'onCloseThirdPartyNavClicked'");
    target.viewDralaVikNavigation = view;
    noThanksClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseThirdPartyNavClicked(p0);
      }
    });
    target.textViewTripPublishedTitle = Utils.findRequiredViewAsType(source, R.id.i_trip_published_text_published_title, "field 'textViewTripPublishedTitle'", TextView.class);
    target.textViewTripPublishedText = Utils.findRequiredViewAsType(source, R.id.i_trip_published_text_published_text, "field 'textViewTripPublishedText'", TextView.class);
    target.viewLineAwardProgressHolder = Utils.findRequiredView(source, R.id.f_driver_trip_award_progress_holder, "field 'viewLineAwardProgressHolder'");
    // Bound as AwardProgressView, the custom widget, so the fragment can use its own methods
    // without casting.
    target.lineAwardProgressView = Utils.findRequiredViewAsType(source, R.id.f_driver_trip_award_progress, "field 'lineAwardProgressView'", AwardProgressView.class);
    // From here on the views get only a listener; the fragment has no field for them, so the
    // private click field is their only reference.
    view = Utils.findRequiredView(source, R.id.f_driver_trip_image_location, "method 'onLocateMeClicked'");
    locateMeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocateMeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_driver_trip_image_drop_off, "method 'onDropOffPedestrianClicked'");
    dropOffCloseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDropOffPedestrianClicked();
      }
    });
    // Closing the congratulations box calls onDismissWonLotteryMessage.
    view = Utils.findRequiredView(source, R.id.item_driver_won_lottery_congratulation_close_btn, "method 'onDismissWonLotteryMessage'");
    okayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismissWonLotteryMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_third_party_nav_text_close, "method 'onCloseThirdPartyNavClicked'");
    thirdPartyCloseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseThirdPartyNavClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverTripFragment target = this.target;
    // A second call fails fast instead of clearing fields that may already belong to a new
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so even if a later step throws, this binding counts as
    // released.
    this.target = null;

    // Fragment fields are nulled so the fragment stops holding views of a destroyed hierarchy.
    target.thirdPartyNavLayoutView = null;
    target.timeTextView = null;
    target.disTextView = null;
    target.sharingRideLayout = null;
    target.layoutTripDuration = null;
    target.layoutRatePedestrian = null;
    target.layoutSubmitPedestrianRating = null;
    target.textViewRateUserMessage = null;
    target.infoBoxRoundedContainer = null;
    target.topInfoTextView = null;
    target.topInfoIconImageView = null;
    target.carInfoIconImageView = null;
    target.navWithThirdPartyView = null;
    target.distanceLayout = null;
    target.timerLayout = null;
    target.thirdPartyAppTitleTextView = null;
    target.congratulationsLayoutContainer = null;
    target.textViewCongratulationsMessage = null;
    target.cbSwitchAutomatically = null;
    target.btnWazeNavigation = null;
    target.viewWazeNavigation = null;
    target.viewGoogleNavigation = null;
    target.viewTomtomNavigation = null;
    target.viewDralaVikNavigation = null;
    target.textViewTripPublishedTitle = null;
    target.textViewTripPublishedText = null;
    target.viewLineAwardProgressHolder = null;
    target.lineAwardProgressView = null;

    // Each listener captures the fragment, so it is removed before the reference is dropped;
    // otherwise a view that outlives the binding would keep the fragment reachable.
    ratePedestrianClickView.setOnClickListener(null);
    ratePedestrianClickView = null;
    navGpsClickView.setOnClickListener(null);
    navGpsClickView = null;
    wazeClickView.setOnClickListener(null);
    wazeClickView = null;
    wazeNavClickView.setOnClickListener(null);
    wazeNavClickView = null;
    googleNavClickView.setOnClickListener(null);
    googleNavClickView = null;
    tomtomNavClickView.setOnClickListener(null);
    tomtomNavClickView = null;
    noThanksClickView.setOnClickListener(null);
    noThanksClickView = null;
    locateMeClickView.setOnClickListener(null);
    locateMeClickView = null;
    dropOffCloseClickView.setOnClickListener(null);
    dropOffCloseClickView = null;
    okayClickView.setOnClickListener(null);
    okayClickView = null;
    thirdPartyCloseClickView.setOnClickListener(null);
    thirdPartyCloseClickView = null;
  }
}
