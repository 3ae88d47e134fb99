/*
 * Lets the user choose which stops of interest (SOIs) belong to one journey and then save that
 * choice. On activity creation it checks that the profile has both a home and a work address. It
 * then either starts an async FetchJourneyOperation or rebinds lists restored from instance state.
 * EventBus responses are filtered by this fragment's unique id and handled on the main thread;
 * they fill journey, userSoiList, availableSoiList and navitiaSois. Taps move SOIs between the two
 * lists and their view holders, and a search panel adds new stops through AddSoiOperation after a
 * distance check. Validate sends the user list, minus the fixed destination entry, through
 * UpdateUserJourneyOperation, and the outcome reaches the host through FragmentContainer.
 */
package com.dralavik.drd.ui.trips;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.PreferencesManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.AddSoiOperation;
import com.dralavik.drd.controller.operation.FetchJourneyOperation;
import com.dralavik.drd.controller.operation.UpdateUserJourneyOperation;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NavitiaSearchResult;
import com.dralavik.drd.model.NavitiaSoi;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.SOI;
import com.dralavik.drd.model.StopOfInterest;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.mynetwork.viewholders.SOIGroupViewHolder;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithLeftRightButtons;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;
import com.dralavik.drd.utils.MapsUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_soi_edit)
public class EditTripSOIFragment extends BaseFragment<EditTripSOIFragment.FragmentContainer> {
	/**
	 * Values for sourceScreen; SOURCE_NETWORK shows the left cancel action, and any other value
	 * shows the home button instead.
	 */
	public static final int SOURCE_REGISTER     = 1;
	public static final int SOURCE_NETWORK      = 2;

	/**
	 * Argument bundle keys; EditTripSOIFragment_ repeats these strings in its own constants, so
	 * both places must change together.
	 */
	private static final String KEY_SOURCE      = "KEY_SOURCE";
	private static final String KEY_JOURNEY_TYPE = "KEY_JOURNEY_TYPE";

    /**
     * Goes through the builder of EditTripSOIFragment_, which puts both ints in the argument
     * bundle so they are injected back into journeyType and sourceScreen during onCreate,
     * including after recreation.
     */
    public static EditTripSOIFragment newInstance(@Journey.JourneyType int journeyType,
                                              @SourceScreen int sourceScreen) {
		return EditTripSOIFragment_.builder()
				.journeyType(journeyType)
				.sourceScreen(sourceScreen)
				.build();
	}

	@ViewById(R.id.i_soi_edit_layout_my_targets)
	ViewGroup myTargetsLayoutContainer;
	/**
	 * Shows the chosen SOIs; it is created in initViews and nulled in onDestroyView.
	 */
	private SOIGroupViewHolder myTargetsViewHolder;
	
	@ViewById(R.id.i_soi_edit_layout_add_target)
	ViewGroup addTargetLayoutContainer;
	private SOIGroupViewHolder addTargetViewHolder;
	
	@ViewById(R.id.i_soi_edit_text_from)
	TextView fromTextView;
	
	@ViewById(R.id.i_soi_edit_text_to)
	TextView toTextView;

	@ViewById(R.id.f_edit_soi_view_loading)
	View loadingView;

	@ViewById(R.id.f_edit_soi_scroll_content)
	View contentView;

	@ViewById(R.id.i_soi_edit_text_feature_not_available)
	View notAvailableView;

	/**
	 * Stays null until a fetch succeeds or state is restored; onActivityCreated uses that null to
	 * choose between fetching and rebinding.
	 */
	@InstanceState
	Journey journey;

    /**
     * After a fetch, index 0 holds the fixed destination entry with id "ID_FIXED_SOI", which
     * cannot be removed and is filtered out before saving.
     */
    @InstanceState
    ArrayList<SOI> userSoiList;

    /**
     * SOIs not yet chosen; onAddSOIClicked and onRemoveSOIClicked move an item from one list to
     * the other and update both holders.
     */
    @InstanceState
    ArrayList<SOI> availableSoiList;

	/**
	 * This field is saved with instance state. A successful fetch sets it, and a successful
	 * AddSoiOperation appends to it.
	 */
	@InstanceState
	ArrayList<NavitiaSoi> navitiaSois;
	
	private ToolbarWithLeftRightButtons toolbarWrapper;

	@SourceScreen
	@FragmentArg(KEY_SOURCE)
	int sourceScreen;

	/**
	 * Opens the search panel; a picked result comes back through itemContainer.onItemClicked.
	 */
	@Click(R.id.f_edit_soi_layout_add_stop_point)
	void addNewStopPoint() {
		navitiaSearchViewHolder.setViewVisibility(true);
	}

