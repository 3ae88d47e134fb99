/*
 * Connects RecentAddressViewHolder's address text field and its row click to a layout, and
 * disconnects them once. The constructor finds the required views by id, throwing if the layout
 * lacks one, and makes a debounced click on the container call onRecentAddressClicked. unbind
 * nulls the text field and removes the click listener; calling it a second time throws
 * IllegalStateException.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class RecentAddressViewHolder_ViewBinding implements Unbinder {
  private RecentAddressViewHolder target;

  /**
   * The container view, held so that unbind can remove its listener.
   */
  private View view7f080254;

  @UiThread
  public RecentAddressViewHolder_ViewBinding(final RecentAddressViewHolder target, View source) {
    this.target = target;

    View view;
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.i_home_recent_address_text_address, "field 'addressTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.i_home_recent_address_layout_container, "method 'onRecentAddressClicked'");
    view7f080254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecentAddressClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentAddressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressTextView = null;

    view7f080254.setOnClickListener(null);
    view7f080254 = null;
  }
}
