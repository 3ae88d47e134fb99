/*
 * Connects a DriverFragment to its inflated layout. The constructor looks up each required view by
 * id in source and assigns it to the fragment's fields. For six clickable views it installs a
 * debounced listener that calls the matching fragment method, and keeps those views in private
 * fields so unbind can later detach their listeners. Every lookup throws when an id is absent, so
 * the layout must be complete before construction. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.dralavik.drd.ui.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class DriverFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null value to detect a repeated call.
   */
  private DriverFragment target;

  /**
   * Each View field below holds a clicked view only so unbind can remove its listener.
   */
  private View lotteryContainerClick;

  /**
   * Holds the f_driver_layout_balance view, whose clicks call cashBalance.
   */
  private View offersClick;

  private View onlineUsersCloseClick;

  private View destInfoCloseClick;

  private View locateMeClick;

  private View balanceContainerClick;

  @UiThread
  public DriverFragment_ViewBinding(final DriverFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description text only names the
    // field and method in that error. The container is both a fragment field and a click target.
    view = Utils.findRequiredView(source, R.id.f_driver_layout_top_info_container, "field 'onlineUsersContainer' and method 'onCloseOnlineUserInfoClicked'");
    target.onlineUsersContainer = view;
    onlineUsersCloseClick = view;
    // Debounced listener: a click that arrives while an earlier debounced click is still pending
    // is ignored, so a double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseOnlineUserInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.l_orange_info_box_container, "field 'destInfoContainer' and method 'onCloseDestInfoInfoClicked'");
    target.destInfoContainer = view;
    destInfoCloseClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseDestInfoInfoClicked();
      }
    });
    target.onlineUsersTextView = Utils.findRequiredViewAsType(source, R.id.f_driver_text_top_info_message, "field 'onlineUsersTextView'", TextView.class);
    // Looked up as a plain View, so any widget type at this id is accepted.
    target.onlineUsersIconView = Utils.findRequiredView(source, R.id.f_driver_image_top_info_icon, "field 'onlineUsersIconView'");
    target.hopzBalanceTextView = Utils.findRequiredViewAsType(source, R.id.f_driver_text_balanace, "field 'hopzBalanceTextView'", TextView.class);
    target.lotteryBalanceTextView = Utils.findRequiredViewAsType(source, R.id.f_driver_text_lottery, "field 'lotteryBalanceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_driver_layout_lottery_container, "field 'lotteryContainerView' and method 'onLotteryClicked'");
    target.lotteryContainerView = view;
    lotteryContainerClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLotteryClicked();
      }
    });
    // castView throws if the element with this id is not an ImageView.
    target.offersImageView = Utils.findRequiredViewAsType(source, R.id.f_driver_layout_offers, "field 'offersImageView'", ImageView.class);
    // Bound for its click only; the fragment gets no field for this view.
    view = Utils.findRequiredView(source, R.id.f_driver_layout_balance, "method 'cashBalance'");
    offersClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cashBalance();
      }
    });
    target.layoutUserBalance = Utils.findRequiredView(source, R.id.layoutUserBalance, "field 'layoutUserBalance'");
    target.layoutPedestrianRequest = Utils.findRequiredView(source, R.id.layoutPedestrianRequest, "field 'layoutPedestrianRequest'");
    view = Utils.findRequiredView(source, R.id.f_driver_layout_my_location, "method 'onLocateMeClicked'");
    locateMeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocateMeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_driver_layout_22_hopiz_balance, "method 'onDriverBalanceClicked'");
    balanceContainerClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDriverBalanceClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverFragment target = this.target;
    // Reading and clearing target first makes a repeated unbind fail here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onlineUsersContainer = null;
    target.destInfoContainer = null;
    target.onlineUsersTextView = null;
    target.onlineUsersIconView = null;
    target.hopzBalanceTextView = null;
    target.lotteryBalanceTextView = null;
    target.lotteryContainerView = null;
    target.offersImageView = null;
    target.layoutUserBalance = null;
    target.layoutPedestrianRequest = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer keep the fragment reachable.
    lotteryContainerClick.setOnClickListener(null);
    lotteryContainerClick = null;
    offersClick.setOnClickListener(null);
    offersClick = null;
    onlineUsersCloseClick.setOnClickListener(null);
    onlineUsersCloseClick = null;
    destInfoCloseClick.setOnClickListener(null);
    destInfoCloseClick = null;
    locateMeClick.setOnClickListener(null);
    locateMeClick = null;
    balanceContainerClick.setOnClickListener(null);
    balanceContainerClick = null;
  }
}
