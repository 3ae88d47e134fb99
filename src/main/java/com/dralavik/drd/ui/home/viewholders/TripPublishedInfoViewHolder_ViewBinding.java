/*
 * Connects TripPublishedInfoViewHolder's title, message and icon fields and its close button to a
 * layout, and disconnects them once. The three fields are found by id with a type check that
 * throws if the layout lacks the view. A debounced click on the close image calls
 * onCloseInfoClicked. unbind nulls the fields, removes the close listener and throws
 * IllegalStateException on a second call.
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

public class TripPublishedInfoViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind; that null marks the bindings as already cleared.
   */
  private TripPublishedInfoViewHolder target;

  /**
   * The close image, held so that unbind can detach its click listener.
   */
  private View view7f080282;

  @UiThread
  public TripPublishedInfoViewHolder_ViewBinding(
      final TripPublishedInfoViewHolder target, View source) {
    this.target = target;

    View view;
    target.publishedTitleTextView =
        Utils.findRequiredViewAsType(source, R.id.i_trip_published_text_published_title,
            "field 'publishedTitleTextView'", TextView.class);
    target.publishedMsgTextView =
        Utils.findRequiredViewAsType(source, R.id.i_trip_published_text_published_text,
            "field 'publishedMsgTextView'", TextView.class);
    target.iconImageView =
        Utils.findRequiredViewAsType(source, R.id.i_trip_published_icon, "field 'iconImageView'",
            ImageView.class);
    view = Utils.findRequiredView(source, R.id.i_trip_published_image_top_info_close,
        "method 'onCloseInfoClicked'");
    view7f080282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseInfoClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TripPublishedInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publishedTitleTextView = null;
    target.publishedMsgTextView = null;
    target.iconImageView = null;

    view7f080282.setOnClickListener(null);
    view7f080282 = null;
  }
}
