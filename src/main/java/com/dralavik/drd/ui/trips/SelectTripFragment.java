/*
 * Screen showing the user's two commutes, home-to-work and work-to-home, each in a
 * JourneyViewHolder built over an included layout and filled from the current Profile with its SOI
 * count. Both holders get the FragmentContainer as their callback target, and the toolbar back
 * arrow and notification menu item also report to it; the host activity implements it. After an
 * edit the host calls onTripSoiUpdated, which refreshes only the matching holder's count.
 * Instances come from newInstance so that the subclass that inflates the layout and runs
 * onInitiateViews is used.
 */
package com.dralavik.drd.ui.trips;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.mynetwork.viewholders.JourneyViewHolder;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_select_jounrey)
public class SelectTripFragment extends BaseFragment<SelectTripFragment.FragmentContainer> {

    private JourneyViewHolder homeToWorkViewHolder;
    private JourneyViewHolder workToHomeViewHolder;
    private ToolbarWithMiddleTitle toolbarWrapper;

    /**
     * Builds SelectTripFragment_, not this class, since that subclass inflates
     * fragment_select_jounrey and calls onInitiateViews once the view exists.
     */
    public static SelectTripFragment newInstance() {
        SelectTripFragment fragment = SelectTripFragment_.builder().build();
        return fragment;
    }

    /**
     * Runs after the view is created, so findViewById can reach the toolbar and both journey
     * layouts.
     */
    @AfterViews
    void onInitiateViews() {
        toolbarWrapper = new ToolbarWithMiddleTitle(findViewById(R.id.common_toolbar), this);
        homeToWorkViewHolder = new JourneyViewHolder(findViewById(R.id.i_network_jounrey_selection_layout_journey1),
                fragmentContainer);
        workToHomeViewHolder = new JourneyViewHolder(findViewById(R.id.i_network_jounrey_selection_layout_journey2),
                fragmentContainer);

        Profile user = UserManager.getProfile();
        Journey homeToWork = Journey.createJourney(getContext(), user, Journey.JOURNEY_HOME_TO_WORK);
        Journey workToHome = Journey.createJourney(getContext(), user, Journey.JOURNEY_WORK_TO_HOME);
        homeToWorkViewHolder.onBindViewHolder(homeToWork, user.getHomeWorkSoiCount());
        workToHomeViewHolder.onBindViewHolder(workToHome, user.getWorkHomeSoiCount());

        // Lets onOptionsItemSelected receive the toolbar's home and notification items.
        setHasOptionsMenu(true);
    }

    /**
     * Depends on toolbarWrapper from onInitiateViews, which runs earlier in onViewCreated. The
     * menu is inflated before its notification item is looked up and given the themed vector icon.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_notification_white, getContext().getTheme());
        toolbarWrapper.onCreateOptionsMenu(R.menu.menu_select_journey);
        toolbarWrapper.findMenuItem(R.id.action_notification).setIcon(drawableCompat);
        setSupportActionBarTitle(R.string.select_journey_title);
    }

    /**
     * The home and notification items are consumed and return true; any other id goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackClicked();
                return true;
            case R.id.action_notification:
                fragmentContainer.onShowNotificationsClicked();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always cancels the whole selection through the container and reports the event as
     * handled.
     */
    @Override
    public boolean onBackClicked() {
        fragmentContainer.onJourneySelectionCanceled();
        return true;
    }

    @Override
    public ToolbarWrapper getToolbarWrapper() {
        return this.toolbarWrapper;
    }

    @Override
    @Nullable
    public Class<FragmentContainer> getFragmentContainerClass() {
        return SelectTripFragment.FragmentContainer.class;
    }

    /**
     * Rereads the profile so the count reflects the edit just saved. Any type other than
     * JOURNEY_HOME_TO_WORK updates the work-to-home holder.
     */
    public void onTripSoiUpdated(@Journey.JourneyType int journeyType) {
        Profile user = UserManager.getProfile();
        if (journeyType == Journey.JOURNEY_HOME_TO_WORK) {
            homeToWorkViewHolder.bindAvailableCount(getContext(), user.getHomeWorkSoiCount());
        } else {
            workToHomeViewHolder.bindAvailableCount(getContext(), user.getWorkHomeSoiCount());
        }
    }

    /**
     * Adds cancel and notification callbacks to what JourneyViewHolder already needs from its
     * container.
     */
    public interface FragmentContainer extends JourneyViewHolder.HolderContainer {
        void onJourneySelectionCanceled();

        void onShowNotificationsClicked();
    }
}
