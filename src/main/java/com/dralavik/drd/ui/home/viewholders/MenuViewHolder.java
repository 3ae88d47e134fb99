/*
 * Drives the home screen's side drawer menu. It fills the account, pass and balance rows from a
 * Profile, recolors icons and rows for driver or pedestrian mode, and relays menu taps to a
 * HolderContainer supplied by the host. The constructor binds the views through ButterKnife. It
 * then registers this object as click listener for two buttons outside the menu, as drawer
 * listener and as mode-switch listener. The host calls onBindView whenever the profile or mode
 * changes, opens, closes or locks the drawer through the small wrappers, and calls onUnbindView
 * once at teardown, after which the bound views must not be used.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.share.SharingHelper;
import com.dralavik.drd.ui.widget.ModeSwitchView;

/**
 * Implements three listener interfaces so one object reacts to the two outer buttons, to drawer
 * movement and to the mode switch; each registration happens in the constructor.
 */
public class MenuViewHolder implements View.OnClickListener, DrawerLayout.DrawerListener,
        ModeSwitchView.OnStateChangeListener {

    /**
     * These annotated fields are filled by ButterKnife.bind in the constructor and set back to
     * null by onUnbindView, so they may only be read between those two calls.
     */
    @BindView(R.id.i_home_menu_layout_account)
    View accountLayoutView;
    @BindView(R.id.i_home_menu_text_login)
    TextView loginTextView;
    @BindView(R.id.i_home_menu_text_name)
    TextView nameTextView;
    @BindView(R.id.i_home_menu_text_targets)
    TextView targetsTextView;
    @BindView(R.id.i_home_menu_text_money)
    TextView paymentTextView;
    @BindView(R.id.i_home_menu_text_lines_list)
    TextView linesTextView;
    /**
     * Its shimmer runs only while the drawer is fully open, as started in onDrawerOpened and
     * stopped in onDrawerClosed.
     */
    @BindView(R.id.i_home_menu_layout_lines_list)
    ShimmerFrameLayout linesLayout;
    @BindView(R.id.i_home_menu_text_network)
    TextView networkTextView;
    @BindView(R.id.i_home_menu_text_hop_store)
    TextView hopeStoreTextView;
    @BindView(R.id.i_home_menu_text_invitation)
    TextView invitationTextView;
    @BindView(R.id.i_home_menu_text_info)
    TextView infoTextView;
    @BindView(R.id.i_home_menu_text_ped_pass)
    TextView pedPassTextView;
    @BindView(R.id.i_home_menu_text_driver_balance)
    TextView driverBalanceTextView;
    @BindView(R.id.i_home_menu_image_pic)
    ImageView picImageView;
    @BindView(R.id.i_home_menu_layout_lines_star)
    ImageView starImageView;
    @BindView(R.id.i_home_menu_image_ped_mode)
    ImageView pedIconImageView;
    @BindView(R.id.i_home_menu_image_driver_mode)
    ImageView driverIconImageView;
    /**
     * Reports thumb moves to onThumbPositionChanged; left stands for pedestrian and right for
     * driver, the same mapping bindPedestrian and bindDriver use when setting its position.
     */
    @BindView(R.id.i_home_menu_switch_mode)
    ModeSwitchView modeSwitchView;

    private final View itemView;
    /**
     * Receives the menu actions; this holder relays taps to it rather than acting on them, except
     * for the share-token entry.
     */
    private final HolderContainer holderContainer;
    private final DrawerLayout drawerLayout;
    private final Unbinder unbinder;
    /**
     * These two buttons live outside itemView in the host layout; this holder only controls their
     * click handling, visibility and alpha.
     */
    private final View closeMenuButton;
    private final View shutdownMenuButton;
    /**
     * Loaded once and reused as the placeholder for every profile picture load.
     */
    private final Drawable profilePicPlaceHolder;

    public MenuViewHolder(@NonNull View itemView, @NonNull DrawerLayout drawerLayout, @NonNull View closeMenuButton,
                          @NonNull View shutdownMenuButton, @NonNull HolderContainer holderContainer) {
        this.itemView = itemView;
        this.holderContainer = holderContainer;
        this.drawerLayout = drawerLayout;
        this.closeMenuButton = closeMenuButton;
        this.shutdownMenuButton = shutdownMenuButton;

        // Must run before any use of the annotated fields below, which stay null until bound; the
        // returned Unbinder is what onUnbindView releases.
        unbinder = ButterKnife.bind(this, itemView);

        // Left icons for these four rows do not change with the mode, so they are set once here,
        // while the mode-dependent ones are set by bindDriver and bindPedestrian.
        ImageHelper.setCompoundLeftVectorDrawable(pedPassTextView, R.drawable.ic_menu_ped_pass);
        ImageHelper.setCompoundLeftVectorDrawable(driverBalanceTextView, R.drawable.ic_hopz_count);
        ImageHelper.setCompoundLeftVectorDrawable(targetsTextView, R.drawable.ic_menu_pin_orange);
        ImageHelper.setCompoundLeftVectorDrawable(hopeStoreTextView, R.drawable.ic_menu_store_primary);
        profilePicPlaceHolder = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_profile_gray);
        // Both outer buttons start hidden and appear only once the drawer begins to slide.
        closeMenuButton.setVisibility(View.GONE);
        closeMenuButton.setOnClickListener(this);
        shutdownMenuButton.setVisibility(View.GONE);
        shutdownMenuButton.setOnClickListener(this);
        drawerLayout.addDrawerListener(this);
        modeSwitchView.setOnStateChangeListener(this);
    }

    /**
     * Refreshes the whole menu: account-dependent rows from the profile, then mode-dependent
     * icons, colors and rows. A null profile shows the login entry and hides the account block and
     * payment row, and the mode branch still runs in both cases.
     */
    @SuppressLint("SetTextI18n")
    public void onBindView(@Nullable Profile profile, @Profile.Mode int mode) {
        final Context context = itemView.getContext();
        if (profile != null) {
            // Builds the first name plus the last name's initial, e.g. Jean and Dupont give "Jean
            // D "; an empty or null last name gives "Jean" followed by two spaces.
            nameTextView.setText(profile.getFirstName() + " "
                    + (TextUtils.isEmpty(profile.getLastName()) ? ""
                    : profile.getLastName().charAt(0)) + "" + " ");
            // The image URL last loaded is kept in the view's tag, so rebinding the same profile
            // does not restart the load; only a URL different from the tag triggers
            // loadCircleImage.
            if (!TextUtils.equals((String) picImageView.getTag(), profile.getImage())) {
                ImageHelper.loadCircleImage(picImageView, profile.getImage(), profilePicPlaceHolder);
                picImageView.setTag(profile.getImage());
            }
            loginTextView.setVisibility(View.GONE);
            accountLayoutView.setVisibility(View.VISIBLE);
            // The payment row is hidden for the country value "OTHER" and shown for any other
            // value, including null.
            paymentTextView.setVisibility("OTHER".equals(profile.getCountry()) ? View.GONE : View.VISIBLE);
            // A valid subscription replaces the remaining-pass count with the unlimited text.
            if (profile.hasValidSubscription()) {
                pedPassTextView.setText(R.string.unlimited_pass);
            } else {
                pedPassTextView.setText(context.getString(R.string.you_have_d_pedestrian_passes_left_format, profile.getMonthlyHopsCount()));
            }
            // TextFormatHelper turns the credit count into the string placed into the balance
            // format.
            driverBalanceTextView.setText(context.getString(R.string.you_have_s_hopiz_format, TextFormatHelper.formatHopizCredit(profile.getHopizCount())));
        } else {
            loginTextView.setVisibility(View.VISIBLE);
            accountLayoutView.setVisibility(View.GONE);
            paymentTextView.setVisibility(View.GONE);
        }
        // Any mode value other than MODE_DRIVER, including an unknown one, takes the pedestrian
        // layout.
        if (mode == Profile.MODE_DRIVER) {
            bindDriver(context, profile);
        } else {
            bindPedestrian(context, profile);
        }
    }

    public void openMenu() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Locked closed keeps the drawer shut and ignores swipe gestures until unlockMenu is called.
     */
    public void lockMenu() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockMenu() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Call at most once: a second call reaches MenuViewHolder_ViewBinding.unbind, which throws
     * IllegalStateException.
     */
    public void onUnbindView() {
        unbinder.unbind();
    }

    /**
     * Driver layout: hides the targets and pedestrian-pass rows, shows the store and balance rows,
     * uses primary-colored icons, highlights the driver icon and moves the switch right. The
     * payment icon is the euro variant only for country "FR"; a null profile or any other country
     * gets the dollar variant.
     */
    private void bindDriver(Context context, Profile profile) {
        targetsTextView.setVisibility(View.GONE);
        pedPassTextView.setVisibility(View.GONE);
        ImageHelper.setCompoundLeftVectorDrawable(networkTextView, R.drawable.ic_menu_network_primary);
        ImageHelper.setCompoundLeftVectorDrawable(paymentTextView, profile != null && "FR".equals(profile.getCountry()) ?
                R.drawable.ic_euro_symbol_blue : R.drawable.ic_dollar_symbol_blue);
        ImageHelper.setCompoundLeftVectorDrawable(linesTextView, R.drawable.ic_menu_lines_blue);
        ImageHelper.setCompoundLeftVectorDrawable(invitationTextView, R.drawable.ic_menu_invite_primary);
        ImageHelper.setCompoundLeftVectorDrawable(infoTextView, R.drawable.ic_menu_info_primary);
        nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        hopeStoreTextView.setVisibility(View.VISIBLE);
        driverBalanceTextView.setVisibility(View.VISIBLE);
        // The current drawable is wrapped before tinting so the tint works across API levels, then
        // set back on the view so that the wrapped, tinted drawable is the one drawn.
        Drawable driverIconDrawable = DrawableCompat.wrap(driverIconImageView.getDrawable());
        DrawableCompat.setTint(driverIconDrawable, ContextCompat.getColor(context, R.color.colorPrimary));
        driverIconImageView.setImageDrawable(driverIconDrawable);
        Drawable pedIconDrawable = DrawableCompat.wrap(pedIconImageView.getDrawable());
        DrawableCompat.setTint(pedIconDrawable, ContextCompat.getColor(context, R.color.colorTextSecondary));
        pedIconImageView.setImageDrawable(pedIconDrawable);
        Drawable starDrawable = DrawableCompat.wrap(starImageView.getDrawable());
        DrawableCompat.setTint(starDrawable, ContextCompat.getColor(context, R.color.colorPrimary));
        starImageView.setImageDrawable(starDrawable);
        modeSwitchView.setPosition(ModeSwitchView.POSITION_RIGHT);
    }

    /**
     * Pedestrian counterpart of bindDriver with orange icons and name color: shows the targets and
     * pass rows, hides the store and balance rows, highlights the pedestrian icon and moves the
     * switch left. The pass row is shown even when the profile is null.
     */
    private void bindPedestrian(Context context, Profile profile) {
        hopeStoreTextView.setVisibility(View.GONE);
        driverBalanceTextView.setVisibility(View.GONE);
        ImageHelper.setCompoundLeftVectorDrawable(networkTextView, R.drawable.ic_menu_network_orange);
        ImageHelper.setCompoundLeftVectorDrawable(paymentTextView,
                profile != null && "FR".equals(profile.getCountry()) ? R.drawable.ic_euro_symbol_orange : R.drawable.ic_dollar_symbol_orange);
        ImageHelper.setCompoundLeftVectorDrawable(linesTextView, R.drawable.ic_menu_lines_orange);
        ImageHelper.setCompoundLeftVectorDrawable(invitationTextView, R.drawable.ic_menu_invite_orange);
        ImageHelper.setCompoundLeftVectorDrawable(infoTextView, R.drawable.ic_menu_info_orange);
        nameTextView.setTextColor(ContextCompat.getColor(context, R.color.colorOrange));
        targetsTextView.setVisibility(View.VISIBLE);
        pedPassTextView.setVisibility(View.VISIBLE);
        Drawable driverIconDrawable = DrawableCompat.wrap(driverIconImageView.getDrawable());
        DrawableCompat.setTint(driverIconDrawable, ContextCompat.getColor(context, R.color.colorTextSecondary));
        driverIconImageView.setImageDrawable(driverIconDrawable);
        Drawable pedIconDrawable = DrawableCompat.wrap(pedIconImageView.getDrawable());
        DrawableCompat.setTint(pedIconDrawable, ContextCompat.getColor(context, R.color.colorOrange));
        pedIconImageView.setImageDrawable(pedIconDrawable);
        Drawable starDrawable = DrawableCompat.wrap(starImageView.getDrawable());
        DrawableCompat.setTint(starDrawable, ContextCompat.getColor(context, R.color.colorOrange));
        starImageView.setImageDrawable(starDrawable);
        modeSwitchView.setPosition(ModeSwitchView.POSITION_LEFT);
    }

    /**
     * Both the account block and the settings icon open the profile.
     */
    @OnClick({R.id.i_home_menu_layout_account, R.id.i_home_menu_image_settings})
    void onSettingsClicked() {
        holderContainer.onOpenProfileClicked();
    }

    @OnClick(R.id.i_home_menu_text_targets)
    void onTargetsClicked() {
        holderContainer.onTargetsClicked();
    }

    @OnClick(R.id.i_home_menu_text_network)
    void onNetworkClicked() {
        holderContainer.onNetworkClicked();
    }

    @OnClick(R.id.i_home_menu_text_money)
    void onPaymentClicked() {
        holderContainer.onPaymentClicked();
    }

    @OnClick(R.id.i_home_menu_text_lines_list)
    void onLinesClicked() {
        holderContainer.onLinesClicked();
    }

    @OnClick(R.id.i_home_menu_text_hop_store)
    void onHopStoreClicked() {
        holderContainer.onHopStoreClicked();
    }

    @OnClick(R.id.i_home_menu_text_invitation)
    void onInviteClicked() {
        holderContainer.onInviteClicked();
    }

    @OnClick(R.id.i_home_menu_text_info)
    void onInfoClicked() {
        holderContainer.onInfoClicked();
    }

    @OnClick(R.id.i_home_menu_text_ped_pass)
    void onPedPassClicked() {
        holderContainer.onPedPassClicked();
    }

    @OnClick(R.id.i_home_menu_text_login)
    void onLoginClicked() {
        holderContainer.onLoginClicked();
    }

    /**
     * The balance row leads to the same action as the store row.
     */
    @OnClick(R.id.i_home_menu_text_driver_balance)
    void onDriverBalanceClicked() {
        holderContainer.onHopStoreClicked();
    }

    /**
     * Handles only the two outer buttons registered in the constructor; a click from any other id
     * matches no case and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_home_image_close_menu:
                closeMenu();
                break;
            case R.id.a_home_image_shutdown_menu:
                holderContainer.onShutdownClicked();
                break;
        }
    }

    /**
     * slideOffset runs from 0 when closed to 1 when open, so at half open both buttons have alpha
     * 0.5. They are made visible on the first slide because the constructor and onDrawerClosed
     * leave them GONE.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        closeMenuButton.setAlpha(slideOffset);
        shutdownMenuButton.setAlpha(slideOffset);
        if (closeMenuButton.getVisibility() != View.VISIBLE) {
            closeMenuButton.setVisibility(View.VISIBLE);
        }
        if (shutdownMenuButton.getVisibility() != View.VISIBLE) {
            shutdownMenuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ensures both buttons are fully shown even if no slide event preceded the opening, and starts
     * the shimmer only while the menu is visible.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        closeMenuButton.setVisibility(View.VISIBLE);
        shutdownMenuButton.setVisibility(View.VISIBLE);
        linesLayout.startShimmer();
    }

    /**
     * Hides the buttons again and stops the shimmer so it does not keep animating behind a closed
     * drawer.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        closeMenuButton.setVisibility(View.GONE);
        shutdownMenuButton.setVisibility(View.GONE);
        linesLayout.stopShimmer();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Maps the thumb side to a mode: left means pedestrian, and any other position means driver.
     */
    @Override
    public void onThumbPositionChanged(@ModeSwitchView.ThumbPosition int position) {
        holderContainer.onSwitchModeClicked(position == ModeSwitchView.POSITION_LEFT ? Profile.MODE_PEDESTRIAN : Profile.MODE_DRIVER);
    }

    /**
     * Not routed through holderContainer. It reads the stored profile from UserManager rather than
     * the one last bound, passes its auth token to SharingHelper.sendMail, and does nothing when
     * no profile is stored.
     */
    @OnClick(R.id.i_home_menu_text_share_my_token)
    void onShareTokenClicked() {
        Profile profile = UserManager.getProfile();
        if (profile != null) {
            SharingHelper.sendMail(itemView.getContext(), profile.getAuthToken());
        }
    }

    /**
     * Implemented by the host screen to carry out each menu action; onSwitchModeClicked receives
     * the mode the switch was moved to.
     */
    public interface HolderContainer {
        void onTargetsClicked();

        void onPaymentClicked();

        void onHopStoreClicked();

        void onLinesClicked();

        void onNetworkClicked();

        void onInviteClicked();

        void onInfoClicked();

        void onPedPassClicked();

        void onLoginClicked();

        void onOpenProfileClicked();

        void onShutdownClicked();

        void onSwitchModeClicked(@Profile.Mode int currentMode);
    }
}