	/**
	 * Only set in initViews, so it is unusable before the views are bound.
	 */
	private NavitiaSearchViewHolder navitiaSearchViewHolder;

	@Journey.JourneyType
	@FragmentArg(KEY_JOURNEY_TYPE)
	int journeyType;
	
	@AfterViews
	void initViews() {
		// Runs from onViewChanged once the annotated views are bound. Both holders share one
		// container, so their add and remove taps reach this fragment's methods. Only
		// JOURNEY_HOME_TO_WORK gets the HW title; every other journey type gets the WH title.
		toolbarWrapper = new ToolbarWithLeftRightButtons(findViewById(R.id.i_custom_toolbar_left_right_buttons_layout_container), this);

        SOIGroupViewHolder.HolderContainer container = new SOIGroupViewHolder.HolderContainer() {
            @Override
            public void onAddSOIClicked(SOI soi) {
                EditTripSOIFragment.this.onAddSOIClicked(soi);
            }

            @Override
            public void onRemoveSOIClicked(SOI soi) {
                EditTripSOIFragment.this.onRemoveSOIClicked(soi);
            }
        };

		myTargetsViewHolder = new SOIGroupViewHolder(myTargetsLayoutContainer, "Traviali", true, container);
		addTargetViewHolder = new SOIGroupViewHolder(addTargetLayoutContainer, "Traviali", false, container);
		// itemContainer is a field initializer, so it already exists here.
		navitiaSearchViewHolder = new NavitiaSearchViewHolder(getContext(), getView().findViewById(R.id.f_soi_edit_soi_search), itemContainer);

		toolbarWrapper.setButton(R.id.action_menu_left_action, android.R.string.cancel);
		toolbarWrapper.setButton(R.id.action_menu_right_action, R.string.general_action_validate);
		toolbarWrapper.showButton(R.id.action_menu_right_action, true);
		if (journeyType == Journey.JOURNEY_HOME_TO_WORK)
			toolbarWrapper.setTitle(R.string.soi_edit_title_hw);
		else 
			toolbarWrapper.setTitle(R.string.soi_edit_title_wh);

		if (sourceScreen == SOURCE_NETWORK)
			toolbarWrapper.showButton(R.id.action_menu_left_action, true);
		else
			toolbarWrapper.showButton(android.R.id.home, true);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Response handlers only receive events while registered; onDestroyView unregisters, so
		// responses posted while the view is gone are not handled.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(@Nullable
								  Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With a home or work address missing, the not-available state is shown and nothing is
		// fetched.
		Profile profile = UserManager.getProfile();
		if (profile == null || profile.getHomeAddress() == null || profile.getWorkAddress() == null) {
			updateUiState(UI_STATE_EMPTY);
			return;
		}
		
		// journey is only non-null here when EditTripSOIFragment_ restored it in onCreate, which
		// runs before this method.
		if (journey == null) {
			new FetchJourneyOperation(getUniqueId(), getContext(), journeyType).executeAsync();
			updateUiState(UI_STATE_INITIAL_LOADING);
		} else {
			bindData(journey, userSoiList, availableSoiList);
			updateUiState(UI_STATE_SHOWING_DATA);
		}
	}

	/**
	 * Back from the search panel only hides it; a picked result goes through the distance checks
	 * in addNewNavitiaSoi.
	 */
	NavitiaSearchViewHolder.ItemContainer itemContainer = new NavitiaSearchViewHolder.ItemContainer() {
		@Override
		public void onBackPressed() {
			navitiaSearchViewHolder.setViewVisibility(false);
		}

		@Override
		public void onItemClicked(NavitiaSearchResult item) {
			addNewNavitiaSoi(item);
		}
	};

