/*
 * Carries review text and a float rating, sent by Gson under the text and rank keys and built
 * through the Lombok builder.
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;

public class ReviewForm {

    @SerializedName("text")
    String review;

    @SerializedName("rank")
    float rating;

    @Builder
    ReviewForm(String review, float rating) {
        this.review = review;
        this.rating = rating;
    }
}
