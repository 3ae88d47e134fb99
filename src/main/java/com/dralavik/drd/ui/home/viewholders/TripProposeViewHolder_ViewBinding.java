/*
 * Connects TripProposeViewHolder's eight view fields and three click handlers to a layout, and
 * disconnects them once. The call row is stored in a field and also given a click listener, while
 * the cancel and create-trip buttons get listeners only. Each listener is debounced and calls the
 * matching holder method. unbind nulls every field, detaches all three listeners and throws if it
 * runs again.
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

public class TripProposeViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, so a second unbind finds null and throws.
   */
  private TripProposeViewHolder target;

  /**
   * The call row, held so that unbind can clear its listener.
   */
  private View view7f0802dd;

  /**
   * The cancel button, held only so that unbind can clear its listener.
   */
  private View view7f0800b4;

  /**
   * The create-trip button, held only so that unbind can clear its listener.
   */
  private View view7f0800b5;

  @UiThread
  public TripProposeViewHolder_ViewBinding(final TripProposeViewHolder target, View source) {
    this.target = target;

    View view;
    target.imageViewUserImage = Utils.findRequiredViewAsType(source, R.id.imageViewUserImage, "field 'imageViewUserImage'", ImageView.class);
    target.textViewUserName = Utils.findRequiredViewAsType(source, R.id.textViewUserName, "field 'textViewUserName'", TextView.class);
    target.textViewUserAge = Utils.findRequiredViewAsType(source, R.id.textViewUserAge, "field 'textViewUserAge'", TextView.class);
    target.textViewUserGroup = Utils.findRequiredViewAsType(source, R.id.textViewUserGroup, "field 'textViewUserGroup'", TextView.class);
    target.textViewRating = Utils.findRequiredViewAsType(source, R.id.textViewRating, "field 'textViewRating'", TextView.class);
    target.textViewUserSOIs = Utils.findRequiredViewAsType(source, R.id.textViewUserSOIs, "field 'textViewUserSOIs'", TextView.class);
    // Looked up without a type check because the field is declared as a plain View.
    target.layoutGroupHolder = Utils.findRequiredView(source, R.id.layoutGroupHolder, "field 'layoutGroupHolder'");
    // One lookup serves both the field and the click handler; the description names both in the
    // error thrown if the id is missing.
    view = Utils.findRequiredView(source, R.id.layoutCallPedestrian, "field 'layoutCallPedestrian' and method 'onCallClicked'");
    target.layoutCallPedestrian = view;
    view7f0802dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClicked'");
    view7f0800b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCreateTrip, "method 'onCreateTripClicked'");
    view7f0800b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateTripClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TripProposeViewHolder target = this.target;
    // The guard runs before any field is touched, so a repeated unbind changes nothing before it
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewUserImage = null;
    target.textViewUserName = null;
    target.textViewUserAge = null;
    target.textViewUserGroup = null;
    target.textViewRating = null;
    target.textViewUserSOIs = null;
    target.layoutGroupHolder = null;
    target.layoutCallPedestrian = null;

    view7f0802dd.setOnClickListener(null);
    view7f0802dd = null;
    view7f0800b4.setOnClickListener(null);
    view7f0800b4 = null;
    view7f0800b5.setOnClickListener(null);
    view7f0800b5 = null;
  }
}