	@Override
	public void onDestroyView() {
		addTargetViewHolder = null;
		myTargetsViewHolder = null;
		navitiaSearchViewHolder.unbindViewHolder();
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	@Override
	public boolean onBackClicked() {
        // A first back press closes an open search panel, and only the next one cancels the edit.
        // It always returns true, so the event counts as handled.
        if (navitiaSearchViewHolder.isVisible())
            navitiaSearchViewHolder.setViewVisibility(false);
        else
		    fragmentContainer.onSOIEditCanceled(journeyType);
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateSoiListCompleted(UpdateUserJourneyOperation.OperationResponse operationResponse ) {
		// Every operation posts to the shared default bus, so any response whose operation id
		// differs from this fragment's unique id is ignored.
		if (!getUniqueId().equals(operationResponse.getOperationId()))
			return;
		
		hideLoadingFragment();
		if (operationResponse.isSuccess()) {
			fragmentContainer.onSOIEditCompleted(journeyType);
		} else {
			handleOperationError(operationResponse);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFetchJourneyCompleted(FetchJourneyOperation.OperationResponse operationResponse) {
		if (!getUniqueId().equals(operationResponse.getOperationId()))
			return;

		if (operationResponse.isSuccess()) {
			journey = operationResponse.getJourney();
			userSoiList = operationResponse.getUserSoiList();
			availableSoiList = operationResponse.getAvailableSoiList();
			navitiaSois = operationResponse.getNavitiaSois();
		
			// The fixed entry is inserted only after a fetch, so a restored list keeps its single
			// copy. Its null LatLng makes addNewNavitiaSoi skip it.
			userSoiList.add(0, new StopOfInterest("ID_FIXED_SOI",
								getString(R.string.edit_soi_fixed_dest_format, journey.getDestName()),
								null, true));
			bindData(journey, userSoiList, availableSoiList);
			updateUiState(UI_STATE_SHOWING_DATA);
		} else {
			// On failure, the error handler's runnable calls onBackClicked, which cancels the edit
			// unless the search panel is open.
			handleOperationError(operationResponse, new Runnable() {
				@Override
				public void run() {
					onBackClicked();
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddNewSoi(AddSoiOperation.OperationResponse operationResponse) {
		if (!getUniqueId().equals(operationResponse.getOperationId()))
			return;

		hideLoadingFragment();
		if (operationResponse.isSuccess()) {
			// The new stop goes straight into userSoiList. The remove from availableSoiList does
			// nothing, because the stop is not in that list. The stop is also appended to
			// navitiaSois so the save sends it along.
			onAddSOIClicked(operationResponse.getNavitiaSoi());
            navitiaSois.add(operationResponse.getNavitiaSoi());
			navitiaSearchViewHolder.setViewVisibility(false);
		} else {
			handleOperationError(operationResponse);
		}
	}

	
    /**
     * Both holders receive the journey's source name together with their list.
     */
    private void bindData(final Journey journey, List<SOI> myTargets, List<SOI> addTarget) {
        fromTextView.setText(journey.getSrcName());
        toTextView.setText(journey.getDestName());

        myTargetsViewHolder.bindSOIList(journey.getSrcName(), myTargets);
        addTargetViewHolder.bindSOIList(journey.getSrcName(), addTarget);
    }
    
	@Override
	protected void updateUiState(@UiState int state) {
		switch (state) {
		case UI_STATE_SHOWING_DATA:
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			notAvailableView.setVisibility(View.GONE);

			// The help dialog shows only while the stored counter reads 0 (the default), and the
			// counter is then set to 1, so the dialog appears once until that preference is
			// cleared.
			int editSoiInfoDisplayCount = PreferencesManager.getInt(getContext(), "KEY_EDIT_SOI_INFO_DISPLAY_COUNT", 0);
			if (editSoiInfoDisplayCount == 0) {
				new AlertDialog.Builder(getContext()).setMessage(R.string.edit_soi_first_time_message).setTitle(R.string.edit_soi_first_time_title).setPositiveButton(android.R.string.ok, null).show();
				PreferencesManager.setInt(getContext(), "KEY_EDIT_SOI_INFO_DISPLAY_COUNT", 1);
			}
			break;
		case UI_STATE_INITIAL_LOADING:
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			notAvailableView.setVisibility(View.GONE);
			break;
		case UI_STATE_EMPTY:
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			notAvailableView.setVisibility(View.VISIBLE);
			// Hiding validate in the empty state leaves no way to start a save.
			toolbarWrapper.showButton(R.id.action_menu_right_action, false);
			break;
		default:
			super.updateUiState(state);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The back button and the left cancel action share onBackClicked.
		case R.id.action_menu_back_button:
		case R.id.action_menu_left_action:
			return onBackClicked();
		case R.id.action_menu_right_action:
			onSaveModificationsClicked();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Example: if an available SOI lies at 500 from the pick, 500 < 800, so the user gets a dialog
     * offering that SOI instead and no operation starts. Available SOIs are checked first, so an
     * SOI near entries in both lists is reported as available. Only when neither list has one
     * within 800 does AddSoiOperation run, with its answer arriving in onAddNewSoi.
     */
    private void addNewNavitiaSoi(final NavitiaSearchResult searchResult) {
	    // First check if this soi is too close to any elements in availableSoiList.
	    for (SOI alreadyAddedSoi : availableSoiList) {
	        if (MapsUtils.distanceBetween(alreadyAddedSoi.getLatLng(), searchResult.getLatLng()) < 800) {
                showSoiAlreadyExists(searchResult, alreadyAddedSoi, false);
	            navitiaSearchViewHolder.setViewVisibility(false);
	            return;
            }
        }

	    // Then check none of the elements in userSoiList are too close.
	    for (SOI alreadyAddedSoi : userSoiList) {
	        if (alreadyAddedSoi.getLatLng() == null)
	            continue;

	        if (MapsUtils.distanceBetween(alreadyAddedSoi.getLatLng(), searchResult.getLatLng()) < 800) {
	            showSoiAlreadyExists(searchResult, alreadyAddedSoi, true);
                navitiaSearchViewHolder.setViewVisibility(false);
                return;
            }
        }

		new AddSoiOperation(getUniqueId(), getContext(), searchResult, journeyType, UserManager.getCountry()).executeAsync();
		showLoadingFragment(getChildFragmentManager(), R.id.f_edit_soi_layout_fragment_container);
	}

	/**
	 * Only the available-list case gets an Add button; it moves the existing SOI with
	 * onAddSOIClicked instead of creating a new one.
	 */
	private void showSoiAlreadyExists(final NavitiaSearchResult searchResult, final SOI alreadyAddedSoi, final boolean isUserSoiList) {
        String message = getString(R.string.soi_already_exists, searchResult.getName(), alreadyAddedSoi.getSoiName());
	    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());

	    if (!isUserSoiList) {
	        // The nearby soi is still in the available list. Offer to add it here.
            message += getString(R.string.want_to_add_it, alreadyAddedSoi.getSoiName());
            alertBuilder.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAddSOIClicked(alreadyAddedSoi);
                }
            });
        } else {
	        alertBuilder.setNegativeButton("OK", null);
        }
        alertBuilder.setMessage(message).show();
    }

    /**
     * Does nothing while userSoiList is null, which is before any fetch or restore. The fixed
     * entry is removed by its id before sending, and navitiaSois is sent alongside.
     */
    public void onSaveModificationsClicked() {
		if (userSoiList == null)
			return;

		showLoadingFragment(getChildFragmentManager(), R.id.f_edit_soi_layout_fragment_container);

		ArrayList<SOI> userSoiListWithoutTravaliSoi = new ArrayList<>();
		for (SOI soi : userSoiList) {
			if (!TextUtils.equals("ID_FIXED_SOI", soi.getSoiId()))
				userSoiListWithoutTravaliSoi.add(soi);
		}

        new UpdateUserJourneyOperation(getUniqueId(), getContext(), journey, userSoiListWithoutTravaliSoi, navitiaSois).executeAsync();
	}
	
	/**
	 * Keeps both lists and both holders in step; the add section is hidden once availableSoiList
	 * is empty.
	 */
	public void onAddSOIClicked(final SOI soi) {
		availableSoiList.remove(soi);
		userSoiList.add(soi);
		
		addTargetViewHolder.removeSoi(soi);
		myTargetsViewHolder.addSOi(soi);
		addTargetLayoutContainer.setVisibility(availableSoiList.isEmpty() ? View.GONE : View.VISIBLE);
	}
	
	public void onRemoveSOIClicked(final SOI soi) {
		// The fixed entry stays put; a help text matching the journey type is shown instead.
		if (TextUtils.equals("ID_FIXED_SOI", soi.getSoiId())) {
			int message = journeyType == Journey.JOURNEY_HOME_TO_WORK ? R.string.edit_soi_fixed_soi_help_hw : R.string.edit_soi_fixed_soi_help_wh;
			new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		} else {
            // This is the reverse of onAddSOIClicked. The add section is shown because
            // availableSoiList now has at least one item.
            userSoiList.remove(soi);
			availableSoiList.add(soi);
			myTargetsViewHolder.removeSoi(soi);
			addTargetViewHolder.addSOi(soi);
			addTargetLayoutContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public ToolbarWrapper getToolbarWrapper() {
		return toolbarWrapper;
	}

	@Override
	@Nullable
	public Class<FragmentContainer> getFragmentContainerClass() {
		return FragmentContainer.class;
	}

	/**
	 * Labels sourceScreen values (SOURCE_REGISTER or SOURCE_NETWORK); it declares no checks of its
	 * own.
	 */
	public @interface SourceScreen {}

	/**
	 * onSOIEditCanceled comes from onBackClicked, and onSOIEditCompleted comes after a successful
	 * UpdateUserJourneyOperation; both receive this fragment's journeyType.
	 */
	public interface FragmentContainer {
		void onSOIEditCanceled(@Journey.JourneyType int journeyType);
		void onSOIEditCompleted(@Journey.JourneyType int journeyType);
	}

}
