/*
 * Lets the driver pick a trip destination from two favourite slots, home and work, or from a list
 * of recent addresses, and edit the favourites through place autocompletion. Views are set up once
 * the activity exists. The favourites are rebound on every resume, while the recent list is read
 * from RecentManager on a background thread and handed to bindRecentAddressList on the main
 * thread. Place lookups end in onRequestCompletion. A new destination is pushed to the top of the
 * recent list and passed to the container. A favourite edit starts an UpdateUserAddressOperation,
 * whose EventBus response, matched by getUniqueId, hides the loading screen and rebinds the
 * favourites. EventBus registration in initiateView must stay paired with the unregister in
 * onDestroyView.
 */
package com.dralavik.drd.ui.home.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.Place;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.RecentManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.UpdateUserAddressOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.home.viewholders.FavAddressViewHolder;
import com.dralavik.drd.ui.home.viewholders.RecentAddressViewHolder;
import com.dralavik.drd.ui.widget.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_driver_address_selector)
public class AddressSelectorFragment extends BaseHomeFragment<AddressSelectorFragment.FragmentContainer>
        implements FavAddressViewHolder.HolderContainer, RecentAddressViewHolder.HolderContainer,
        BaseFragment.RequestHandler<Place> {

    public static AddressSelectorFragment newInstance() {
        return new AddressSelectorFragment_();
    }

    public AddressSelectorFragment() {
        // Passes hasOperationInstanceState true up through BaseHomeFragment to BaseFragment.
        super(true);
    }

    @ViewById(R.id.f_address_selector_layout_recent_title)
    View recentHeaderLayout;

    @ViewById(R.id.f_address_selector_recycler_recent)
    RecyclerView recentRecycler;

    /**
     * Request codes passed to startPlaceAutoCompletion and matched again in onRequestCompletion,
     * to tell a home edit, a work edit and a new-destination search apart.
     */
    private static final int REQUEST_UPDATE_HOME_ADDRESS = 1;
    private static final int REQUEST_UPDATE_WORK_ADDRESS = 2;
    private static final int REQUEST_SELECT_NEW_ADDRESS = 3;

    private FavAddressViewHolder homeAddressViewHolder;
    private FavAddressViewHolder workAddressViewHolder;
    private RecentManager recentManager;
    /**
     * Country ISO code of the logged-in profile, passed to every autocompletion call; stays null
     * when onCreate found no profile.
     */
    private String countryCode;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Profile profile = UserManager.getProfile();
        if (profile != null) {
            countryCode = profile.getCountryIsoCode();
        } else {
            TrackersManager.trackHandledException(
                    new IllegalStateException("AddressSelectorFragment onCreate reached without logged in user"));
        }
        // Kept for loadRecentAddress, which reads the recent list from it on a background thread.
        recentManager = RecentManager.getInstance(RecentManager.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the subclass has already filled recentHeaderLayout and
        // recentRecycler by the time initiateView uses them.
        initiateView();
    }

    @Override
    @Background
    protected void getPlaceDetails(int requestCode, Place place, RequestHandler requestHandler) {
        super.getPlaceDetails(requestCode, place, requestHandler);
    }

    @Override
    @UiThread
    protected void notifyView(int requestCode, Place place, Address granularAddress, RequestHandler requestHandler) {
        super.notifyView(requestCode, place, granularAddress, requestHandler);
    }

    /**
     * The RecentAdapter must be set before loadRecentAddress runs, because bindRecentAddressList
     * fills the list only when the recycler's adapter is a RecentAdapter.
     */
    void initiateView() {
        homeAddressViewHolder = new FavAddressViewHolder(findViewById(R.id.f_address_selector_layout_fav_home_address), this);
        workAddressViewHolder = new FavAddressViewHolder(findViewById(R.id.f_address_selector_layout_fav_work_address), this);
        recentRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recentRecycler.addItemDecoration(new RecyclerViewDividerItemDecoration(getContext(),
                R.color.colorTransparent, R.dimen.d1_half, false));
        recentRecycler.setAdapter(new RecentAdapter(this));
        recentRecycler.setNestedScrollingEnabled(false);
        loadRecentAddress();
        // EventBus throws if the same subscriber registers twice, so this must stay matched by the
        // unregister in onDestroyView before the view is built again.
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the profile fresh each time, so a favourite saved by UpdateUserAddressOperation shows
     * up once this runs. With no profile, the holders keep what they last showed.
     */
    void bindFavAddresses() {
        Profile profile = UserManager.getProfile();
        if (profile != null) {
            homeAddressViewHolder.onBindView(Address.ADDRESS_TYPE_HOME, profile.getHomeAddress());
            workAddressViewHolder.onBindView(Address.ADDRESS_TYPE_WORK, profile.getWorkAddress());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume picks up favourites that changed while the fragment was not in
        // front.
        bindFavAddresses();
    }

    @UiThread
    void bindRecentAddressList(List<Address> addressList) {
        // The background load may finish after onDestroyView nulled the recycler, or after the
        // fragment detached; the result is then dropped.
        if (recentRecycler == null || getContext() == null) return;
        // A null or empty list hides both the heading and the list rather than showing an empty
        // section.
        if (addressList == null || addressList.isEmpty()) {
            recentHeaderLayout.setVisibility(View.GONE);
            recentRecycler.setVisibility(View.GONE);
        } else {
            recentHeaderLayout.setVisibility(View.VISIBLE);
            recentRecycler.setVisibility(View.VISIBLE);
            if (recentRecycler.getAdapter() instanceof RecentAdapter) {
                ((RecentAdapter) recentRecycler.getAdapter()).updateAddressList(addressList);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters first, so no update response can arrive while the holders below are being
        // torn down.
        EventBus.getDefault().unregister(this);
        recentRecycler.setAdapter(null);
        homeAddressViewHolder.onUnbindView();
        workAddressViewHolder.onUnbindView();
        homeAddressViewHolder = null;
        workAddressViewHolder = null;
        // The null checks in loadRecentAddress, bindRecentAddressList and onRequestCompletion rely
        // on this field being null once the view is gone.
        recentRecycler = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    public void onEditAddressClicked(View view, @Address.AddressType int addressType) {
        // Any type other than home is treated as work. The extra false is passed only for
        // favourite edits; a new-destination search uses the shorter overload.
        if (addressType == Address.ADDRESS_TYPE_HOME) {
            startPlaceAutoCompletion(view, REQUEST_UPDATE_HOME_ADDRESS, countryCode, this, false);
        } else {
            startPlaceAutoCompletion(view, REQUEST_UPDATE_WORK_ADDRESS, countryCode, this, false);
        }
    }

    public void selectedNewAddress(View target) {
        // The picked place comes back to onRequestCompletion with REQUEST_SELECT_NEW_ADDRESS.
        startPlaceAutoCompletion(target, REQUEST_SELECT_NEW_ADDRESS, countryCode, this);
    }

    @Override
    public void onRequestCompletion(int requestCode, Place place, Address additionalDetails, Throwable throwable) {
        // A failed lookup is reported and shown as a long toast with its localized message;
        // nothing else changes.
        if (throwable != null) {
            TrackersManager.trackHandledException(throwable);
            Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // A null place with no error ends here silently.
        if (place == null) return;
        Address address = Address.createAddressWithId(place, additionalDetails);
        // A new destination is moved to the top of the recent list and passed on with delay 0 and
        // isFavorite false. If the view is already gone, it is dropped before reaching the
        // container.
        if (requestCode == REQUEST_SELECT_NEW_ADDRESS) {
            if (recentRecycler == null || !(recentRecycler.getAdapter() instanceof RecentAdapter))
                return;
            ((RecentAdapter) recentRecycler.getAdapter()).addAddress(address, 0);
            fragmentContainer.onAddressSelected(address, 0, false);
        } else if (requestCode == REQUEST_UPDATE_HOME_ADDRESS) {
            // Favourite edits show a loading screen and save asynchronously. The screen is hidden
            // again only in onUpdateAddressCompleted, when the response carries this fragment's
            // id.
            showLoadingFragment(getFragmentManager(), fragmentContainer.getLoadingContainerLayoutId());
            new UpdateUserAddressOperation(getUniqueId(), getContext(), Address.ADDRESS_TYPE_HOME, address).executeAsync();
        } else if (requestCode == REQUEST_UPDATE_WORK_ADDRESS) {
            showLoadingFragment(getFragmentManager(), fragmentContainer.getLoadingContainerLayoutId());
            new UpdateUserAddressOperation(getUniqueId(), getContext(), Address.ADDRESS_TYPE_WORK, address).executeAsync();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateAddressCompleted(UpdateUserAddressOperation.OperationResponse response) {
        // Responses arrive over EventBus from any UpdateUserAddressOperation, so one started by
        // another screen with a different id is ignored.
        if (!getUniqueId().equals(response.getOperationId())) return;
        hideLoadingFragment();
        if (response.isSuccess()) {
            // On success the favourites are rebound from the profile that UserManager returns.
            bindFavAddresses();
        } else {
            handleOperationError(response);
        }
    }

    @Override
    public void onStartTripNowClicked(Address address) {
        // Starting now sends delay 0 and marks the address as a favourite.
        fragmentContainer.onAddressSelected(address, 0, true);
    }

    @Override
    public void onStartTripLaterClicked(final Address address) {
        // Six fixed delays, each label formatted from its minute count. The row index the dialog
        // reports maps straight back into this array.
        final LaterOption[] options = new LaterOption[]{
                new LaterOption(getContext(), 5),
                new LaterOption(getContext(), 10),
                new LaterOption(getContext(), 15),
                new LaterOption(getContext(), 20),
                new LaterOption(getContext(), 30),
                new LaterOption(getContext(), 60)
        };
        ArrayAdapter<LaterOption> arrayAdapter = new ArrayAdapter<>(getContext(),
                R.layout.item_dropdown_popup_list_row_centered, R.id.i_dropdown_popup_text_name);
        arrayAdapter.addAll(options);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.home_driver_leave_later)
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A click that arrives while fragmentContainer is null is ignored.
                        if (fragmentContainer == null) return;
                        // For example, choosing the third row gives which = 2 and sends 15 minutes
                        // with isFavorite true.
                        fragmentContainer.onAddressSelected(address, options[which].delayMinutes, true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onRecentAddressClicked(Address address) {
        fragmentContainer.onAddressSelected(address, 0, false);
    }

    @Background
    void loadRecentAddress() {
        // Runs on a background thread through the subclass. It returns early if the view was
        // destroyed or the fragment detached before the task started.
        if (recentRecycler == null || getContext() == null) return;
        bindRecentAddressList(recentManager.getRecentAddressList(getContext()));
    }

    /**
     * A favourite started now passes leaveMinutes 0 with isFavorite true, later its delay with
     * isFavorite true. Recent and newly searched addresses pass 0 with isFavorite false.
     */
    public interface FragmentContainer {
        @IdRes
        int getLoadingContainerLayoutId();

        void onAddressSelected(Address address, int leaveMinutes, boolean isFavorite);
    }

    /**
     * Keeps its own list. updateAddressList copies the given addresses in rather than holding the
     * caller's list.
     */
    private static final class RecentAdapter extends RecyclerView.Adapter<RecentAddressViewHolder> {
        private final RecentAddressViewHolder.HolderContainer holderContainer;
        private final List<Address> addressList;

        private RecentAdapter(RecentAddressViewHolder.HolderContainer holderContainer) {
            this.holderContainer = holderContainer;
            this.addressList = new ArrayList<>();
        }

        @NonNull
        @Override
        public RecentAddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecentAddressViewHolder(parent, holderContainer);
        }

        @Override
        public void onBindViewHolder(@NonNull RecentAddressViewHolder holder, int position) {
            holder.onBindView(addressList.get(position));
        }

        @Override
        public int getItemCount() {
            return addressList.size();
        }

        /**
         * Replaces the whole contents and redraws every row.
         */
        public void updateAddressList(List<Address> newAddressList) {
            addressList.clear();
            addressList.addAll(newAddressList);
            notifyDataSetChanged();
        }

        /**
         * Moves an address to position without duplicating it: an equal entry found by indexOf,
         * and so by Address.equals, is removed first. With [A, B, C] and B added at 0, B leaves
         * index 1 and is reinserted, giving [B, A, C]. The position must be within the list size
         * after the removal.
         */
        public void addAddress(Address address, int position) {
            int index = addressList.indexOf(address);
            if (index != -1) {
                addressList.remove(index);
                notifyItemRemoved(index);
            }
            addressList.add(position, address);
            notifyItemInserted(position);
        }
    }

    /**
     * Pairs a delay in minutes with its label. ArrayAdapter shows each row through toString, which
     * returns that label.
     */
    private static final class LaterOption {
        private final String text;
        private final int delayMinutes;

        private LaterOption(Context context, int delayMinutes) {
            this.text = context.getString(R.string.home_driver_start_later_minute_format, delayMinutes);
            this.delayMinutes = delayMinutes;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
