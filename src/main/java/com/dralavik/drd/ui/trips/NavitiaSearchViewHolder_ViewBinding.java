/*
 * Connects a NavitiaSearchViewHolder to its layout. The constructor looks up four required views
 * by id into the holder's fields and attaches debounced click listeners that call cleaText and
 * onBackPressed. unbind reverses this by nulling the fields and detaching the listeners, and may
 * run only once.
 */
package com.dralavik.drd.ui.trips;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class NavitiaSearchViewHolder_ViewBinding implements Unbinder {
  private NavitiaSearchViewHolder target;

  /**
   * The clear-text view, kept so unbind can detach its click listener.
   */
  private View view7f0802d6;

  /**
   * The back view; it has no field on the holder, only a click handler, so it is kept here for
   * unbind.
   */
  private View view7f0802d5;

  @UiThread
  public NavitiaSearchViewHolder_ViewBinding(final NavitiaSearchViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with a message naming the field when the id is not found under
    // source, so a layout missing any of these views fails at binding time.
    target.searchingProgressBar = Utils.findRequiredView(source, R.id.l_search_soi_progress_bar, "field 'searchingProgressBar'");
    target.editTextSearchingText = Utils.findRequiredViewAsType(source, R.id.l_search_soi_edit_text, "field 'editTextSearchingText'", EditText.class);
    target.recyclerViewResults = Utils.findRequiredViewAsType(source, R.id.l_search_soi_recycler, "field 'recyclerViewResults'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.l_search_soi_clear_text, "field 'imageViewClearTextCross' and method 'cleaText'");
    target.imageViewClearTextCross = view;
    view7f0802d6 = view;
    // The debouncing listener drops clicks that arrive before the previous one has settled, so a
    // quick double tap runs cleaText once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cleaText();
      }
    });
    view = Utils.findRequiredView(source, R.id.l_search_soi_back, "method 'onBackPressed'");
    view7f0802d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavitiaSearchViewHolder target = this.target;
    // target doubles as the bound flag: a second unbind throws instead of working on already
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchingProgressBar = null;
    target.editTextSearchingText = null;
    target.recyclerViewResults = null;
    target.imageViewClearTextCross = null;

    view7f0802d6.setOnClickListener(null);
    view7f0802d6 = null;
    view7f0802d5.setOnClickListener(null);
    view7f0802d5 = null;
  }
}
