/*
 * Wires one row of the business-group list to its holder: the constructor looks up the picture,
 * name and address views and assigns them to the holder, and turns a click on the row container
 * into a call to the holder's onItemClicked. unbind reverses this by clearing those references and
 * the listener, and it can be called only once.
 */
package com.dralavik.drd.ui.authentication;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public final class SelectBusinessGroupFragment$EnterpriseViewHolder_ViewBinding implements Unbinder {
  private SelectBusinessGroupFragment.EnterpriseViewHolder target;

  /**
   * Keeps the row container so that unbind can detach the click listener it attached.
   */
  private View view7f080226;

  @UiThread
  public SelectBusinessGroupFragment$EnterpriseViewHolder_ViewBinding(final SelectBusinessGroupFragment.EnterpriseViewHolder target, View source) {
    this.target = target;

    View view;
    target.picImageView = Utils.findRequiredViewAsType(source, R.id.i_business_group_image_picture, "field 'picImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.i_business_group_text_name, "field 'nameTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.i_business_group_text_address, "field 'addressTextView'", TextView.class);
    // The binding fails here if the inflated row has no container view, so every row layout must
    // include it.
    view = Utils.findRequiredView(source, R.id.i_business_group_layout_container, "method 'onItemClicked'");
    view7f080226 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SelectBusinessGroupFragment.EnterpriseViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picImageView = null;
    target.nameTextView = null;
    target.addressTextView = null;

    view7f080226.setOnClickListener(null);
    view7f080226 = null;
  }
}
