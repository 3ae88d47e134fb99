/*
 * Runs the address bar on the home screen. A state value chooses which menu button, state text,
 * icon and action button are shown. The bar can also open an address selector panel that slides
 * down over a fading overlay. updateUiState stores the state, and the click handlers read it
 * later: taps on the bar open the selector only in STATE_SEARCH, and the action icon cancels the
 * trip in STATE_TRIP_ACTIVE. The showingAddressSelection flag links opening, closing and menu
 * clicks. While the panel is open, the menu icon becomes a close button. Views are bound in the
 * constructor and must be released through onUnbindView. Menu clicks and trip-cancel clicks go to
 * the HolderContainer.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.SimpleAnimatorListener;
import com.dralavik.drd.ui.home.fragments.AddressSelectorFragment;

public class AddressBarViewHolder {

    /**
     * Length in milliseconds of the overlay fade and the panel slide, used both when opening and
     * when closing.
     */
    private static final int DURATION_EXPAND_ADDRESS = 300;

    /**
     * Values for updateUiState. A value matching none of them is still stored but leaves every
     * view unchanged.
     */
    public static final int STATE_DESTINATION = 4, STATE_TRIP_ACTIVE = 3, STATE_MY_LOCATION = 2, STATE_SEARCH = 1;

    @BindView(R.id.i_address_bar_view_overlay)
    View overlayView;
    @BindView(R.id.i_address_bar_layout_addresses_container)
    View addressesContainer;
    @BindView(R.id.i_address_bar_layout_addresses_inner_container)
    View addressesInnerContainer;

    @BindView(R.id.i_address_bar_view_menu)
    ImageView menuView;
    @BindView(R.id.i_address_bar_image_state)
    ImageView stateIconView;
    @BindView(R.id.i_address_bar_text_state)
    TextView stateTextView;
    @BindView(R.id.i_address_bar_edit_address)
    TextView addressTextView;
    @BindView(R.id.i_address_bar_image_action)
    ImageView actionImageView;

    /**
     * Root view, kept so drawables can be loaded with its Context.
     */
    private final View v;
    private final Unbinder unbinder;
    private final HolderContainer holderContainer;

    /**
     * Set by showAddressSelectorLayout and cleared by dismissAddressSelectorLayout. It keeps
     * either of them from running twice in a row and decides whether a menu click closes the panel
     * or opens the menu.
     */
    private boolean showingAddressSelection;

    /**
     * Stays null when no FragmentManager is given, so repeat calls to showAddressSelectorLayout
     * have nothing to forward to.
     */
    private AddressSelectorFragment addressSelectionFragment;

    /**
     * Starts at 0, which matches no state, so taps on the bar and on the action icon do nothing
     * until updateUiState has been called.
     */
    private int state;

    /**
     * Only MODE_DRIVER picks the car icons; every other mode gets the pedestrian ones.
     */
    @Profile.Mode
    private int mode;

    /**
     * Without a FragmentManager no selector fragment is attached, and the mode is MODE_UNDEFINED,
     * so the search and destination states show pedestrian icons.
     */
    public AddressBarViewHolder(View v, @NonNull HolderContainer holderContainer) {
        this(v, null, holderContainer, Profile.MODE_UNDEFINED);
    }

    /**
     * Views are bound first so that the fields are usable from here on. A new
     * AddressSelectorFragment replaces whatever fragment is in the selector container, and
     * commit() only schedules that change rather than applying it at once.
     */
    public AddressBarViewHolder(final View v, @Nullable FragmentManager fragmentManager, @NonNull HolderContainer holderContainer, @Profile.Mode final int mode) {
        this.v = v;
        unbinder = ButterKnife.bind(this, v);
        this.holderContainer = holderContainer;
        this.mode = mode;

        if (fragmentManager != null) {
            addressSelectionFragment = AddressSelectorFragment.newInstance();

            fragmentManager.beginTransaction()
                    .replace(R.id.i_address_bar_fragment_driver_address_selector, addressSelectionFragment, addressSelectionFragment.getDefaultTag())
                    .commit();

        }

    }

    /**
     * Only STATE_SEARCH clears the address text; the other states keep whatever updateAddress last
     * set. Example: STATE_SEARCH with MODE_DRIVER hides the state title, clears the address to
     * show the search hint, loads the gray car icon and shows a search icon as the action.
     */
    public void updateUiState(@UiState int state) {
        Context context = v.getContext();
        this.state = state;
        switch (state) {
            case STATE_MY_LOCATION:
                menuView.setVisibility(View.VISIBLE);
                stateTextView.setVisibility(View.VISIBLE);
                stateTextView.setText(R.string.home_address_bar_state_title_current);
                stateIconView.setImageDrawable(ImageHelper.loadVectorDrawable(context, R.drawable.ic_pedestrian_picto_gray));
                actionImageView.setVisibility(View.GONE);
                break;
            case STATE_SEARCH:
                menuView.setVisibility(View.VISIBLE);
                stateTextView.setVisibility(View.GONE);
                addressTextView.setText(null);
                addressTextView.setHint(R.string.home_address_bar_search_hint);
                // MODE_UNDEFINED and any other non-driver mode fall to the gray pedestrian icon.
                stateIconView.setImageDrawable(ImageHelper.loadVectorDrawable(context, mode == Profile.MODE_DRIVER ? R.drawable.ic_car_gray : R.drawable.ic_pedestrian_picto_gray));
                actionImageView.setVisibility(View.VISIBLE);
                actionImageView.setImageDrawable(ImageHelper.loadVectorDrawable(context, R.drawable.ic_search_gray));
                break;
            // Looks the same as STATE_DESTINATION, with the menu hidden, except that a red close
            // action is shown; onActionViewClicked turns a tap on it into a trip cancel.
            case STATE_TRIP_ACTIVE:
                menuView.setVisibility(View.GONE);
                stateTextView.setVisibility(View.VISIBLE);
                stateTextView.setText(R.string.home_address_bar_state_title_destination);
                stateIconView.setImageDrawable(ImageHelper.loadVectorDrawable(context, mode == Profile.MODE_DRIVER ? R.drawable.ic_car_signal_primary : R.drawable.ic_pedestrian_picto));
                actionImageView.setVisibility(View.VISIBLE);
                actionImageView.setImageDrawable(ImageHelper.loadVectorDrawable(context, R.drawable.ic_x_close_red));
                break;
            case STATE_DESTINATION:
                menuView.setVisibility(View.GONE);
                stateTextView.setVisibility(View.VISIBLE);
                stateTextView.setText(R.string.home_address_bar_state_title_destination);
                stateIconView.setImageDrawable(ImageHelper.loadVectorDrawable(context, mode == Profile.MODE_DRIVER ? R.drawable.ic_car_signal_primary : R.drawable.ic_pedestrian_picto));
                actionImageView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Replaces the text as given; a later updateUiState(STATE_SEARCH) clears it again.
     */
    public void updateAddress(String address) {
        addressTextView.setText(address);
    }

    /**
     * Must be called at most once, because a second call throws IllegalStateException. After it
     * the bound view fields are null, so no method that touches views should be called.
     */
    public void onUnbindView() {
        unbinder.unbind();
    }

    /**
     * While the selector is open the menu icon shows a close cross, so the tap closes the panel
     * instead of opening the menu.
     */
    @OnClick(R.id.i_address_bar_view_menu)
    void onMenuViewClicked() {
        if (showingAddressSelection) {
            dismissAddressSelectorLayout();
        } else {
            holderContainer.onOpenMenuClicked();
        }
    }

    /**
     * Both the whole bar and its address text arrive here; outside STATE_SEARCH the tap is
     * ignored.
     */
    @OnClick({R.id.i_address_bar_layout_container, R.id.i_address_bar_edit_address})
    void onAddressBarLayoutClicked(View v) {
        if (state == STATE_SEARCH) {
            showAddressSelectorLayout(v);
        }
    }

    /**
     * The action icon is GONE in STATE_MY_LOCATION and STATE_DESTINATION. In any state other than
     * the two below, a tap does nothing.
     */
    @OnClick(R.id.i_address_bar_image_action)
    void onActionViewClicked(View v) {
        if (state == STATE_TRIP_ACTIVE) {
            holderContainer.onCancelTripClicked();
        } else if (state == STATE_SEARCH) {
            showAddressSelectorLayout(v);
        }

    }

    @OnClick(R.id.i_address_bar_view_overlay)
    void onOverlayClicked() {
        dismissAddressSelectorLayout();
    }

    /**
     * The first call opens the panel. Further calls while it is open hand the tapped view to the
     * selector fragment and return without animating. The container is made INVISIBLE rather than
     * shown so it takes part in layout and has a height before it appears.
     */
    public void showAddressSelectorLayout(View v) {
        if (showingAddressSelection) {
            if (addressSelectionFragment != null) {
                addressSelectionFragment.selectedNewAddress(v);
            }
            return;
        }
        showingAddressSelection = true;

        overlayView.setAlpha(0f);
        addressesContainer.setVisibility(View.INVISIBLE);
        menuView.setImageDrawable(ImageHelper.loadVectorDrawable(this.v.getContext(), R.drawable.ic_x_close_white));

        // Posted so the inner container has been measured before sliding it in from above
        addressesContainer.post(new Runnable() {
            @Override
            public void run() {
                // Starts the panel exactly its own height above its resting place. For example, a
                // 400 px tall panel starts at y = -400 and slides to 0 over 300 ms.
                addressesInnerContainer.setY(-addressesInnerContainer.getHeight());
                overlayView.setVisibility(View.VISIBLE);
                addressesContainer.setVisibility(View.VISIBLE);

                overlayView.animate().setDuration(DURATION_EXPAND_ADDRESS).alpha(1);
                // Clearing the listener removes the end handler a previous close may have left, so
                // that handler cannot hide the container after this open.
                addressesInnerContainer.animate().setListener(null).setDuration(DURATION_EXPAND_ADDRESS).y(0f);
            }
        });
    }

    /**
     * Returns at once when nothing is open, so a tap on the still-visible overlay during the
     * closing fade does nothing. The container and overlay become GONE only when the slide ends,
     * not straight away.
     */
    public void dismissAddressSelectorLayout() {
        if (!showingAddressSelection) {
            return;
        }
        showingAddressSelection = false;

        menuView.setImageDrawable(ImageHelper.loadVectorDrawable(v.getContext(), R.drawable.ic_menu_white));

        overlayView.animate().setDuration(DURATION_EXPAND_ADDRESS).alpha(0f);

        addressesInnerContainer.animate().setDuration(DURATION_EXPAND_ADDRESS).y(-addressesInnerContainer.getHeight())
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Views may have been unbound while the animation was running
                        if (addressesInnerContainer == null) {
                            return;
                        }
                        addressesContainer.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                        // Drops this listener so later animations on the same view do not run the
                        // hiding again.
                        addressesInnerContainer
                                .animate()
                                .setListener(null);
                    }
                });

    }

    public boolean isShowingAddressSelector() {
        return showingAddressSelection;
    }

    @IntDef({STATE_TRIP_ACTIVE, STATE_MY_LOCATION, STATE_DESTINATION, STATE_SEARCH})
    @interface UiState {
    }

    public interface HolderContainer {

        void onOpenMenuClicked();

        void onCancelTripClicked();

    }
}
