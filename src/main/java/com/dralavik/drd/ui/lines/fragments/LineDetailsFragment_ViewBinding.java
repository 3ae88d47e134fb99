/*
 * Connects LineDetailsFragment's annotated fields and click handlers to views under a given root
 * view, and undoes that in unbind. The constructor fills the four view fields and sets click
 * listeners on the back icon and the show-more button. It keeps those two views so unbind can
 * remove their listeners later. unbind clears the target first, so it can run only once.
 */
package com.dralavik.drd.ui.lines.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class LineDetailsFragment_ViewBinding implements Unbinder {
  private LineDetailsFragment target;

  private View view7f0b0371;

  private View view7f0b036f;

  @UiThread
  public LineDetailsFragment_ViewBinding(final LineDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field or method in the message, if the id is missing
    // from the source view or has the wrong type.
    target.textViewLineTitle = Utils.findRequiredViewAsType(source, R.id.f_line_details_tv_line_title, "field 'textViewLineTitle'", TextView.class);
    target.textViewLineMessage = Utils.findRequiredViewAsType(source, R.id.f_line_details_tv_message, "field 'textViewLineMessage'", TextView.class);
    target.layoutIntervals = Utils.findRequiredViewAsType(source, R.id.f_line_details_layout_intervals, "field 'layoutIntervals'", LinearLayout.class);
    target.layoutStations = Utils.findRequiredViewAsType(source, R.id.f_line_details_layout_stations, "field 'layoutStations'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.f_line_details_iv_back, "method 'onBackToolbarClicked'");
    view7f0b0371 = view;
    // DebouncingOnClickListener drops clicks that arrive in the same quick burst, so a double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackToolbarClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_line_details_btn_show_more, "method 'onShowMoreClicked'");
    view7f0b036f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMoreClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LineDetailsFragment target = this.target;
    // Because target is nulled right after this check, a second unbind call fails here instead of
    // touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewLineTitle = null;
    target.textViewLineMessage = null;
    target.layoutIntervals = null;
    target.layoutStations = null;

    // Removing the listeners releases the anonymous classes, which still reference the fragment.
    view7f0b0371.setOnClickListener(null);
    view7f0b0371 = null;
    view7f0b036f.setOnClickListener(null);
    view7f0b036f = null;
  }
}
