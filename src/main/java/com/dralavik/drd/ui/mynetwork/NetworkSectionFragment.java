/*
 * Shows one section of the user's network as a paged list of members and loads the pages in a
 * chain. onActivityCreated decides whether to start over at page 1 or reattach the existing
 * adapter. fetchData then starts an asynchronous FetchNetworkMembersOperation for the section's
 * journey. Results arrive on the main thread through EventBus in onFetchNetworkMembersCompleted,
 * which appends members, advances page and requests the next page until an empty page sets
 * allDataLoaded. updateUiState switches among the loading, empty and list views, and a failed
 * fetch opens a dialog whose retry repeats the current page.
 */
package com.dralavik.drd.ui.mynetwork;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.FetchNetworkMembersOperation;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.mynetwork.viewholders.NetworkMemberViewHolder;
import com.dralavik.drd.ui.widget.RecyclerViewDividerItemDecoration;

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

@EFragment(R.layout.fragment_network_section)
public class NetworkSectionFragment extends BaseFragment<NetworkSectionFragment.FragmentContainer> {

    /**
     * Argument keys; the same strings are read back as fragment arguments to fill mode and
     * sectionIndex.
     */
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_SECTION_INDEX = "KEY_SECTION_INDEX";

    /**
     * 0 means nothing has been requested yet, and the first request uses page 1. Kept across
     * recreation, like allDataLoaded, but reset in onActivityCreated when no adapter holds the
     * fetched pages.
     */
    @InstanceState
    int page = 0;

    /**
     * Set only when an empty page arrives after members are already listed; an empty first result
     * shows the empty state and leaves this false.
     */
    @InstanceState
    boolean allDataLoaded = false;

    /**
     * Compared with Profile.MODE_DRIVER and Profile.MODE_PEDESTRIAN to choose the empty hint and
     * whether the add-target prompt appears.
     */
    @Profile.Mode
    @FragmentArg(KEY_MODE)
    int mode;

    /**
     * Selects the journey: fetchData maps the two SectionsAdapter indices to home-to-work and
     * work-to-home, and the adapter binds any index other than home-to-work as work-to-home.
     */
    @FragmentArg(KEY_SECTION_INDEX)
    int sectionIndex;

    @ViewById(R.id.f_network_section_text_empty_hint)
    TextView emptyHintTextView;

    @ViewById(R.id.f_network_section_text_add_target_message)
    TextView addTargetMsgTextView;

    @ViewById(R.id.f_network_section_text_add_target_cta)
    TextView addTargetCtaTextView;

    @ViewById(R.id.f_network_section_layout_empty_container)
    View emptyLayoutContainer;

    @ViewById(R.id.f_network_section_recycler_items)
    RecyclerView itemsRecyclerView;

    @ViewById(R.id.f_network_section_view_loading)
    View loadingView;

    /**
     * Holds every member fetched so far; stays null until the first non-empty page arrives, and
     * both onActivityCreated and the response handler test for that.
     */
    private NetworkMembersAdapter adapter;

    private Profile profile;

    private AlertDialog errorAlertDialog;


    /**
     * Creates the fragment through its builder subclass so the arguments are injected into mode
     * and sectionIndex.
     */
    public static NetworkSectionFragment newInstance(@Profile.Mode int mode, int sectionIndex) {
        return NetworkSectionFragment_.builder()
                .arg(KEY_MODE, mode)
                .arg(KEY_SECTION_INDEX, sectionIndex)
                .build();
    }

    @AfterViews
    void initViews() {

        String message1 = getString(R.string.network_listing_empty_ped_add_target_message1);
        String message2 = getString(R.string.network_listing_empty_ped_add_target_message2);

        // Example: a 12-character first message gives a span over indices 0 to 12, so the space
        // and the second message keep the default style.
        final SpannableString spannable = new SpannableString(message1 + " " + message2);
        spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.NetworkAddTargetMessageTextAppearance), 0, message1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        addTargetMsgTextView.setText(spannable);

