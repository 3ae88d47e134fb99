/*
 * Binds LinesActivity's views for ButterKnife. The constructor looks up each required view under
 * the root, assigns it to the activity's field and attaches debouncing click listeners that
 * forward to onReadMoreClicked and onToolBarBackClicked. The two clicked views are kept in fields
 * so that unbind can detach their listeners; unbind also nulls the activity's fields and may be
 * called only once.
 */
package com.dralavik.drd.ui.lines;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class LinesActivity_ViewBinding implements Unbinder {
  private LinesActivity target;

  /**
   * Read-more text view, kept so that unbind can remove its click listener.
   */
  private View view7f080020;

  /**
   * Back button view, kept for the same reason.
   */
  private View view7f08001e;

  @UiThread
  public LinesActivity_ViewBinding(LinesActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LinesActivity_ViewBinding(final LinesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.a_lines_list_tv_read_more, "field 'textViewReadMore' and method 'onReadMoreClicked'");
    target.textViewReadMore = Utils.castView(view, R.id.a_lines_list_tv_read_more, "field 'textViewReadMore'", TextView.class);
    view7f080020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadMoreClicked();
      }
    });
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.a_lines_list_tv_title, "field 'textViewTitle'", TextView.class);
    target.textViewText = Utils.findRequiredViewAsType(source, R.id.a_lines_list_tv_text, "field 'textViewText'", TextView.class);
    target.recyclerViewLines = Utils.findRequiredViewAsType(source, R.id.a_lines_list_recycler_lines, "field 'recyclerViewLines'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.a_lines_list_iv_back, "method 'onToolBarBackClicked'");
    view7f08001e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolBarBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LinesActivity target = this.target;
    // A second unbind fails here instead of working on views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewReadMore = null;
    target.textViewTitle = null;
    target.textViewText = null;
    target.recyclerViewLines = null;

    view7f080020.setOnClickListener(null);
    view7f080020 = null;
    view7f08001e.setOnClickListener(null);
    view7f08001e = null;
  }
}
