/*
 * Connects AddressBarViewHolder to its layout. The constructor looks up each required view by id,
 * fills the holder's package-private fields and sets click listeners that call the holder's
 * handlers; unbind undoes all of this. Each clicked view is also kept in a field here so its
 * listener can be removed later.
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

public class AddressBarViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AddressBarViewHolder target;

  private View overlayClickView;
  private View menuClickView;
  private View layoutClickView;
  private View addressTextClickView;
  private View actionClickView;

  /**
   * findRequiredView throws when an id is missing from source, and the description string names
   * the field or method in that error. Each listener is a DebouncingOnClickListener, which drops
   * rapid repeat clicks.
   */
  @UiThread
  public AddressBarViewHolder_ViewBinding(final AddressBarViewHolder target, View source) {
    this.target = target;

    View view;
    // The overlay is both a holder field and a click target, so the same view is stored in both.
    view = Utils.findRequiredView(source, R.id.i_address_bar_view_overlay, "field 'overlayView' and method 'onOverlayClicked'");
    target.overlayView = view;
    overlayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOverlayClicked();
      }
    });
    target.addressesContainer = Utils.findRequiredView(source, R.id.i_address_bar_layout_addresses_container, "field 'addressesContainer'");
    target.addressesInnerContainer = Utils.findRequiredView(source, R.id.i_address_bar_layout_addresses_inner_container, "field 'addressesInnerContainer'");
    view = Utils.findRequiredView(source, R.id.i_address_bar_view_menu, "field 'menuView' and method 'onMenuViewClicked'");
    // castView throws if the view found is not an ImageView.
    target.menuView = Utils.castView(view, R.id.i_address_bar_view_menu, "field 'menuView'", ImageView.class);
    menuClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuViewClicked();
      }
    });
    target.stateIconView = Utils.findRequiredViewAsType(source, R.id.i_address_bar_image_state, "field 'stateIconView'", ImageView.class);
    target.stateTextView = Utils.findRequiredViewAsType(source, R.id.i_address_bar_text_state, "field 'stateTextView'", TextView.class);
    // The address text and the container below both call onAddressBarLayoutClicked, passing the
    // view that was clicked.
    view = Utils.findRequiredView(source, R.id.i_address_bar_edit_address, "field 'addressTextView' and method 'onAddressBarLayoutClicked'");
    target.addressTextView = Utils.castView(view, R.id.i_address_bar_edit_address, "field 'addressTextView'", TextView.class);
    addressTextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressBarLayoutClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.i_address_bar_image_action, "field 'actionImageView' and method 'onActionViewClicked'");
    target.actionImageView = Utils.castView(view, R.id.i_address_bar_image_action, "field 'actionImageView'", ImageView.class);
    actionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionViewClicked(p0);
      }
    });
    // This container has no holder field; only its reference is kept so its listener can be
    // detached.
    view = Utils.findRequiredView(source, R.id.i_address_bar_layout_container, "method 'onAddressBarLayoutClicked'");
    layoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressBarLayoutClicked(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException on a second call. The target is cleared first, then the holder's
   * view fields, then the listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    AddressBarViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.overlayView = null;
    target.addressesContainer = null;
    target.addressesInnerContainer = null;
    target.menuView = null;
    target.stateIconView = null;
    target.stateTextView = null;
    target.addressTextView = null;
    target.actionImageView = null;

    // Detaching each listener removes its reference to the holder, so views that outlive the
    // holder no longer keep it alive.
    overlayClickView.setOnClickListener(null);
    overlayClickView = null;
    menuClickView.setOnClickListener(null);
    menuClickView = null;
    addressTextClickView.setOnClickListener(null);
    addressTextClickView = null;
    actionClickView.setOnClickListener(null);
    actionClickView = null;
    layoutClickView.setOnClickListener(null);
    layoutClickView = null;
  }
}
