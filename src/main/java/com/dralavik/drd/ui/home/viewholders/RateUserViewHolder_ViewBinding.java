/*
 * Wires RateUserViewHolder's annotated fields and its submit click to the views of a layout, and
 * undoes that wiring on unbind. The constructor looks up each required view by id and stores it in
 * the holder's package-private fields. It then attaches a debounced click listener to the submit
 * button, which calls onSubmitReviewClicked. unbind may run only once: it clears the holder's view
 * fields and removes the button listener, and a second call throws IllegalStateException.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class RateUserViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null at the start of unbind; that null is how a repeated unbind is detected.
   */
  private RateUserViewHolder target;

  /**
   * Kept only so that unbind can detach the submit button's listener.
   */
  private View view7f0801bb;

  @UiThread
  public RateUserViewHolder_ViewBinding(final RateUserViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks this id or the view has another type; the
    // quoted text names the field in that error.
    target.picImageView = Utils.findRequiredViewAsType(source, R.id.f_rate_user_image_pic, "field 'picImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.f_rate_user_text_name, "field 'nameTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.f_rate_user_ratingbar_rating, "field 'ratingBar'", RatingBar.class);
    target.reviewEditView = Utils.findRequiredViewAsType(source, R.id.f_rate_user_edit_text, "field 'reviewEditView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.f_rate_user_button_submit, "method 'onSubmitReviewClicked'");
    view7f0801bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitReviewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RateUserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picImageView = null;
    target.nameTextView = null;
    target.ratingBar = null;
    target.reviewEditView = null;

    view7f0801bb.setOnClickListener(null);
    view7f0801bb = null;
  }
}
