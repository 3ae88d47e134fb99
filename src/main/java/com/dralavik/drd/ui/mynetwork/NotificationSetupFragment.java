/*
 * Shows and edits the trip-alert settings for the home-to-work and work-to-home journeys, either
 * inside sign-up or from another host. initViews builds one JourneyNotificationsSetupViewHolder
 * per journey. onActivityCreated then fetches both NotificationsConfig objects asynchronously
 * unless saved state already holds them, and bindDataToUi hands each config to its holder. The
 * holders edit those same config objects in place, so the save button sends the edited objects
 * through UpdateTripAlertsOperation. Results arrive as EventBus events between onViewCreated and
 * onDestroyView, are matched to this fragment by operation id, and the outcome goes to the host
 * through FragmentContainer.
 */
package com.dralavik.drd.ui.mynetwork;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.FetchTripAlertsOperation;
import com.dralavik.drd.controller.operation.UpdateTripAlertsOperation;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NotificationsConfig;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.authentication.SignUpActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.DialogHelper;
import com.dralavik.drd.ui.mynetwork.viewholders.JourneyNotificationsSetupViewHolder;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_setup_notifications)
public class NotificationSetupFragment extends BaseFragment<NotificationSetupFragment.FragmentContainer> {

	/**
	 * Decides behaviour that depends on the host, namely the toolbar listener and the first-time
	 * popup; this is separate from mode, which picks the pedestrian or driver texts.
	 */
	private static final int MODE_SIGN_UP = 1;
	private static final int MODE_EDIT = 2;
	/**
	 * Argument key that is read back into mode when the fragment is created; newInstance and the
	 * builder's mode method both write it.
	 */
	protected static final String KEY_MODE = "KEY_MODE";
	/**
	 * Both stay null until a fetch succeeds. Because they are saved with the instance state, a
	 * recreated fragment can rebind its unsaved edits without fetching again.
	 */
	@InstanceState NotificationsConfig homeWorkConfig;
	@InstanceState NotificationsConfig workHomeConfig;
	/**
	 * The almost-done popup is shown once per sign-up, not on every view recreation.
	 */
	@InstanceState boolean almostDonePopUpShown;
	@ViewById(R.id.f_notifications_setup_text_top_message) TextView topMessageTextView;
	@ViewById(R.id.f_notifications_setup_view_loading) View loadingView;
	@ViewById(R.id.f_notifications_setup_scrollview_content) View contentContainer;
	@ViewById(R.id.f_notifications_setup_layout_buttons_container) View buttonsContainer;
	/**
	 * Profile mode passed as a fragment argument; only Profile.MODE_PEDESTRIAN picks the
	 * pedestrian title and message, and any other value picks the driver ones.
	 */
	@FragmentArg(NotificationSetupFragment.KEY_MODE) @Profile.Mode int mode;
	/**
	 * Recomputed in initViews from the host activity, so this default only holds before the views
	 * exist.
	 */
	int editMode = MODE_EDIT;
	private ToolbarWithMiddleTitle toolbarWrapper;
	private JourneyNotificationsSetupViewHolder homeWorkHolder;
	private JourneyNotificationsSetupViewHolder workHomeHolder;

	/**
	 * Stores mode under KEY_MODE in the arguments, so it survives recreation and is injected back
	 * into mode.
	 */
	public static NotificationSetupFragment newInstance(@Profile.Mode int mode) {
		return NotificationSetupFragment_.builder().arg(KEY_MODE, mode).build();
	}

	@AfterViews public void initViews() {
		// A SignUpActivity host means the sign-up flow, and only that host gets a null toolbar
		// listener and the popup; any other host is treated as editing.
		editMode = getActivity() instanceof SignUpActivity ? MODE_SIGN_UP : MODE_EDIT;

		toolbarWrapper = new ToolbarWithMiddleTitle(findViewById(R.id.common_toolbar),
				editMode == MODE_SIGN_UP ? null : this);

		// The holders must exist before bindDataToUi, which onActivityCreated may call straight
		// after this method.
		homeWorkHolder = new JourneyNotificationsSetupViewHolder(findViewById(R.id.f_notifications_setup_layout_home_work));
		workHomeHolder = new JourneyNotificationsSetupViewHolder(findViewById(R.id.f_notifications_setup_layout_work_home));


		// mode 2: pedestrian profile
		if (mode == Profile.MODE_PEDESTRIAN) {
			setSupportActionBarTitle(R.string.notifications_setup_title_ped);
			topMessageTextView.setText(R.string.notifications_setup_message_ped);
		} else {
			setSupportActionBarTitle(R.string.notifications_setup_title_driver);
			topMessageTextView.setText(R.string.notifications_setup_message_driver);
		}

		// receive up button clicks through onOptionsItemSelected
		setHasOptionsMenu(true);

		// show pop up
		if (editMode == MODE_SIGN_UP && !almostDonePopUpShown) {
			// The flag is set before the popup is shown and is restored from instance state, so a
			// recreated fragment skips this branch.
			almostDonePopUpShown = true;
			showAlmostDonePopUp();
		}

	}

