/*
 * Fills a trip proposal card from one of two sources, the signed-in user's own route or a
 * pedestrian's posted destination, and reports the card's buttons to a HolderContainer. Each
 * bindView stores the values that the create-trip click later sends: the target address and, in
 * the pedestrian case, the destination and the surrounding user's position as the waypoint. Both
 * paths share bindUserData for the photo, name, age, rating and group. Each path then sets the
 * direction or address line and decides whether the call row shows. Clicks are ignored when the
 * container is null.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;

/**
 * Shows a trip proposal in two cases:
 * <ul>
 *   <li>User is going to home or work, and we show the driving direction User is following.</li>
 *   <li>A pedestrian has posted a destination to be chosen.</li>
 * </ul>
 */

public class TripProposeViewHolder {
  HolderContainer holderContainer;

  /**
   * The target address sent with the create-trip click; both bindView overloads set it.
   */
  Address addressToGo;
  PedestrianDestination pedestrianDestination;
  /**
   * The surrounding user's position, set only by the pedestrian bindView.
   */
  LatLng wayPoint;

  private final Unbinder unbinder;
  private final Context context;
  private final Drawable profilePicPlaceHolder;

  @BindView(R.id.imageViewUserImage) ImageView imageViewUserImage;
  @BindView(R.id.textViewUserName) TextView textViewUserName;
  @BindView(R.id.textViewUserAge) TextView textViewUserAge;
  @BindView(R.id.textViewUserGroup) TextView textViewUserGroup;
  @BindView(R.id.textViewRating) TextView textViewRating;
  @BindView(R.id.textViewUserSOIs) TextView textViewUserSOIs;
  @BindView(R.id.layoutGroupHolder) View layoutGroupHolder;

  @BindView(R.id.layoutCallPedestrian) View layoutCallPedestrian;

  public TripProposeViewHolder(View view, HolderContainer holderContainer) {
    unbinder = ButterKnife.bind(this, view);

    context = view.getContext();
    this.holderContainer = holderContainer;
    profilePicPlaceHolder = ContextCompat
        .getDrawable(view.getContext(), R.drawable.ic_profile_gray);
  }

  /**
   * userSurroundingState also goes to formatSoiPointsToDirection, so the direction text and the
   * chosen address follow the same state.
   */
  public void bindView(User user, int userSurroundingState) {
    Profile profile = UserManager.getProfile();
    // State 1 means driving to work; any other state heads home
    addressToGo = userSurroundingState == 1
        ? profile.getWorkAddress() : profile.getHomeAddress();

    bindUserData(user);

    textViewUserSOIs.setText(TextFormatHelper.formatSoiPointsToDirection(context, user,
        userSurroundingState, true));

    // The call row is hidden for an own-route proposal; only the pedestrian bindView can make it
    // visible.
    layoutCallPedestrian.setVisibility(View.GONE);
  }

  public void bindView(PedestrianDestination pedestrianDestination, SurroundingUser surroundingUser) {
    this.addressToGo = pedestrianDestination.getAddressObject();
    this.pedestrianDestination = pedestrianDestination;
    this.wayPoint = surroundingUser.getLatLng();

    bindUserData(pedestrianDestination.getPedestrian());

     textViewUserSOIs.setText(TextFormatHelper.formatAddress(pedestrianDestination.getAddressObject()));

    // The call row shows only when the pedestrian has a mobile number; TextUtils.isEmpty treats
    // both null and "" as empty, so either one hides it.
    layoutCallPedestrian.setVisibility(TextUtils.isEmpty(pedestrianDestination.getPedestrian().getMobileNumber())
        ? View.GONE
        : View.VISIBLE);
  }

  private void bindUserData(User user) {
    ImageHelper.loadCircleImage(imageViewUserImage,  user.getImage(), profilePicPlaceHolder);
    textViewUserName.setText(TextFormatHelper.formatUserDisplayName(user));
    textViewUserAge.setText(context.getString(R.string.network_member_age_format, user.getAge()));

    // A rating of 0 or below counts as no rating and hides the field; a positive rating shows
    // formatRating's text.
    if (user.getRating() > 0) {
      textViewRating.setVisibility(View.VISIBLE);
      // Concatenating with an empty string turns formatRating's result into text, whatever its
      // type.
      textViewRating.setText(""+ TextFormatHelper.formatRating(user.getRating()));
    } else {
      textViewRating.setVisibility(View.GONE);
    }

    // The group needs both a group object and a non-empty name; otherwise the whole holder layout
    // is hidden, not just the text.
    if (user.getBusinessGroup() != null && !TextUtils.isEmpty(user.getBusinessGroup().getName())) {
      textViewUserGroup.setText(user.getBusinessGroup().getName());
      layoutGroupHolder.setVisibility(View.VISIBLE);
    } else {
      layoutGroupHolder.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.btnCancel) public void onCancelClicked() {
    if (holderContainer != null) {
      holderContainer.onCancelPropositionClicked();
    }
  }

  /**
   * Reads pedestrianDestination, which only the pedestrian bindView sets; that same bindView is
   * the only place that can show this row.
   */
  @OnClick(R.id.layoutCallPedestrian) public void onCallClicked() {
    if (holderContainer != null) {
      holderContainer.onCallClicked(pedestrianDestination.getPedestrian());
    }
  }

  @OnClick(R.id.btnCreateTrip) public void onCreateTripClicked() {
    if (holderContainer != null) {
      // Sends the values stored by the last bindView call.
      holderContainer.onCreateTripClicked(addressToGo, wayPoint, pedestrianDestination);
    }
  }

  public void onUnbindView() {
    unbinder.unbind();
  }

  public interface HolderContainer {
    void onCallClicked(User pedestrian);

    void onCancelPropositionClicked();

    void onCreateTripClicked(Address address, LatLng waypoint, PedestrianDestination pedestrianDestination);
  }
}
