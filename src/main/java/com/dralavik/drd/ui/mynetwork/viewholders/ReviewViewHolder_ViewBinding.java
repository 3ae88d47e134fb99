/*
 * Fills the four view fields of a `ReviewViewHolder` by id, and clears them on `unbind`.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class ReviewViewHolder_ViewBinding implements Unbinder {
  private ReviewViewHolder target;

  @UiThread
  public ReviewViewHolder_ViewBinding(ReviewViewHolder target, View source) {
    this.target = target;

    // Each lookup throws `IllegalStateException` when the id is missing or the view has the wrong
    // type. The order of the lookups has no effect.
    target.authorNameTextView = Utils.findRequiredViewAsType(source, R.id.i_user_review_text_name, "field 'authorNameTextView'", TextView.class);
    target.ratingTextView = Utils.findRequiredViewAsType(source, R.id.i_user_review_text_rating, "field 'ratingTextView'", TextView.class);
    target.reviewTextView = Utils.findRequiredViewAsType(source, R.id.i_user_review_text_review, "field 'reviewTextView'", TextView.class);
    target.picImageView = Utils.findRequiredViewAsType(source, R.id.i_user_review_image_pic, "field 'picImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clears `target` before the fields, so `ReviewViewHolder.onUnbindView` can release the views
    // only once. A second call throws.
    ReviewViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authorNameTextView = null;
    target.ratingTextView = null;
    target.reviewTextView = null;
    target.picImageView = null;
  }
}
