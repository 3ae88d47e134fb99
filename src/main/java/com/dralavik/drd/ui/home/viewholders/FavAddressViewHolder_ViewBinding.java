/*
 * Connects FavAddressViewHolder to its layout. The constructor fills the holder's view fields by
 * id and attaches debounced click listeners to four views that call the holder's handlers. unbind
 * clears the fields, detaches the listeners and refuses to run twice.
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

public class FavAddressViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private FavAddressViewHolder target;

  private View startNowClickView;
  private View startLaterClickView;
  private View editClickView;
  private View setAddressClickView;

  /**
   * Every lookup is required, so any id missing from source makes findRequiredView throw and names
   * the field or method in the message. The five field views come first, then the four click
   * targets.
   */
  @UiThread
  public FavAddressViewHolder_ViewBinding(final FavAddressViewHolder target, View source) {
    this.target = target;

    View view;
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.i_home_fav_address_image_icon, "field 'iconImageView'", ImageView.class);
    target.labelTextView = Utils.findRequiredViewAsType(source, R.id.i_home_fav_address_text_label, "field 'labelTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.i_home_fav_address_text_address, "field 'addressTextView'", TextView.class);
    target.laterTextView = Utils.findRequiredViewAsType(source, R.id.i_home_fav_address_tv_start_later, "field 'laterTextView'", TextView.class);
    target.actionsLayout = Utils.findRequiredView(source, R.id.i_home_fav_address_layout_actions, "field 'actionsLayout'");
    // This id and the three after it are click targets only and have no holder field. Each view is
    // kept here so its listener can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.i_home_fav_address_text_start_now, "method 'onStartTripNowClicked'");
    startNowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTripNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.i_home_fav_address_layout_start_later, "method 'onStartTripLaterClicked'");
    startLaterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTripLaterClicked();
      }
    });
    // The clicked edit view p0 is passed through, so the container receives the exact view that
    // was tapped.
    view = Utils.findRequiredView(source, R.id.i_home_fav_address_image_edit, "method 'onEditAddressClicked'");
    editClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAddressClicked(p0);
      }
    });
    // This tap is forwarded whether or not an address is set; onSetAddressClicked itself ignores
    // it when one exists.
    view = Utils.findRequiredView(source, R.id.i_home_fav_address_layout_address, "method 'onSetAddressClicked'");
    setAddressClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetAddressClicked(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException if called again. Clearing the target first marks the binding as
   * gone before the fields and listeners are released.
   */
  @Override
  @CallSuper
  public void unbind() {
    FavAddressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.labelTextView = null;
    target.addressTextView = null;
    target.laterTextView = null;
    target.actionsLayout = null;

    // Removing each listener drops its reference to the holder. The kept view fields are then
    // cleared so this object holds no views.
    startNowClickView.setOnClickListener(null);
    startNowClickView = null;
    startLaterClickView.setOnClickListener(null);
    startLaterClickView = null;
    editClickView.setOnClickListener(null);
    editClickView = null;
    setAddressClickView.setOnClickListener(null);
    setAddressClickView = null;
  }
}
