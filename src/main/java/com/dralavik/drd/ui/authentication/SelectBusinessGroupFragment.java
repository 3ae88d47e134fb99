/*
 * Shows a searchable list of business groups for one country, letting the user pick one or pick
 * none, and then reports the choice to the hosting container and leaves. Once the views are
 * injected, initiateViews registers on the EventBus and starts an asynchronous retrieval. The
 * result comes back on the main thread through onRetrieveEnterpriseList, which puts a placeholder
 * entry first and installs the adapter. Typing in the search field re-filters that adapter, and
 * the visible state switches between loading, list and empty. A row click, the continue button and
 * back all end in handleItemSelected, which notifies the container and pops the back stack.
 */
package com.dralavik.drd.ui.authentication;

import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.operation.RetrieveBusinessGroupOperation;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithLeftRightButtons;
import com.dralavik.drd.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_select_enterprise)
public class SelectBusinessGroupFragment extends BaseFragment<SelectBusinessGroupFragment.FragmentContainer> {

    /**
     * Argument key; the generated subclass reads the same string to fill countryCode.
     */
    private static final String KEY_COUNTRY = "KEY_COUNTRY";

    @FragmentArg(KEY_COUNTRY)
    String countryCode;
    @ViewById(R.id.f_select_enterprise_recycler_list)
    RecyclerView recyclerView;
    @ViewById(R.id.f_select_enterprise_view_loading)
    View loadingView;
    @ViewById(R.id.f_select_enterprise_view_space1)
    View topSpaceView;
    @ViewById(R.id.f_select_enterprise_view_space2)
    View bottomSpaceView;
    @ViewById(R.id.f_select_enterprise_layout_empty_container)
    View emptyLayoutContainer;
    private EnterpriseListAdapter enterpriseListAdapter;
    private ToolbarWithLeftRightButtons toolbarWithLeftRightButtons;

    /**
     * Builds through the generated subclass so that the country code lands in the arguments and is
     * injected before onCreate finishes.
     */
    public static SelectBusinessGroupFragment newInstance(String countryCode) {
        return SelectBusinessGroupFragment_.builder()
                .arg(KEY_COUNTRY, countryCode)
                .build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's left button is labelled Cancel and is handled exactly like back.
            case R.id.action_menu_left_action:
                return onBackClicked();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @AfterViews
    void initiateViews() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Registration happens each time the view is built and is undone in onDestroyView, so
        // events only reach a fragment that still has views.
        EventBus.getDefault().register(this);

        // Until the response arrives, only the loading view is shown.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyLayoutContainer.setVisibility(View.GONE);

        // The result is delivered back through the EventBus, where onRetrieveEnterpriseList picks
        // it up.
        new RetrieveBusinessGroupOperation(getUniqueId(), getContext(), countryCode, null)
                .executeAsync();

        toolbarWithLeftRightButtons =
                new ToolbarWithLeftRightButtons(findViewById(R.id.f_select_enterprise_toolbar_wrapper), this);
        toolbarWithLeftRightButtons.setTitle(R.string.select_enterprise_title);
        toolbarWithLeftRightButtons.setButton(R.id.action_menu_left_action, R.string.cancel);
        toolbarWithLeftRightButtons.showButton(R.id.action_menu_left_action, true);
    }

    @Override
    public void onDestroyView() {
        // Unregister before the views go away, so that a late response cannot touch a recyclerView
        // that the subclass will null.
        EventBus.getDefault().unregister(this);
        enterpriseListAdapter = null;
        // This runs before the generated subclass nulls recyclerView, because the subclass calls
        // super first.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrieveEnterpriseList(RetrieveBusinessGroupOperation.OperationResponse response) {
        if (response.isSuccess()) {
            // The placeholder entry always comes first in the list
            response.getBusinessGroups().add(0, BusinessGroup.createEmptyObject(getActivity()));
            // The adapter keeps this same list as its unfiltered source, placeholder included, so
            // the count is at least one after a success.
            enterpriseListAdapter = new EnterpriseListAdapter(response.getBusinessGroups());
            recyclerView.setAdapter(enterpriseListAdapter);
            updateItemsVisibility(enterpriseListAdapter.getItemCount());
        } else {
            // On failure no adapter is set, and the loading view stays visible.
            handleOperationError(response);
        }
    }

    @AfterTextChange(R.id.f_select_enterprise_text_search)
    void onSearchTextChange(Editable in, TextView view) {
        // Typing before the list has loaded does nothing, because there is no adapter yet.
        if (enterpriseListAdapter != null) {
            // filter returns the number of matching rows, and updateItemsVisibility uses that
            // count to choose between the list and the empty layout.
            updateItemsVisibility(enterpriseListAdapter.filter(in.toString()));
        }
    }

