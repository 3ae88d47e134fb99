/*
 * Binds the boarded-info panel of a PedestrianTripFragment and routes its three clickable views to
 * the fragment's handlers. The constructor looks up each view, stores it and attaches a debounced
 * click listener. unbind(), which may run only once, nulls the field and detaches each listener.
 */
package com.dralavik.drd.ui.home.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class PedestrianTripFragment_ViewBinding implements Unbinder {
  /**
   * A null target means unbind() has already run.
   */
  private PedestrianTripFragment target;

  private View view2131231159;

  private View view2131231158;

  private View view2131231162;

  @UiThread
  public PedestrianTripFragment_ViewBinding(final PedestrianTripFragment target, View source) {
    this.target = target;

    View view;
    target.onBoardedInfoLayout = Utils.findRequiredView(source, R.id.f_pedestrian_trip_layout_boarded_info, "field 'onBoardedInfoLayout'");
    view = Utils.findRequiredView(source, R.id.f_pedestrian_trip_image_top_info_close, "method 'onCloseOnboardedInfoClicked'");
    view2131231159 = view;
    // Debouncing drops a repeat click that arrives before the first has been handled, so one tap
    // closes the panel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseOnboardedInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_pedestrian_trip_image_locate_me, "method 'onLocateMeClicked'");
    view2131231158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocateMeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_pedestrian_trip_layout_evaluate_trip, "method 'onEvaluateTripClicked'");
    view2131231162 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEvaluateTripClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PedestrianTripFragment target = this.target;
    // The target is read and nulled first, so a repeated unbind() throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.onBoardedInfoLayout = null;

    // Listeners are removed before the view references are dropped.
    view2131231159.setOnClickListener(null);
    view2131231159 = null;
    view2131231158.setOnClickListener(null);
    view2131231158 = null;
    view2131231162.setOnClickListener(null);
    view2131231162 = null;
  }
}
