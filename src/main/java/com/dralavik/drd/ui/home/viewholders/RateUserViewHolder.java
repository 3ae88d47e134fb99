/*
 * Binds a rating form for a trip companion and hands the entered score and text to a
 * HolderContainer. The constructor binds the four views through ButterKnife. bindViews fills in
 * the photo and name and remembers the TripRequest. The submit click reads the current rating and
 * review and reports them with that TripRequest. clearViews resets only the two inputs, so the
 * photo, the name and the stored TripRequest stay as they were.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;

public class RateUserViewHolder {
  Context context;
  View itemView;
  HolderContainer holderContainer;
  Unbinder unbinder;
  /**
   * Set by bindViews; the submit callback passes whichever TripRequest was last bound, or null if
   * bindViews has not run yet.
   */
  TripRequest tripRequest;

  @BindView(R.id.f_rate_user_image_pic) ImageView picImageView;
  @BindView(R.id.f_rate_user_text_name) TextView nameTextView;
  @BindView(R.id.f_rate_user_ratingbar_rating) RatingBar ratingBar;
  @BindView(R.id.f_rate_user_edit_text) EditText reviewEditView;

  public RateUserViewHolder(
      Context context, HolderContainer holderContainer, View itemView) {
    this.context = context;
    this.holderContainer = holderContainer;
    this.itemView = itemView;
    unbinder = ButterKnife.bind(this, itemView);
  }

  public void bindViews(TripRequest tripRequest, User companion) {
    this.tripRequest = tripRequest;
    ImageHelper.loadCircleImage(
        picImageView,
        companion.getImage(),
        ContextCompat.getDrawable(context, R.drawable.ic_profile_gray));
    nameTextView.setText(TextFormatHelper.formatUserDisplayName(companion));
  }

  public void clearViews() {
    // A rating of 0 and an empty review put the form back to its unfilled state before the next
    // companion is shown.
    ratingBar.setRating(0);
    reviewEditView.setText("");
  }

  @OnClick(R.id.f_rate_user_button_submit) void onSubmitReviewClicked() {
    float rating = ratingBar.getRating();
    String review = reviewEditView.getText().toString();
    // A null container is allowed; the submit click then reads the inputs and does nothing with
    // them.
    if (holderContainer != null) {
      holderContainer.onSubmitReviewClicked(tripRequest, rating, review);
    }
  }

  /**
   * Receives the RatingBar value as read at click time and the review text, which may be an empty
   * string.
   */
  public interface HolderContainer {
    void onSubmitReviewClicked(TripRequest tripRequest, float rating, String review);
  }
}