	@Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered here and unregistered in onDestroyView, so responses posted while no view
		// exists are not delivered to this fragment.
		EventBus.getDefault().register(this);
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing config means no fetch has completed, either on first creation or after a
		// failed fetch, so both are fetched again; otherwise the restored, possibly edited,
		// configs are shown as they are.
		if (homeWorkConfig == null || workHomeConfig == null) {
			updateUiState(UI_STATE_INITIAL_LOADING);
			// The operation carries getUniqueId(), which the response handlers compare against so
			// they ignore results meant for other instances.
			new FetchTripAlertsOperation(getUniqueId(), getContext()).executeAsync();
		} else {
			bindDataToUi();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow takes the same path as the cancel button.
				onCancelButtonClicked();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override public ToolbarWrapper getToolbarWrapper() {
		return toolbarWrapper;
	}

	private void showAlmostDonePopUp() {
		DialogHelper.showPopup(getContext(), getString(R.string.almost_finished), getString(R.string.almost_finished_message));
	}

	@Click(R.id.f_notifications_setup_button_cancel)
	public void onCancelButtonClicked() {
		// Any edits are left unsaved and control passes to the host.
		fragmentContainer.onNotificationsSetupCancelled();
	}

	@Click(R.id.f_notifications_setup_button_save)
	public void onSaveNotificationConfigClicked() {
		// Overlays a loading child fragment in the content container until
		// onUpdateAlertsConfigCompleted hides it.
		showLoadingFragment(getChildFragmentManager(), R.id.f_notifications_setup_layout_content_container);
		// Sends the same config objects the holders edited, so weekday taps and picked times are
		// included without being copied back.
		new UpdateTripAlertsOperation(getUniqueId(), getContext(), homeWorkConfig, workHomeConfig)
				.executeAsync();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoadingAlertsConfigCompleted(FetchTripAlertsOperation.OperationResponse response) {
		// Responses for operations started by other fragments are ignored.
		if (!getUniqueId().equals(response.getOperationId())) return;

		// On failure the configs stay null and the error is reported.
		if (response.isSuccess()) {
			homeWorkConfig = response.getHomeWorkConfig();
			workHomeConfig = response.getWorkHomeConfig();
			bindDataToUi();
		} else {
			handleOperationError(response);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateAlertsConfigCompleted(UpdateTripAlertsOperation.OperationResponse response) {
		if (!getUniqueId().equals(response.getOperationId())) return;

		// Hidden before the branch, so both success and failure remove the overlay.
		hideLoadingFragment(getChildFragmentManager());

		if (response.isSuccess()) {
			// The host is notified only after a successful save.
			fragmentContainer.onNotificationsSetupSaved();
		} else {
			handleOperationError(response);
		}

	}

	/**
	 * Callers reach this only after both configs have been restored or fetched, and the holders
	 * keep references to those same objects.
	 */
	private void bindDataToUi() {
		// route 1: home to work, route 2: work to home
		Journey homeWorkJourney = Journey.createJourney(getContext(), UserManager.getProfile(), Journey.JOURNEY_HOME_TO_WORK);
		Journey workHomeJourney = Journey.createJourney(getContext(), UserManager.getProfile(), Journey.JOURNEY_WORK_TO_HOME);
		homeWorkHolder.onBindView(homeWorkJourney, homeWorkConfig);
		workHomeHolder.onBindView(workHomeJourney, workHomeConfig);
		updateUiState(UI_STATE_SHOWING_DATA);
	}

	/**
	 * Shows either the loading view or the content and buttons; states other than these two are
	 * passed on to the base class.
	 */
	@Override protected void updateUiState(@UiState int uiState) {
		switch (uiState) {
			// loading
			case UI_STATE_INITIAL_LOADING:
				loadingView.setVisibility(View.VISIBLE);
				buttonsContainer.setVisibility(View.GONE);
				contentContainer.setVisibility(View.GONE);
				break;
			// content ready
			case UI_STATE_SHOWING_DATA:
				loadingView.setVisibility(View.GONE);
				buttonsContainer.setVisibility(View.VISIBLE);
				contentContainer.setVisibility(View.VISIBLE);
				break;
			default:
				super.updateUiState(uiState);
				break;
		}
	}

	/**
	 * Tells the base class which callback type fragmentContainer has; the cancel and save results
	 * are sent through it.
	 */
	@Nullable @Override public Class<NotificationSetupFragment.FragmentContainer> getFragmentContainerClass() {
		return NotificationSetupFragment.FragmentContainer.class;
	}



	// ************************************************************************************
	//    Support backpress
	// ************************************************************************************

	@Override public boolean onBackClicked() {
		// Back presses take the same path as cancel and report the press as handled.
		onCancelButtonClicked();
		return true;
	}

	// ************************************************************************************
	//    Fragment container for callback
	// ************************************************************************************

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface FragmentContainer {
	    /**
	     * Called for the cancel button, the up arrow and back presses.
	     */
	    void onNotificationsSetupCancelled();

	    /**
	     * Called only after UpdateTripAlertsOperation succeeds for this fragment's own id.
	     */
	    void onNotificationsSetupSaved();
    }

}
