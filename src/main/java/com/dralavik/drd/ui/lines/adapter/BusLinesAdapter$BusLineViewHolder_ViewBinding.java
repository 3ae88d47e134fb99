/*
 * Binds the line-name text view of a BusLinesAdapter row to its view holder and clears it again on
 * unbind, which throws if it is called twice.
 */
package com.dralavik.drd.ui.lines.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class BusLinesAdapter$BusLineViewHolder_ViewBinding implements Unbinder {
  private BusLinesAdapter.BusLineViewHolder target;

  @UiThread
  public BusLinesAdapter$BusLineViewHolder_ViewBinding(BusLinesAdapter.BusLineViewHolder target,
      View source) {
    this.target = target;

    // The lookup is limited to the row's own view, so each holder gets its own text view.
    target.textViewLineName = Utils.findRequiredViewAsType(source, R.id.i_line_tv_line_name, "field 'textViewLineName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BusLinesAdapter.BusLineViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewLineName = null;
  }
}
