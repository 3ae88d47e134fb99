/*
 * Connects MenuViewHolder's annotated fields and click handlers to the views inside the menu
 * layout, and later detaches them. ButterKnife.bind(this, itemView) in the holder builds this
 * object. The constructor looks up each view by id under source, stores it in the holder's field
 * and attaches a click listener that calls the matching holder method. unbind reverses this
 * exactly once, clearing the holder's fields and removing every listener the constructor attached.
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.ModeSwitchView;

/**
 * Holds the holder only until unbind; a null target marks the bindings as already cleared.
 */
public class MenuViewHolder_ViewBinding implements Unbinder {
  private MenuViewHolder target;

  /**
   * Clickable views are kept here apart from the holder's fields because two of them, the settings
   * icon and the share-token entry, have no field, and unbind needs all thirteen to remove their
   * listeners.
   */
  private View accountLayoutClickView;
  private View settingsClickView;
  private View loginClickView;
  private View targetsClickView;
  private View paymentClickView;
  private View linesClickView;
  private View networkClickView;
  private View hopeStoreClickView;
  private View invitationClickView;
  private View infoClickView;
  private View pedPassClickView;
  private View driverBalanceClickView;
  private View shareTokenClickView;

  /**
   * Must run on the UI thread. Utils.findRequiredView throws when an id is absent from source, and
   * castView throws when the view has the wrong type, so a layout that drops or retypes a bound
   * view fails here at bind time.
   */
  @UiThread
  public MenuViewHolder_ViewBinding(final MenuViewHolder target, View source) {
    this.target = target;

    View view;
    // The account block is bound as a plain View, so no cast is needed; its clicks go to
    // onSettingsClicked, the same handler as the settings icon.
    view = Utils.findRequiredView(source, R.id.i_home_menu_layout_account, "field 'accountLayoutView' and method 'onSettingsClicked'");
    target.accountLayoutView = view;
    accountLayoutClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap runs the holder's handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_login, "field 'loginTextView' and method 'onLoginClicked'");
    target.loginTextView = Utils.castView(view, R.id.i_home_menu_text_login, "field 'loginTextView'", TextView.class);
    loginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLoginClicked();
      }
    });
    // Views without a click handler are found and cast in a single call.
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.i_home_menu_text_name, "field 'nameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_targets, "field 'targetsTextView' and method 'onTargetsClicked'");
    target.targetsTextView = Utils.castView(view, R.id.i_home_menu_text_targets, "field 'targetsTextView'", TextView.class);
    targetsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTargetsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_money, "field 'paymentTextView' and method 'onPaymentClicked'");
    target.paymentTextView = Utils.castView(view, R.id.i_home_menu_text_money, "field 'paymentTextView'", TextView.class);
    paymentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPaymentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_lines_list, "field 'linesTextView' and method 'onLinesClicked'");
    target.linesTextView = Utils.castView(view, R.id.i_home_menu_text_lines_list, "field 'linesTextView'", TextView.class);
    linesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLinesClicked();
      }
    });
    target.linesLayout = Utils.findRequiredViewAsType(source, R.id.i_home_menu_layout_lines_list, "field 'linesLayout'", ShimmerFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_network, "field 'networkTextView' and method 'onNetworkClicked'");
    target.networkTextView = Utils.castView(view, R.id.i_home_menu_text_network, "field 'networkTextView'", TextView.class);
    networkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNetworkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_hop_store, "field 'hopeStoreTextView' and method 'onHopStoreClicked'");
    target.hopeStoreTextView = Utils.castView(view, R.id.i_home_menu_text_hop_store, "field 'hopeStoreTextView'", TextView.class);
    hopeStoreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHopStoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_invitation, "field 'invitationTextView' and method 'onInviteClicked'");
    target.invitationTextView = Utils.castView(view, R.id.i_home_menu_text_invitation, "field 'invitationTextView'", TextView.class);
    invitationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInviteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_info, "field 'infoTextView' and method 'onInfoClicked'");
    target.infoTextView = Utils.castView(view, R.id.i_home_menu_text_info, "field 'infoTextView'", TextView.class);
    infoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_ped_pass, "field 'pedPassTextView' and method 'onPedPassClicked'");
    target.pedPassTextView = Utils.castView(view, R.id.i_home_menu_text_ped_pass, "field 'pedPassTextView'", TextView.class);
    pedPassClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPedPassClicked();
      }
    });
    // The balance row calls onDriverBalanceClicked, which the holder routes to the store action.
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_driver_balance, "field 'driverBalanceTextView' and method 'onDriverBalanceClicked'");
    target.driverBalanceTextView = Utils.castView(view, R.id.i_home_menu_text_driver_balance, "field 'driverBalanceTextView'", TextView.class);
    driverBalanceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDriverBalanceClicked();
      }
    });
    target.picImageView = Utils.findRequiredViewAsType(source, R.id.i_home_menu_image_pic, "field 'picImageView'", ImageView.class);
    target.starImageView = Utils.findRequiredViewAsType(source, R.id.i_home_menu_layout_lines_star, "field 'starImageView'", ImageView.class);
    target.pedIconImageView = Utils.findRequiredViewAsType(source, R.id.i_home_menu_image_ped_mode, "field 'pedIconImageView'", ImageView.class);
    target.driverIconImageView = Utils.findRequiredViewAsType(source, R.id.i_home_menu_image_driver_mode, "field 'driverIconImageView'", ImageView.class);
    target.modeSwitchView = Utils.findRequiredViewAsType(source, R.id.i_home_menu_switch_mode, "field 'modeSwitchView'", ModeSwitchView.class);
    // The settings icon and the share-token entry are bound only for clicks, since the holder has
    // no fields for them.
    view = Utils.findRequiredView(source, R.id.i_home_menu_image_settings, "method 'onSettingsClicked'");
    settingsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_menu_text_share_my_token, "method 'onShareTokenClicked'");
    shareTokenClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareTokenClicked();
      }
    });
  }

  /**
   * Callable once: a second call throws because the first one set target to null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field resets is what makes the guard above reject every later
    // call.
    this.target = null;

    // After these resets the holder's view fields are null, so an onBindView call on it would
    // throw NullPointerException.
    target.accountLayoutView = null;
    target.loginTextView = null;
    target.nameTextView = null;
    target.targetsTextView = null;
    target.paymentTextView = null;
    target.linesTextView = null;
    target.linesLayout = null;
    target.networkTextView = null;
    target.hopeStoreTextView = null;
    target.invitationTextView = null;
    target.infoTextView = null;
    target.pedPassTextView = null;
    target.driverBalanceTextView = null;
    target.picImageView = null;
    target.starImageView = null;
    target.pedIconImageView = null;
    target.driverIconImageView = null;
    target.modeSwitchView = null;

    // Each anonymous listener captures the holder, so removing them ends the views' references to
    // it; the view references held here are then dropped too.
    accountLayoutClickView.setOnClickListener(null);
    accountLayoutClickView = null;
    loginClickView.setOnClickListener(null);
    loginClickView = null;
    targetsClickView.setOnClickListener(null);
    targetsClickView = null;
    paymentClickView.setOnClickListener(null);
    paymentClickView = null;
    linesClickView.setOnClickListener(null);
    linesClickView = null;
    networkClickView.setOnClickListener(null);
    networkClickView = null;
    hopeStoreClickView.setOnClickListener(null);
    hopeStoreClickView = null;
    invitationClickView.setOnClickListener(null);
    invitationClickView = null;
    infoClickView.setOnClickListener(null);
    infoClickView = null;
    pedPassClickView.setOnClickListener(null);
    pedPassClickView = null;
    driverBalanceClickView.setOnClickListener(null);
    driverBalanceClickView = null;
    settingsClickView.setOnClickListener(null);
    settingsClickView = null;
    shareTokenClickView.setOnClickListener(null);
    shareTokenClickView = null;
  }
}
