/*
 * Drives a banner saying that the user's trip or pedestrian destination has been published,
 * choosing the title, message, icon and background from the current state. The trip overload also
 * controls visibility. An immediate publication with no pedestrian hides itself after a delay
 * through a single posted Runnable. A close tap hides the banner and stops later scheduled binds
 * from showing it again. The destination overload sets only the icon and texts, and onUnbindView
 * releases the bindings and cancels any pending hide.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.ui.helper.ImageHelper;

public class TripPublishedInfoViewHolder {
  /**
   * Set by the close button and never reset here; once it is true, the scheduled branch no longer
   * makes the banner visible.
   */
  boolean hideViewClicked = false;

  @Profile.Mode int mode;

  private final View itemView;
  private final Context context;
  private final Unbinder unbinder;

  /**
   * A single instance, so removeCallbacks cancels exactly the hide that was posted earlier.
   */
  private final Runnable hideRunnable = new Runnable() {
    @Override public void run() {
      hide();
    }
  };

  @BindView(R.id.i_trip_published_text_published_title) TextView publishedTitleTextView;
  @BindView(R.id.i_trip_published_text_published_text) TextView publishedMsgTextView;
  @BindView(R.id.i_trip_published_icon) ImageView iconImageView;

  public TripPublishedInfoViewHolder(View itemView, @Profile.Mode int mode) {
    this.itemView = itemView;
    this.mode = mode;
    context = itemView.getContext();
    unbinder = ButterKnife.bind(this, itemView);
  }

  public void onBindView(Trip activeTrip, int minutesRemaining,
      PedestrianDestination activePedDestination) {
    iconImageView.setImageDrawable(
        ImageHelper.loadVectorDrawable(context, R.drawable.ic_car_signal_white));

    // With no active trip the remaining time stays 0, which selects the immediate wording.
    int totalTimeRemaining = 0;
    if (activeTrip != null) {
      totalTimeRemaining =
          TripManager.calculateRemainingMinutes(activeTrip.getCreatedOn(), minutesRemaining);
    }

    // Positive remaining minutes mean the trip starts later; for example, 5 minutes left gives the
    // orange banner with 5 in its title.
    boolean scheduledActivated = totalTimeRemaining > 0;

    // A pedestrian destination takes precedence over both the scheduled and the immediate trip
    // wording.
    if (activePedDestination != null) {
      publishedTitleTextView.setText(context
          .getString(R.string.trip_published_with_ped_destination,
              activePedDestination.getPedestrian().getFirstName()));
      publishedMsgTextView.setText(R.string.waiting_to_confirm);
      itemView.setBackgroundResource(R.color.colorPrimary);
    } else {
      if (scheduledActivated) {
        publishedTitleTextView.setText(
            context.getString(R.string.trip_published_later, "" + totalTimeRemaining));
        publishedMsgTextView.setText(R.string.trip_published_later_text);

        // After a close tap the texts still update, but the banner stays hidden.
        if (!hideViewClicked) {
          itemView.setVisibility(View.VISIBLE);
          itemView.setBackgroundResource(R.color.colorOrange);
        }
      } else {
        // This branch leaves visibility alone; the auto-hide below acts only if the banner is
        // already visible.
        publishedTitleTextView.setText(R.string.trip_published);
        publishedMsgTextView.setText(R.string.trip_published_text);
        itemView.setBackgroundResource(R.color.colorPrimary);
      }
    }

    // A hide posted by an earlier bind must not hide the banner shown by this bind.
    itemView.removeCallbacks(hideRunnable);

    // At the beginning, show info view then hide it
    if (itemView.getVisibility() == View.VISIBLE
        && !scheduledActivated
        && activePedDestination == null) {
      // 8000 ms is 8 s. Any earlier post is removed above, so at most one hide is pending.
      itemView.postDelayed(hideRunnable, 8000);
    }
  }

  public void onBindView(PedestrianDestination activePedDestination, Profile profile) {
    iconImageView.setImageDrawable(
        ImageHelper.loadVectorDrawable(context, R.drawable.ic_pedestrian_white));

    // Unlike the trip overload, this one has no null check, so activePedDestination must not be
    // null.
    int totalTimeRemaining =
        TripManager.calculateRemainingMinutes(activePedDestination.getCreationTime(),
            activePedDestination.getActiveAfter());

    boolean scheduledActivated = totalTimeRemaining > 0;

    if (scheduledActivated) {
      publishedTitleTextView
          .setText(context.getString(R.string.destination_is_visible_after, "" + totalTimeRemaining));
    }

    // Now set those strings for community
    int userAddressState = UserManager.findAddressState(
        activePedDestination.getAddressObject(), profile);
    // The community wording needs both a community and a non-zero address state. Either branch
    // sets the title only when no remaining time is shown above.
    if (profile.isHasCommunity() && userAddressState != UserManager.ADDRESS_DEFAULT) {
      if (!scheduledActivated) {
        publishedTitleTextView.setText(R.string.request_published);
      }
      publishedMsgTextView.setText(R.string.community_will_be_informed);
    } else {
      if (!scheduledActivated) {
        publishedTitleTextView.setText(R.string.destination_published);
      }
      publishedMsgTextView.setText(R.string.destination_is_visible);
    }
  }

  public void onUnbindView() {
    unbinder.unbind();
    // Removing the pending hide keeps hideRunnable from changing the banner after the holder is
    // unbound.
    itemView.removeCallbacks(hideRunnable);
  }

  @OnClick(R.id.i_trip_published_image_top_info_close)
  void onCloseInfoClicked() {
    // The flag is recorded before hiding, so the next scheduled bind respects the close.
    hideViewClicked = true;
    hide();
  }

  public void hide() {
    // GONE takes the banner out of the layout, and onBindView then skips posting the auto-hide
    // because the banner is not visible.
    itemView.setVisibility(View.GONE);
  }
}
