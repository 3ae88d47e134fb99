/*
 * Renders one network member in a `RecyclerView` row. The row shows a circular avatar, a bold
 * display name followed by the business-group name, an optional star rating, and a second line
 * describing shared points toward the given direction. Blocked members are shown in the secondary
 * text color. `onBindView` stores the member and direction. A tap on the row then hands both to
 * `HolderContainer`, but only once a member has been bound and a listener exists. Visibility and
 * color are set in both branches of every check because a recycled holder keeps the state from its
 * previous member.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;

import java.util.List;

public class NetworkMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  @BindView(R.id.i_network_member_image_pic)
  ImageView picImageView;

  @BindView(R.id.i_network_member_layout_first_line_container)
  View firstLineLayoutContainer;

  @BindView(R.id.i_network_member_text_name)
  TextView nameTextView;

  @BindView(R.id.i_network_member_text_rating)
  TextView ratingTextView;

  @BindView(R.id.i_network_member_text_second_line)
  TextView secondLineTextView;

  private User member;

  private @Journey.JourneyType int direction;

  /**
   * Fetched once per holder and reused as the avatar placeholder on every bind.
   */
  private Drawable placeHolder;

  private HolderContainer listener;

  public interface HolderContainer {
    void onNetworkMemberClicked(@NonNull User member, @Journey.JourneyType int direction);
  }

  public NetworkMemberViewHolder(LayoutInflater inflater, ViewGroup parent,
      HolderContainer listener) {
    super(inflater.inflate(R.layout.item_network_member, parent, false));
    this.listener = listener;
    // Must follow `super`, which is what sets `itemView`. The star drawable on the next lines is
    // applied once here rather than on each bind.
    ButterKnife.bind(this, itemView);
    placeHolder = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_profile_gray);
    itemView.setOnClickListener(this);
    ImageHelper.setCompoundRightVectorDrawable(ratingTextView, R.drawable.ic_star_white);
  }

  public void onBindView(@NonNull User member, @Journey.JourneyType int direction) {
    Context context = itemView.getContext();

    this.member = member;

    this.direction = direction;

    ImageHelper.loadCircleImage(picImageView, member.getImage(), placeHolder);

    // Only the display name sits inside `<b>`. When there is no business group, an empty string is
    // appended, leaving the bold name followed by a single space.
    nameTextView.setText(Html.fromHtml("<b>" + TextFormatHelper.formatUserDisplayName(member) + "</b> " +
        (member.getBusinessGroup() != null? member.getBusinessGroup().getName() : "")));

    // The rating view is hidden when there is no rating and shown again when there is one, so a
    // recycled row does not keep a stale value.
    if (member.hasRating()) {
      ratingTextView.setText(TextFormatHelper.formatRating(member.getRating()));
      ratingTextView.setVisibility(View.VISIBLE);
    } else {
      ratingTextView.setVisibility(View.GONE);
    }

    // Used only for its size, which chooses between the singular and plural format strings.
    List<Address> intersectionPoints = member.getIntersectionPointsToDirection(direction);

    // The final argument is true when the local user's mode is driver. That is separate from the
    // member's own mode, which is checked below.
    String soiName = TextFormatHelper.formatSoiPointsToDirection(context, member, direction,
        UserManager.getMode(context) == Profile.MODE_DRIVER);

    // `TextUtils.isEmpty` treats null and "" alike, so either value hides the second line.
    if (TextUtils.isEmpty(soiName)) {
      secondLineTextView.setVisibility(View.GONE);
    } else {
      secondLineTextView.setVisibility(View.VISIBLE);

      // The member's mode picks the string family. Any mode other than pedestrian uses the driver
      // strings. For example, a pedestrian member with 2 intersection points gets the
      // multi-pedestrian format, and a pedestrian with 1 point gets the single-pedestrian format.
      if (member.getMode() == Profile.MODE_PEDESTRIAN) {
        if (intersectionPoints.size() > 1) {
          secondLineTextView.setText(
              context.getString(R.string.network_list_memeber_second_row_frormat_multi_ped,
                  soiName));
        } else {
          secondLineTextView.setText(context.getString(
              R.string.network_list_memeber_second_row_frormat_single_ped,
              soiName));
        }
      } else {
        if (intersectionPoints.size() > 1) {
          secondLineTextView.setText(
              context.getString(R.string.network_list_memeber_second_row_frormat_multi_driver,
                  soiName));
        } else {
          secondLineTextView.setText(context.getString(
              R.string.network_list_memeber_second_row_frormat_single_driver, soiName));
        }
      }

    }

    // Both text colors are reset for unblocked members, so greying from an earlier blocked member
    // does not carry over.
    if (member.isBlocked()) {
      nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary));
      secondLineTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTextSecondary));
    } else {
      nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary));
      secondLineTextView.setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary));
    }
  }

  @Override
  public void onClick(View v) {
    // Ignores taps before the first bind, or when no listener was given, instead of passing a null
    // member.
    if (v == itemView && member != null && listener != null) {
      listener.onNetworkMemberClicked(member, direction);
    }
  }
}
