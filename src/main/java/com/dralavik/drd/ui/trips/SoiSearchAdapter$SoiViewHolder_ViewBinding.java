/*
 * Fills a SoiSearchAdapter.SoiViewHolder's title and address TextViews from a row view. The lookup
 * throws with a message naming the field if either id is missing, and unbind clears both fields.
 */
package com.dralavik.drd.ui.trips;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class SoiSearchAdapter$SoiViewHolder_ViewBinding implements Unbinder {
  private SoiSearchAdapter.SoiViewHolder target;

  @UiThread
  public SoiSearchAdapter$SoiViewHolder_ViewBinding(SoiSearchAdapter.SoiViewHolder target,
      View source) {
    this.target = target;

    target.textViewSoiTitle = Utils.findRequiredViewAsType(source, R.id.textViewSoiTitle, "field 'textViewSoiTitle'", TextView.class);
    target.textViewSoiAddress = Utils.findRequiredViewAsType(source, R.id.textViewSoiAddress, "field 'textViewSoiAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoiSearchAdapter.SoiViewHolder target = this.target;
    // A null target marks the bindings as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewSoiTitle = null;
    target.textViewSoiAddress = null;
  }
}