    @Click(R.id.f_select_enterprise_button_continue)
    void onContinueButtonClick() {
        // Continue means "no business group", so null is passed.
        handleItemSelected(null);
    }

    /**
     * Called from a row click, from continue and from back. It first notifies the container, then
     * leaves this screen.
     */
    void handleItemSelected(BusinessGroup businessGroup) {
        // Choosing the "not a partner" entry counts as no selection
        if (businessGroup != null && "ID_NOT_PARTNER".equals(businessGroup.getId())) {
            businessGroup = null;
        }
        // The container receives either a real group or null; null covers continue, back and the
        // "not a partner" row.
        fragmentContainer.onEnterpriseSelected(businessGroup);
        getFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    public boolean onBackClicked() {
        // Back is handled as continue without a selection, and returning true marks it as
        // consumed.
        onContinueButtonClick();
        return true;
    }

    /**
     * Called once the data or a filter result is known. It hides the loading view and both spacers
     * for good, and shows the list only when there is at least one row; with zero rows it shows
     * the empty layout instead.
     */
    private void updateItemsVisibility(int itemsCount) {
        loadingView.setVisibility(View.GONE);
        topSpaceView.setVisibility(View.GONE);
        bottomSpaceView.setVisibility(View.GONE);

        if (itemsCount > 0) {
            emptyLayoutContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayoutContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host, which receives the selection before this fragment is popped.
     */
    public interface FragmentContainer {
        void onEnterpriseSelected(@Nullable BusinessGroup businessGroup);
    }

    /**
     * Non-static so that a row click can call the fragment's handleItemSelected.
     */
    final class EnterpriseViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.i_business_group_image_picture)
        ImageView picImageView;
        @BindView(R.id.i_business_group_text_name)
        TextView nameTextView;
        @BindView(R.id.i_business_group_text_address)
        TextView addressTextView;
        /**
         * The row's current group, replaced on each rebind, so a click always refers to what the
         * row shows.
         */
        private BusinessGroup businessGroup;

        EnterpriseViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bindEnterprise(BusinessGroup businessGroup) {
            this.businessGroup = businessGroup;
            LogUtils.d(businessGroup.getImageUrl());
            ImageHelper.loadImage(picImageView, businessGroup.getImageUrl());
            nameTextView.setText(businessGroup.getName());

            // The address line is hidden when there is no address object or its text is null or
            // empty.
            if (businessGroup.getAddress() == null || TextUtils.isEmpty(businessGroup.getAddress().getAddress())) {
                addressTextView.setVisibility(View.GONE);
            } else {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText(businessGroup.getAddress().getAddress());
            }
        }

        @OnClick(R.id.i_business_group_layout_container)
        void onItemClicked() {
            handleItemSelected(businessGroup);
        }
    }

    /**
     * Holds two lists: the unfiltered originalList and filteredList, which is what is displayed
     * and is rebuilt by filter.
     */
    private final class EnterpriseListAdapter extends RecyclerView.Adapter<EnterpriseViewHolder> {

        private List<BusinessGroup> originalList;
        private List<BusinessGroup> filteredList;

        EnterpriseListAdapter(@NonNull List<BusinessGroup> businessGroups) {
            originalList = businessGroups;
            // filteredList is a separate copy, so clearing it in filter leaves originalList
            // intact.
            filteredList = new ArrayList<>(businessGroups);
        }

        @NonNull
        @Override
        public EnterpriseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EnterpriseViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_business_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EnterpriseViewHolder enterpriseViewHolder, int position) {
            enterpriseViewHolder.bindEnterprise(filteredList.get(position));
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * Matching is a case-insensitive substring test on the name or the address text, and null
         * fields simply fail to match. For example, the query "Cen" becomes "cen" and matches a
         * group whose address is "12 Central St". An empty query matches every group with a
         * non-null name or address.
         */
        private int filter(String query) {
            filteredList.clear();
            query = query.toLowerCase();
            final String searchQuery = query;
            for (BusinessGroup businessGroup : this.originalList) {
                if ((businessGroup.getName() != null &&
                        businessGroup.getName().toLowerCase().contains(searchQuery))
                        || (businessGroup.getAddress() != null
                        && businessGroup.getAddress().getAddress() != null
                        && businessGroup.getAddress().getAddress().toLowerCase().contains(searchQuery))) {
                    filteredList.add(businessGroup);
                }
            }
            // Rows are redrawn in full, since the filtered set can change arbitrarily.
            notifyDataSetChanged();

            return filteredList.size();
        }
    }
}
