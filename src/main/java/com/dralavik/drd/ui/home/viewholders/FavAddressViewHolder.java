/*
 * Fills one favourite-address row, either home or work, and passes its clicks to a
 * HolderContainer. onBindView records the type and the address, which the click handlers later
 * pass on. With an address, the row shows it along with the start-now and start-later actions.
 * Without one, it shows a prompt, hides the actions, and a tap on the address area asks to edit.
 * Views are bound in the constructor and released by onUnbindView.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.ImageHelper;

public class FavAddressViewHolder {

    @BindView(R.id.i_home_fav_address_image_icon)
    ImageView iconImageView;
    @BindView(R.id.i_home_fav_address_text_label)
    TextView labelTextView;
    @BindView(R.id.i_home_fav_address_text_address)
    TextView addressTextView;
    @BindView(R.id.i_home_fav_address_tv_start_later)
    TextView laterTextView;
    @BindView(R.id.i_home_fav_address_layout_actions)
    View actionsLayout;

    private final View itemView;
    private final HolderContainer holderContainer;
    private final Unbinder unbinder;

    /**
     * Null until onBindView sets it, or when the row is bound with null; the click handlers pass
     * it on unchecked.
     */
    @Nullable
    private Address address;

    /**
     * Stays 0 until onBindView runs.
     */
    @Address.AddressType
    private int addressType;

    public FavAddressViewHolder(View v, @NonNull HolderContainer holderContainer) {
        itemView = v;
        this.holderContainer = holderContainer;
        unbinder = ButterKnife.bind(this, v);

    }

    /**
     * Any type other than ADDRESS_TYPE_HOME gets the work icon and label. The mode is read on
     * every bind and only changes the start-later text. For example, a driver with a home address
     * sees the home label, the address, the visible actions and the driver start-later text.
     */
    public void onBindView(@Address.AddressType int type, @Nullable Address address) {
        this.address = address;
        this.addressType = type;

        int mode = UserManager.getMode(itemView.getContext());

        if (type == Address.ADDRESS_TYPE_HOME) {
            ImageHelper.setVectorDrawable(iconImageView, R.drawable.ic_home_fav_address_home);
            labelTextView.setText(R.string.general_destination_home);
        } else {
            ImageHelper.setVectorDrawable(iconImageView, R.drawable.ic_home_fav_address_work);
            labelTextView.setText(R.string.general_destination_work);
        }

        if (address != null) {
            addressTextView.setText(address.getAddress());
            actionsLayout.setVisibility(View.VISIBLE);
            laterTextView.setText(mode == Profile.MODE_DRIVER ? R.string.home_fav_address_select_later_driver : R.string.home_fav_address_select_later_pedestrian);
        } else {
            addressTextView.setText(R.string.click_here_to_define_an_address);
            actionsLayout.setVisibility(View.GONE);
        }
    }

    public void onUnbindView() {
        unbinder.unbind();
    }

    /**
     * Passes the stored address, which is null if onBindView has not run.
     */
    @OnClick(R.id.i_home_fav_address_text_start_now)
    void onStartTripNowClicked() {
        holderContainer.onStartTripNowClicked(address);
    }

    @OnClick(R.id.i_home_fav_address_layout_start_later)
    void onStartTripLaterClicked() {
        holderContainer.onStartTripLaterClicked(address);
    }

    /**
     * The clicked edit view and the bound type go to the container, with or without an address.
     */
    @OnClick(R.id.i_home_fav_address_image_edit)
    void onEditAddressClicked(View v) {
        holderContainer.onEditAddressClicked(v, addressType);
    }

    /**
     * Only opens editing when no address is set. Once one exists, this tap is ignored and the edit
     * icon is the way to change it.
     */
    @OnClick(R.id.i_home_fav_address_layout_address)
    void onSetAddressClicked(View v) {
        if (address == null) {
            holderContainer.onEditAddressClicked(v, addressType);
        }

    }

    public interface HolderContainer {

        void onStartTripLaterClicked(Address address);

        void onStartTripNowClicked(Address address);

        void onEditAddressClicked(View v, @Address.AddressType int addressType);

    }

}
