/*
 * Shows the user's network in two tabs, home-to-work and work-to-home, with a title, menu and info
 * button that depend on whether the user is in driver mode. initiateViews reads the mode once and
 * builds the pager, tab styling, title and floating button from it, and the options menu later
 * reads the same field. While started, the activity listens on the EventBus for network-member
 * fetch results and records whether any member was found, which picks the text of the help dialog.
 * It also hosts the trip editor, trip selection and notification setup fragments in one shared
 * container. It opens them on request and pops the back stack when they cancel or finish.
 */
package com.dralavik.drd.ui.mynetwork;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.FetchNetworkMembersOperation;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.trips.EditTripSOIFragment;
import com.dralavik.drd.ui.trips.SelectTripFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_network)
public class NetworkActivity extends BaseActivity implements
        NetworkSectionFragment.FragmentContainer,
        EditTripSOIFragment.FragmentContainer,
        SelectTripFragment.FragmentContainer,
        NotificationSetupFragment.FragmentContainer {

    /**
     * Set in initiateViews and then read by the menu, the info dialog and the adapter;
     * onCreateOptionsMenu relies on it already having been set.
     */
    @Profile.Mode int mode;

    /**
     * Starts false and turns true after the first successful non-empty fetch, and it never goes
     * back to false; the annotation keeps it across recreation.
     */
    @InstanceState boolean haveNetworkMembers;

    @ViewById(R.id.a_network_fab_info) View infoFab;

    @ViewById(R.id.f_network_pager_sections) ViewPager sectionsViewPager;
    @ViewById(R.id.f_network_tab_sections) TabLayout sectionsTabLayout;

    /* Factory */
    public static Intent newIntent(Context context) {
        // Builds an intent for NetworkActivity_, the subclass that actually runs this screen.
        return NetworkActivity_.intent(context).get();
    }

    @AfterViews
    void initiateViews() {

        mode = UserManager.getMode(this);

        initializeToolbar((Toolbar) findViewById(R.id.common_toolbar));

        sectionsViewPager.setAdapter(new SectionsAdapter(getSupportFragmentManager(), this, mode));

        sectionsTabLayout.setupWithViewPager(sectionsViewPager);

        // mode 1 is the driver mode
        setToolbarTile(getString(mode == Profile.MODE_DRIVER ?
                R.string.network_listing_driver_title :
                R.string.network_listing_ped_title));

        // With the two sections the adapter gives, tab 0 gets the left-end background and tab 1
        // the right-end one.
        for (int i = 0; i < sectionsTabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = sectionsTabLayout.getTabAt(i);

            configureTabView(tab, i == 0, i == sectionsTabLayout.getTabCount() - 1);
        }

        // Drivers reach the info dialog through this button; other modes reach it through the menu
        // item that onCreateOptionsMenu leaves visible.
        infoFab.setVisibility(mode == Profile.MODE_DRIVER ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so fetch results posted while the activity
        // is stopped are not seen by this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Replaces the tab's view with a custom text view that shows the tab's title. leftMost is
     * checked first, so a lone tab that is both first and last gets the left-end background.
     */
    private TabLayout.Tab configureTabView(TabLayout.Tab tab, boolean leftMost, boolean rightMost) {

        TextView textView = (TextView) getLayoutInflater()
                .inflate(R.layout.item_tab_custom_view, sectionsTabLayout, false);

        textView.setText(tab.getText());

        if (leftMost) {
            textView.setBackgroundResource(R.drawable.bkg_tab_item_left_most);
        } else if (rightMost) {
            textView.setBackgroundResource(R.drawable.bkg_tab_item_right_most);
        } else {
            textView.setBackgroundResource(R.drawable.bkg_tab_item_normal);
        }

        tab.setCustomView(textView);

        return tab;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_network, menu);

        VectorDrawableCompat drawNotification = VectorDrawableCompat
                .create(getResources(), R.drawable.ic_notification_white, getTheme());

        VectorDrawableCompat drawInfo = VectorDrawableCompat
                .create(getResources(), R.drawable.ic_help_white, getTheme());

        MenuItem infoItem = menu.findItem(R.id.action_info).setIcon(drawInfo);
        MenuItem notificationItem = menu.findItem(R.id.action_notification).setIcon(drawNotification);

        // Exactly one of the two items stays visible: notifications for drivers, info for every
        // other mode.
        if (mode == Profile.MODE_DRIVER) {

            infoItem.setVisible(false);
        } else {

            notificationItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                return true;

            case R.id.action_notification:

                onShowNotificationsClicked();

                return true;

            case R.id.action_info:

                onInfoButtonClicked();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Click(R.id.a_network_fab_info)
    void onInfoButtonClicked() {

        // mode 2 is the pedestrian mode
        if (mode == Profile.MODE_PEDESTRIAN) {

            showInfoAlert(NetworkActivity.this, haveNetworkMembers ?
                    R.string.network_listing_info_message_ped_have_drivers :
                    R.string.network_listing_info_message_ped_no_drivers);
        } else {

            showInfoAlert(NetworkActivity.this, haveNetworkMembers ?
                    R.string.network_listing_info_message_driver_have_peds :
                    R.string.network_listing_info_message_driver_no_peds);
        }
    }

    /**
     * POSTING runs this on whichever thread posted the event. Failed responses are ignored, and so
     * is anything after a member has been seen, so a later empty list cannot clear the flag.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onFetchNetworkMembersCompleted(FetchNetworkMembersOperation.OperationResponse response) {

        if (haveNetworkMembers || !response.isSuccess()) {

            return;
        }

        if (!response.getNetworkMemberList().isEmpty()) {

            haveNetworkMembers = true;
        }
    }

    /**
     * Section 0 opens the home-to-work editor and section 1 the work-to-home editor, both in the
     * shared container; any other index does nothing.
     */
    @Override
    public void onAddTargetClicked(int sectionIndex) {

        if (sectionIndex == SectionsAdapter.SECTION_INDEX_HOME_TO_WORK) {

            replaceFragment(R.id.a_network_layout_fragments,
                    EditTripSOIFragment.newInstance(Journey.JOURNEY_HOME_TO_WORK, EditTripSOIFragment.SOURCE_NETWORK),
                    FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT, true);
        } else if (sectionIndex == SectionsAdapter.SECTION_INDEX_WORK_TO_HOME) {

            replaceFragment(R.id.a_network_layout_fragments,
                    EditTripSOIFragment.newInstance(Journey.JOURNEY_WORK_TO_HOME, EditTripSOIFragment.SOURCE_NETWORK),
                    FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT, true);
        }
    }

    @Override
    public void onSOIEditCanceled(@Journey.JourneyType int journeyType) {

        // Cancelling pops one entry, returning to whatever screen opened the editor.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSOIEditCompleted(@Journey.JourneyType int journeyType) {

        // Popping with a null name and INCLUSIVE empties the whole back stack, so finishing an
        // edit that was started from trip selection also closes the selection screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onShowNotificationsClicked() {

        replaceFragment(R.id.a_network_layout_fragments,
                NotificationSetupFragment.newInstance(mode), FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT, true);
    }

    @Override
    public void onJourneySelectionCanceled() {

        getSupportFragmentManager().popBackStack();
    }

    /**
     * Reuses the section path, so the editor is pushed above the selection fragment and cancelling
     * the edit returns to the selection.
     */
    @Override
    public void onJourneySelected(Journey journey) {

        // journey type 1 is home to work, 2 is work to home
        if (journey.getType() == Journey.JOURNEY_HOME_TO_WORK) {

            onAddTargetClicked(SectionsAdapter.SECTION_INDEX_HOME_TO_WORK);
        } else if (journey.getType() == Journey.JOURNEY_WORK_TO_HOME) {

            onAddTargetClicked(SectionsAdapter.SECTION_INDEX_WORK_TO_HOME);
        }
    }

    @Override
    public void onNotificationsSetupCancelled() {

        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNotificationsSetupSaved() {

        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNetworkMemberClicked(@NonNull User networkMember, @Journey.JourneyType int journeyType) {

        // Opens the member screen as a separate activity, passing the member and the journey
        // direction.
        NetworkMemberActivity_.intent(this)
                .member(networkMember)
                .direction(journeyType)
                .start();
    }

    /**
     * The views are looked up in the show listener, once the dialog's custom layout is in place,
     * and the message text is set at that point too.
     */
    private static void showInfoAlert(Context context, @StringRes int message) {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(R.layout.item_network_help_alert)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                final View close = alertDialog.findViewById(R.id.i_network_info_alert_image_close);
                TextView textViewMessage = (TextView) alertDialog.findViewById(R.id.i_network_info_alert_text_message);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();
                    }
                });

                textViewMessage.setText(message);
            }
        });

        alertDialog.show();
    }

    /**
     * Positions 0 and 1 match SECTION_INDEX_HOME_TO_WORK and SECTION_INDEX_WORK_TO_HOME, and the
     * fixed count of 2 matches the length of tabNames.
     */
    public static class SectionsAdapter extends FragmentPagerAdapter {

        public static final int SECTION_INDEX_HOME_TO_WORK = 0;

        public static final int SECTION_INDEX_WORK_TO_HOME = 1;

        private final String[] tabNames;
        @Profile.Mode
        private int mode;

        public SectionsAdapter(FragmentManager fm, Context context,     @Profile.Mode int mode) {
            super(fm);

            this.mode = mode;

            this.tabNames = new String[]{context.getString(R.string.network_listing_tab_home_work),
                    context.getString(R.string.network_listing_tab_work_home)};
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment for each position, passing the mode and the position as the
            // section index.
            return NetworkSectionFragment.newInstance(mode, position);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
