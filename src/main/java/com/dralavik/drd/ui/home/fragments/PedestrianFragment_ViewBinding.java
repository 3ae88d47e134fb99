/*
 * Binds the pedestrian home screen's views to the fields of a PedestrianFragment and routes its
 * five clickable views to the fragment's handler methods. The constructor looks up each view by id
 * in the given root view, stores it in the fragment, and attaches a click listener that calls the
 * matching handler. unbind() undoes all of this: it nulls the fragment's view fields and detaches
 * every listener it attached. It may be called only once per binding, because a second call finds
 * the target already cleared and throws.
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

public class PedestrianFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind(), so a null value means the bindings were already
   * cleared.
   */
  private PedestrianFragment target;

  /**
   * Keeps the pedestrian-pass button so unbind() can detach the listener set on it; the four
   * fields below do the same for their own click targets.
   */
  private View view2131231149;

  private View view2131230995;

  private View view2131231148;

  private View view2131231147;

  private View view2131231439;

  @UiThread
  public PedestrianFragment_ViewBinding(final PedestrianFragment target, View source) {
    this.target = target;

    View view;
    target.bottomInfoContainer = Utils.findRequiredView(source, R.id.f_pedestrian_layout_bottom_info_container, "field 'bottomInfoContainer'");
    target.whiteInfoImage = Utils.findRequiredView(source, R.id.f_pedestrian_ic_info_white, "field 'whiteInfoImage'");
    // Besides requiring the view, this variant checks that it is a TextView, so a layout change to
    // another widget type fails here rather than later in the fragment.
    target.bottomInfoTextView = Utils.findRequiredViewAsType(source, R.id.f_pedestrian_text_bottom_info_message, "field 'bottomInfoTextView'", TextView.class);
    target.topInfoContainer = Utils.findRequiredView(source, R.id.f_pedestrian_layout_top_info_container, "field 'topInfoContainer'");
    target.topInfoTextView = Utils.findRequiredViewAsType(source, R.id.l_info_box_text_top_info_message, "field 'topInfoTextView'", TextView.class);
    target.topInfoIconImageView = Utils.findRequiredViewAsType(source, R.id.l_info_box_image_top_info_icon, "field 'topInfoIconImageView'", ImageView.class);
    target.carInfoIconImageView = Utils.findRequiredViewAsType(source, R.id.l_info_box_image_top_info_car, "field 'carInfoIconImageView'", ImageView.class);
    target.distanceContainer = Utils.findRequiredView(source, R.id.f_pedestrian_layout_distance_container, "field 'distanceContainer'");
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.f_pedestrian_text_distance, "field 'distanceTextView'", TextView.class);
    target.tripUserViewContainer = Utils.findRequiredView(source, R.id.f_pedestrian_layout_trip_user, "field 'tripUserViewContainer'");
    target.destinationPublishedContainer = Utils.findRequiredView(source, R.id.f_pedestrian_destination_published_container, "field 'destinationPublishedContainer'");
    target.orangeBoxContainer = Utils.findRequiredView(source, R.id.l_orange_info_box_container, "field 'orangeBoxContainer'");
    target.orangeBoxMessageTextView = Utils.findRequiredViewAsType(source, R.id.l_orange_info_box_text, "field 'orangeBoxMessageTextView'", TextView.class);
    // The local view is reused for each click target, and each one is also kept in its own field
    // because unbind() needs it again.
    view = Utils.findRequiredView(source, R.id.f_pedestrian_btn_ped_pass, "method 'onPedPassClicked'");
    view2131231149 = view;
    // The debouncing listener drops a second click that lands before the first has been handled,
    // so a double tap calls onPedPassClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPedPassClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.l_orange_info_box_close, "method 'onCloseDestInfoInfoClicked'");
    view2131230995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseDestInfoInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_pedestrian_btn_locate_me, "method 'onLocateMeClicked'");
    view2131231148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocateMeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_pedestrian_layout_bottom_info_close, "method 'onBottomInfoCloseClicked'");
    view2131231147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomInfoCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_pedestrian_layout_top_info_close, "method 'onTopInfoCloseClicked'");
    view2131231439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopInfoCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PedestrianFragment target = this.target;
    // Guards against a second unbind(): the target is read and nulled before any cleanup, so the
    // repeat call throws instead of running the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views after its layout is gone.
    target.bottomInfoContainer = null;
    target.whiteInfoImage = null;
    target.bottomInfoTextView = null;
    target.topInfoContainer = null;
    target.topInfoTextView = null;
    target.topInfoIconImageView = null;
    target.carInfoIconImageView = null;
    target.distanceContainer = null;
    target.distanceTextView = null;
    target.tripUserViewContainer = null;
    target.destinationPublishedContainer = null;
    target.orangeBoxContainer = null;
    target.orangeBoxMessageTextView = null;

    // Each listener is removed before its view reference is dropped, so the views stop calling
    // into the fragment.
    view2131231149.setOnClickListener(null);
    view2131231149 = null;
    view2131230995.setOnClickListener(null);
    view2131230995 = null;
    view2131231148.setOnClickListener(null);
    view2131231148 = null;
    view2131231147.setOnClickListener(null);
    view2131231147 = null;
    view2131231439.setOnClickListener(null);
    view2131231439 = null;
  }
}