        // mode 1: driver
        emptyHintTextView.setText(mode == Profile.MODE_DRIVER ? R.string.network_listing_empty_driver_hint : R.string.network_listing_empty_ped_hint);

        // Vertical, non-reversed list with a horizontal line drawable as the divider between rows.
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        itemsRecyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getContext(), R.drawable.bkg_h_line_separator, false));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read here because the empty state checks its business group to decide on the add-target
        // prompt.
        profile = UserManager.getProfile();

        // Restored paging state without the adapter holding those pages starts the listing over.
        if (adapter == null) {
            page = 0;
            allDataLoaded = false;
        }

        // Only a first start, or a listing started over above, forces the loading state. A page
        // above 0 kept with the adapter skips it.
        if (page == 0) {
            page = 1;
            updateUiState(UI_STATE_INITIAL_LOADING);
        }

        if (adapter != null) {
            itemsRecyclerView.setAdapter(adapter);
            updateUiState(UI_STATE_SHOWING_DATA);
        }

        // Example: restored with page 3, allDataLoaded false and no adapter, page is reset to 0
        // and then set to 1, loading shows and page 1 is requested; once allDataLoaded is true,
        // nothing is requested.
        if (!allDataLoaded) {
            fetchData(page);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so responses are received only while
        // a view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Closes any open error dialog together with the view.
        if (errorAlertDialog != null) {
            errorAlertDialog.dismiss();
            errorAlertDialog = null;
        }
        // Detaches the adapter from the RecyclerView but keeps the adapter field, so a recreated
        // view can reattach it in onActivityCreated.
        itemsRecyclerView.setAdapter(null);
        super.onDestroyView();
    }

    private void fetchData(int page) {
        // Each request carries getUniqueId() so that only this fragment handles its responses; a
        // section index that matches neither journey sends no request.
        if (sectionIndex == NetworkActivity.SectionsAdapter.SECTION_INDEX_HOME_TO_WORK) {
            new FetchNetworkMembersOperation(getUniqueId(), getContext(), Journey.JOURNEY_HOME_TO_WORK, page).executeAsync();
        } else if (sectionIndex == NetworkActivity.SectionsAdapter.SECTION_INDEX_WORK_TO_HOME) {
            new FetchNetworkMembersOperation(getUniqueId(), getContext(), Journey.JOURNEY_WORK_TO_HOME, page).executeAsync();
        }
    }

    @Override
    protected void updateUiState(@UiState int state) {
        switch (state) {
            // loading
            case UI_STATE_INITIAL_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                emptyLayoutContainer.setVisibility(View.GONE);
                itemsRecyclerView.setVisibility(View.GONE);
                break;
            // no members found; the add-target hint only applies to pedestrians with a business group
            case UI_STATE_EMPTY:
                // profile may be null when UserManager has none, and in that case the prompt is
                // hidden.
                boolean addTarget = mode == Profile.MODE_PEDESTRIAN && (profile != null) && (profile.getBusinessGroup() != null);
                loadingView.setVisibility(View.GONE);
                itemsRecyclerView.setVisibility(View.GONE);
                emptyLayoutContainer.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the space the prompt takes up in the layout.
                addTargetCtaTextView.setVisibility(addTarget ? View.VISIBLE : View.INVISIBLE);
                addTargetMsgTextView.setVisibility(addTarget ? View.VISIBLE : View.INVISIBLE);
                break;
            // data loaded
            case UI_STATE_SHOWING_DATA:
                loadingView.setVisibility(View.GONE);
                emptyLayoutContainer.setVisibility(View.GONE);
                itemsRecyclerView.setVisibility(View.VISIBLE);
                break;
            // loading error
            case UI_STATE_ERROR_LOADING_DATA:
                // Leaves the views as they are; the dialog from createErrorDialog carries the
                // error.
                break;
            default:
                // Any other state goes to BaseFragment's handling.
                super.updateUiState(state);
        }
    }

    @Click(R.id.f_network_section_text_add_target_cta)
    public void onAddTargetClicked() {
        // fragmentContainer is the host supplied through BaseFragment, with its type given by
        // getFragmentContainerClass.
        fragmentContainer.onAddTargetClicked(sectionIndex);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchNetworkMembersCompleted(FetchNetworkMembersOperation.OperationResponse response) {
        // Drops responses started by other instances, because every registered instance receives
        // every posted response.
        if (!getUniqueId().equals(response.getOperationId()))
            return;

        if (response.isSuccess()) {
            // An empty page while nothing is listed means the section has no members;
            // allDataLoaded stays false, so a recreated fragment asks again.
            if (response.getNetworkMemberList().isEmpty() && (adapter == null || adapter.getItemCount() == 0)) {
                updateUiState(UI_STATE_EMPTY);
                return;
            }

            if (!response.getNetworkMemberList().isEmpty()) {
                if (adapter == null) {
                    itemsRecyclerView.setAdapter(adapter = new NetworkMembersAdapter(fragmentContainer, response.getNetworkMemberList()));
                    updateUiState(UI_STATE_SHOWING_DATA);
                } else {
                    adapter.addToList(response.getNetworkMemberList());
                }

                // Example: page 1 returns 10 members, so the adapter is created and page 2 is
                // requested; page 2 returns 5, which are appended for 15 rows, and page 3 is
                // requested; page 3 returns none, so allDataLoaded becomes true and requests stop.
                page++;
                fetchData(page);
            } else {
                allDataLoaded = true;
            }
        } else {
            // On failure page is not advanced, so Retry in the dialog requests the same page
            // again.
            createErrorDialog(response);
            updateUiState(UI_STATE_ERROR_LOADING_DATA);
        }
    }

    private void createErrorDialog(FetchNetworkMembersOperation.OperationResponse response) {
        // The dialog builder and the error text need an attached activity, so nothing is shown
        // without one.
        if (!isAdded())
            return;

        // Replaces a dialog that is still showing instead of stacking a second one.
        if (errorAlertDialog != null && errorAlertDialog.isShowing())
            errorAlertDialog.dismiss();

        String errorMessage = getBaseActivity().getErrorMessage(response.getServerError(), response.isNetworkError());
        errorAlertDialog = new AlertDialog.Builder(getActivity()).setMessage(errorMessage)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the page field at click time, which is the page that failed.
                        fetchData(page);
                    }
                }).show();
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    private class NetworkMembersAdapter extends RecyclerView.Adapter<NetworkMemberViewHolder> {

        private NetworkMemberViewHolder.HolderContainer container;

        private List<User> membersList;


        private NetworkMembersAdapter(@NonNull NetworkMemberViewHolder.HolderContainer container, @Nullable List<User> memberList) {
            // Copies the incoming list so that later addToList calls never change the response's
            // list; a null list starts empty.
            this.membersList = memberList != null ? new ArrayList<>(memberList) : new ArrayList<>();
            this.container = container;
        }

        @Override
        public NetworkMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NetworkMemberViewHolder(LayoutInflater.from(parent.getContext()), parent, container);
        }

        @Override
        public void onBindViewHolder(NetworkMemberViewHolder holder, int position) {
            // Picks the journey from the enclosing fragment's section index.
            if (sectionIndex == NetworkActivity.SectionsAdapter.SECTION_INDEX_HOME_TO_WORK)
                holder.onBindView(membersList.get(position), Journey.JOURNEY_HOME_TO_WORK);
            else
                holder.onBindView(membersList.get(position), Journey.JOURNEY_WORK_TO_HOME);
        }

        @Override
        public int getItemCount() {
            return membersList.size();
        }

        private void addToList(List<User> list) {
            membersList.addAll(list);
            // The insert starts at the old size. Example: 10 rows plus 5 new ones give a size of
            // 15, so rows 10 to 14 are announced.
            notifyItemRangeInserted(membersList.size() - list.size(), list.size());
        }

    }

    /**
     * Implemented by the host, and also passed as the holder container to every
     * NetworkMemberViewHolder.
     */
    interface FragmentContainer extends NetworkMemberViewHolder.HolderContainer {
        void onAddTargetClicked(int sectionIndex);
    }
}
