/*
 * Shows one review as a `RecyclerView` row: the author's circular avatar and display name, the
 * star rating, and the message. The constructor binds the views and keeps the unbinder.
 * `onBindView` fills the row, and `onUnbindView` releases the bound views. `onBindView` must not
 * be used after `onUnbindView`, because the view fields are null by then.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Review;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;

public class ReviewViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.i_user_review_image_pic)
  ImageView picImageView;

  @BindView(R.id.i_user_review_text_name)
  TextView authorNameTextView;

  @BindView(R.id.i_user_review_text_rating)
  TextView ratingTextView;

  @BindView(R.id.i_user_review_text_review)
  TextView reviewTextView;

  /**
   * Kept so that `onUnbindView` can clear the fields. Calling `unbind` twice throws
   * `IllegalStateException`.
   */
  private final Unbinder unbinder;

  private final Drawable placeHolder;

  public ReviewViewHolder(ViewGroup parent) {
    // Inflates with the parent's context and layout params, without attaching (`attachToRoot`
    // false).
    super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_user_review, parent, false));
    unbinder = ButterKnife.bind(this, itemView);
    placeHolder = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_profile_gray);
    ImageHelper.setCompoundRightVectorDrawable(ratingTextView, R.drawable.ic_star_white);
  }

  public void onBindView(Review review) {
    // Relies on the review having an author, since its image and name are read directly.
    User author = review.getAuthor();
    ImageHelper.loadCircleImage(picImageView, author.getImage(), placeHolder);
    authorNameTextView.setText(TextFormatHelper.formatUserDisplayName(author));
    ratingTextView.setText(TextFormatHelper.formatRating(review.getRating()));
    reviewTextView.setText(review.getMessage());
  }

  public void onUnbindView() {
    unbinder.unbind();
  }
}
