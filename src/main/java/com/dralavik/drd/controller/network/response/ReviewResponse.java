/*
 * Maps a review payload into a Review with its id, rank, text and converted reporter.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Review;

public class ReviewResponse implements ResponseModel<Review> {

  @SerializedName("id")
  private String id;
  @SerializedName("text")
  private String message;
  @SerializedName("rank")
  private float rating;
  @SerializedName("reporter")
  private UserResponse author;

  @Override
  public Review toModel() {
    // The reporter must be present, because its toModel is called without a null check.
    return new Review(id, rating, message, author.toModel());
  }
}
