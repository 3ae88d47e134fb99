/*
 * Shows the profile of one network member passed in through the launching intent: name, picture,
 * age, rating, business group, home and work addresses, via stops for the journey direction, and a
 * list of reviews. The header is filled in initiateViews once the views are injected. Reviews are
 * fetched on a background thread and bound back on the UI thread through updateReviewsUiState. The
 * map is drawn later, in onMapViewReady, using the member and mapView assigned in initiateViews. A
 * block or unblock request flips the member's local blocked flag and rebuilds the options menu, so
 * the visible menu item swaps.
 */
package com.dralavik.drd.ui.mynetwork;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.maps.android.PolyUtil;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.common.ListResponse;
import com.dralavik.drd.controller.network.response.ReviewResponse;
import com.dralavik.drd.controller.network.retrofit.OuiCall;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Review;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.DialogHelper;
import com.dralavik.drd.ui.helper.FontHelper;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.ui.helper.TintImageHelper;
import com.dralavik.drd.ui.home.fragments.MapFragment;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.mynetwork.viewholders.ReviewViewHolder;
import com.dralavik.drd.utils.ListUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides the layout, it needs a map fragment at R.id.a_network_layout_map_fragment, which is
 * bound to mapView only when it is a MapView.
 */
@EActivity(R.layout.activity_network_member)
public class NetworkMemberActivity extends BaseActivity
        implements MapFragment.FragmentContainer {
    /**
     * Intent extra key that carries the User to display, injected into member.
     */
    public static final String KEY_MEMBER = "KEY_MEMBER";
    /**
     * Intent extra key for the journey direction, injected into direction.
     */
    public static final String KEY_DIRECTION = "KEY_DIRECTION";

    @Extra(KEY_MEMBER)
    protected User member;

    /**
     * Journey direction. JOURNEY_HOME_TO_WORK selects the home-to-work data; every other value is
     * treated as work-to-home in the map and via-stop code, while onMapClicked tests
     * JOURNEY_WORK_TO_HOME instead.
     */
    @Journey.JourneyType
    @Extra(KEY_DIRECTION)
    protected int direction;

    @ViewById(R.id.a_network_member_header_toolbar)
    Toolbar toolbar;

    @ViewById(R.id.a_network_member_view_collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @ViewById(R.id.a_network_member_header_image_pic)
    ImageView picImageView;
    @ViewById(R.id.a_network_member_header_text_name)
    TextView headerNameTextView;
    @ViewById(R.id.a_network_member_header_text_age)
    TextView ageTextView;
    @ViewById(R.id.a_network_member_header_text_business_group)
    TextView businessGroupTextView;
    @ViewById(R.id.a_network_member_header_separator_age)
    View ageSeparatorView;

    @ViewById(R.id.a_network_member_header_layout_via_stops)
    View viaStopsLayoutContainer;
    @ViewById(R.id.a_network_member_header_view_via_stops_separator)
    View viaStopsSeparatorView;
    @ViewById(R.id.a_network_member_header_text_via_stops)
    TextView viaStopsTextView;
    @ViewById(R.id.a_network_member_header_text_rating)
    TextView ratingTextView;
    @ViewById(R.id.a_network_member_header_text_home_address)
    TextView homeAddressTextView;
    @ViewById(R.id.a_network_member_header_text_work_address)
    TextView workAddressTextView;

    @ViewById(R.id.a_network_member_view_loading_review_progress)
    View loadingReviewsView;
    @ViewById(R.id.a_network_member_text_no_reviews)
    View noReviewsView;
    @ViewById(R.id.a_network_member_layout_reviews_container)
    View reviewsLayoutContainer;
    @ViewById(R.id.a_network_member_text_reviews_count)
    TextView reviewsCountTextView;
    @ViewById(R.id.a_network_member_recycler_reviews)
    RecyclerView reviewsRecyclerView;

    /**
     * Null until reviews have been fetched. It is assigned on the background thread in
     * fetchUserReviews and then read by bindUserReviews and the adapter.
     */
    private List<Review> reviewList;

    MapView mapView;

    private Geocoder geocoder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
    }

    /**
     * Runs after the injected views are bound. If the member extra is missing, member is replaced
     * with an empty User, so later code never dereferences a null member.
     */
    @AfterViews
    protected void initiateViews() {
        Fragment mapFragment = getSupportFragmentManager().findFragmentById(R.id.a_network_layout_map_fragment);

        if (mapFragment instanceof MapView) {
            mapView = (MapView) mapFragment;
        }

        if (this.member == null) {
            this.member = new User();
        }

        setupActionBar();

        // The same display name is used twice: once wrapped in a SpannableString for the
        // collapsing toolbar title, and once as plain text for the header.
        final CharSequence userDisplayName = TextFormatHelper.formatUserDisplayName(member);
        final SpannableString spannableString = new SpannableString(userDisplayName);
        ImageHelper.loadCircleImage(picImageView, member.getImage(), ContextCompat.getDrawable(this, R.drawable.ic_profile_gray));

        collapsingToolbarLayout.setTitle(spannableString);
        headerNameTextView.setText(userDisplayName);

        // Integer.MIN_VALUE marks an unknown age, so both the age text and its separator are
        // hidden.
        if (member.getAge() != Integer.MIN_VALUE) {
            ageTextView.setText(getString(R.string.network_member_age_format, member.getAge()));
        } else { //no age information: hide the separator and the text
            ageSeparatorView.setVisibility(View.GONE);
            ageTextView.setVisibility(View.GONE);
        }

        bindViaStops();

        // The label format depends only on the mode. Members with no rating still get the label,
        // with an empty string as the value.
        if (member.hasRating()) {
            ImageHelper.setCompoundRightVectorDrawable(ratingTextView, R.drawable.ic_star_gold);
            if (member.getMode() == Profile.MODE_DRIVER) { //Driver rating
                ratingTextView.setText(getString(R.string.network_member_rating_format_driver, TextFormatHelper.formatRating(member.getRating())));
            } else { //Pedestrian rating
                ratingTextView.setText(getString(R.string.network_member_rating_format_ped, TextFormatHelper.formatRating(member.getRating())));
            }
        } else { //no rating: show the label without a value
            if (member.getMode() == Profile.MODE_DRIVER) { //Driver rating
                ratingTextView.setText(getString(R.string.network_member_rating_format_driver, ""));
            } else { //Pedestrian rating
                ratingTextView.setText(getString(R.string.network_member_rating_format_ped, ""));
            }
        }

        if (member.getBusinessGroup() != null) {
            businessGroupTextView.setText(member.getBusinessGroup().getName());
        } else {
            businessGroupTextView.setVisibility(View.GONE);
        }

        // Both addresses first show an ellipsis, styled as the highlighted part.
        // bindMemberAddresses then overwrites them only for addresses that exist, so a missing
        // address keeps the ellipsis.
        homeAddressTextView.setText(createSpannableString(getString(R.string.network_memeber_home_format, "…"), "…"));
        workAddressTextView.setText(createSpannableString(getString(R.string.network_memeber_work_format, "…"), "…"));


        bindMemberAddresses();

        // A layout manager must be set before bindUserReviews attaches the adapter.
        reviewsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // If reviews are already loaded, it only rebinds them instead of making another network
        // call.
        if (reviewList == null) {
            fetchUserReviews();
        } else {
            bindUserReviews();
        }


    }

    /**
     * Fills the via-stops row from the intersection points for the current direction, and hides
     * the row and its separator when there are none.
     */
    private void bindViaStops() {
        if (!ListUtils.isEmpty(member.getIntersectionPointsToDirection(direction))) {
            // Drivers get the direction label followed by the formatted stop names, with the stop
            // names highlighted. Pedestrians get only a direction string, without any stop names.
            if (member.getMode() == Profile.MODE_DRIVER) { //via stops
                String viaStops = TextFormatHelper.formatCommunityMemberSoiPointsToDirection(this, member, direction);
                String textFormat = getString(R.string.network_memeber_via_format_driver,
                        getString(direction == Journey.JOURNEY_HOME_TO_WORK ? R.string.network_memeber_home_lc : R.string.network_memeber_work_lc) + " - ",
                        viaStops);
                viaStopsTextView.setText(createSpannableString(textFormat, viaStops));
            } else { //walking
                String direction_string = getString(direction == Journey.JOURNEY_HOME_TO_WORK ? R.string.network_memeber_h_w : R.string.network_memeber_w_h);
                String textFormat = getString(R.string.network_memeber_via_format_ped, direction_string);
                viaStopsTextView.setText(textFormat);

            }
        } else { //no via stops: hide via stops related views
            viaStopsLayoutContainer.setVisibility(View.GONE);
            viaStopsSeparatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback from the map fragment. The map is drawn from here and not in initiateViews.
     */
    @Override
    public void onMapViewReady() {
        bindMapView();
    }

    /**
     * Builds every marker and line on the map and collects each plotted point in zoomingList, so
     * the delayed zoom can frame all of them.
     */
    private void bindMapView() {
        List<LatLng> zoomingList = new LinkedList<>();
        LatLng memberOriginAddressLatLng, memberDestinationAddressLatLng;
        Address memberOriginAddress, memberDestinationAddress;

        // Intersection markers are added before the address check, so a member without both
        // addresses still shows these pins.
        List<Address> intersectionList = direction == Journey.JOURNEY_HOME_TO_WORK ? member.getHwIntersectionPoints() : member.getWhIntersectionPoints();
        for (Address address : intersectionList) {
            mapView.addMarker(this, address.getLatLng(), false, false, 0, BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_soi), null);
            zoomingList.add(address.getLatLng());
        }

        // A member without both home and work addresses has no route to draw.
        if (member.getHomeAddress() == null || member.getWorkAddress() == null) return;
        memberOriginAddress = direction == Journey.JOURNEY_HOME_TO_WORK ? member.getHomeAddress() : member.getWorkAddress();
        memberOriginAddressLatLng = memberOriginAddress.getLatLng();

        memberDestinationAddress = direction == Journey.JOURNEY_HOME_TO_WORK ? member.getWorkAddress() : member.getHomeAddress();
        memberDestinationAddressLatLng = memberDestinationAddress.getLatLng();

        // The destination is added first and gets a flag marker. The origin gets a driver or
        // pedestrian pin tinted with the same colour as the route line.
        zoomingList.add(memberDestinationAddressLatLng);
        zoomingList.add(memberOriginAddressLatLng);


        mapView.addMarker(this, memberDestinationAddressLatLng, false, false, 0, BitmapDescriptorFactory.fromResource(R.drawable.destination_flag), null, 0.5f, 1f, false, null);

        @ColorInt
        int originPinColor = ContextCompat.getColor(this, R.color.colorFacebook);

        BitmapDescriptor originPinBitmapDescriptor;//set the origin pin (driver or pedestrian)
        if (member.getMode() == Profile.MODE_DRIVER) { //Driver
            originPinBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(TintImageHelper.tintDrawable(this, R.drawable.ic_pin_driver_blue, originPinColor, Color.WHITE, 150, true));
        } else { //Pedestrian
            originPinBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_ped_green);
        }
        mapView.addMarker(this, memberOriginAddressLatLng, false, false, 0, originPinBitmapDescriptor, null, 0.5f, 1f, false, null);


        // A driver's route comes from encoded polyline strings; PolyUtil.decode turns each one
        // into its list of points. A pedestrian gets a straight dashed line from home to work,
        // with dashes of 40 and gaps of 20.
        if (member.getMode() == Profile.MODE_DRIVER) { //Draw the journey's polylines

            for (String polyline : member.getTripsPolylines()) {
                final List<LatLng> decodePoly = PolyUtil.decode(polyline);
                mapView.addPolyline(this, decodePoly, getResources().getDimensionPixelSize(R.dimen.d0_seventh), originPinColor, false, null);
                zoomingList.addAll(decodePoly);
            }
        } else {
            List<LatLng> walking = Arrays.asList(member.getHomeAddress().getLatLng(), member.getWorkAddress().getLatLng());
            zoomingList.addAll(walking);
            mapView.addPolyline(this, walking, getResources().getDimensionPixelSize(R.dimen.d1), originPinColor, false, null, true, new Dash(40), new Gap(20));
        }

        //Queue the zoom to polyline task
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with a 500 ms delay through a Handler bound to the calling thread's
                // looper, so it runs after the markers and lines above have been added. The list
                // it reads is the same zoomingList filled above.
                mapView.zoomToPolyline(NetworkMemberActivity.this, zoomingList, getResources().getDimensionPixelOffset(R.dimen.d1_seventh), 0f, 0f);
            }
        }, 500);

    }

    /**
     * Each address is formatted only when present. A null address leaves the placeholder text set
     * in initiateViews.
     */
    private void bindMemberAddresses() {
        if (member.getHomeAddress() != null) {
            final Address homeAddress = member.getHomeAddress();
            geocodeAddress(homeAddress, homeAddressTextView, R.string.network_memeber_home_format);
        }
        if (member.getWorkAddress() != null) {
            final Address workAddress = member.getWorkAddress();
            geocodeAddress(workAddress, workAddressTextView, R.string.network_memeber_work_format);
        }
    }

    /**
     * Despite its name, this method does not use the Geocoder. It formats the Address with
     * TextFormatHelper, puts the result into the string resource, and highlights that part.
     */
    private void geocodeAddress(Address address, TextView view, @StringRes int resId) {
        final String format = TextFormatHelper.formatAddress(address);
        String text = getString(resId, format);
        view.setText(createSpannableString(text, format));
    }

    /**
     * Applies NetworkMemberTextAppearance to the first occurrence of stringToFormat. For example,
     * with "Home: 12 Main St" and "12 Main St", start is 6 and end is 16. When the substring is
     * absent, start and end stay 0 and the span covers nothing.
     */
    private SpannableString createSpannableString(String textToFormat, String stringToFormat) {
        int start = 0;
        int end = 0;

        if (textToFormat.contains(stringToFormat)) {
            start = textToFormat.indexOf(stringToFormat);
            end = start + stringToFormat.length();
        }

        SpannableString spannableString = new SpannableString(textToFormat);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.NetworkMemberTextAppearance), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default font is applied to the collapsing toolbar on every resume, not only once at
        // creation.
        FontHelper.setupDefaultFont(collapsingToolbarLayout);
    }

    //=================== MENU
    private void setupActionBar() {
        initializeToolbar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows a popup with the member's first name in the title. The message is chosen by mode, and
     * it names home as the destination for JOURNEY_WORK_TO_HOME and work for any other direction.
     * The popup has a single got-it button.
     */
    @Click(2131231689)
    public void onMapClicked() {
        String title = getString(R.string.network_memeber_dialog_title, member.getFirstName());
        String message = getString(member.getMode() == Profile.MODE_DRIVER ? R.string.network_memeber_understood_message_driver : R.string.network_memeber_understood_message_pedestrian, getString(direction == Journey.JOURNEY_WORK_TO_HOME ? R.string.general_destination_home : R.string.general_destination_work));
        DialogHelper.showPopup(this, title, message, getString(R.string.general_got_it), null, null, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_network_member, menu);
        MenuItem blockMenuItem = menu.findItem(R.id.action_block);
        MenuItem unblockMenuItem = menu.findItem(R.id.action_unblock);

        // Only the item that will be visible gets its icon set, red for unblock and white for
        // block. Exactly one of the two items is shown, based on member.isBlocked().
        if (member.isBlocked()) {
            unblockMenuItem.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_block_red, getTheme()));
        } else {
            blockMenuItem.setIcon(VectorDrawableCompat.create(getResources(), R.drawable.ic_block_white, getTheme()));
        }
        blockMenuItem.setVisible(!member.isBlocked());
        unblockMenuItem.setVisible(member.isBlocked());

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home (up) button behaves like back. The block and unblock items differ only in the flag
     * passed to onBlockUserClicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_block:
                onBlockUserClicked(true);
                return true;
            case R.id.action_unblock:
                onBlockUserClicked(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //=================== REVIEW
    @UiThread
    protected void updateReviewsUiState(@BaseFragment.UiState int uiState) {
        // Each state sets the loading view, the no-reviews view and the reviews container
        // together. Because of @UiThread, it can be called from the background fetch.
        switch (uiState) {
            case BaseFragment.UI_STATE_INITIAL_LOADING:
                loadingReviewsView.setVisibility(View.VISIBLE);
                noReviewsView.setVisibility(View.GONE);
                reviewsLayoutContainer.setVisibility(View.GONE);
                break;
            case BaseFragment.UI_STATE_EMPTY:
                loadingReviewsView.setVisibility(View.GONE);
                noReviewsView.setVisibility(View.GONE);
                reviewsLayoutContainer.setVisibility(View.GONE);
                break;
            case BaseFragment.UI_STATE_SHOWING_DATA:
                loadingReviewsView.setVisibility(View.GONE);
                noReviewsView.setVisibility(View.GONE);
                reviewsLayoutContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs on a background thread and makes a synchronous call with execute(). Any Throwable,
     * including a null body on an unsuccessful response, ends in UI_STATE_EMPTY.
     */
    @Background
    protected void fetchUserReviews() {
        updateReviewsUiState(BaseFragment.UI_STATE_INITIAL_LOADING);
        try {
            final OuiCall<ListResponse<Review, ReviewResponse>> call = ApiManager.getInstance().getDralaVikService().fetchUserReviews(member.getId());
            Response<ListResponse<Review, ReviewResponse>> response = call.execute();
            // toModel converts the response into the list of Review models, which is stored before
            // bindUserReviews is posted to the UI thread.
            reviewList = response.body().toModel();
            bindUserReviews();
        } catch (Throwable e) {
            // Without reviews the section is hidden, as for an empty list.
            updateReviewsUiState(BaseFragment.UI_STATE_EMPTY);
        }
    }

    /**
     * Expects reviewList to be non-null. It is reached only after a successful fetch or when the
     * list was already loaded.
     */
    @UiThread
    protected void bindUserReviews() {
        if (reviewList.isEmpty()) { //No results
            updateReviewsUiState(BaseFragment.UI_STATE_EMPTY);
        } else {
            // The count text and a new adapter over the same list are set before the container is
            // made visible.
            reviewsCountTextView.setText(getString(R.string.reviews_count_format, reviewList.size()));
            reviewsRecyclerView.setAdapter(new ReviewsAdapter(reviewList));
            updateReviewsUiState(BaseFragment.UI_STATE_SHOWING_DATA);
        }
    }

    //=================== BLOCK

    @SuppressWarnings("ConstantConditions")
    private void onBlockUserClicked(final boolean block) {
        // An asynchronous Retrofit call. Both callbacks return early if the activity is finishing
        // or destroyed, so they never touch a dead UI.
        ApiManager.getInstance().getDralaVikService().blockUser(member.getId(), block).enqueue(new Callback<Void>() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (isDestroyed() || isFinishing())
                    return;
                // The local flag is flipped on any response, whatever its HTTP status.
                // invalidateOptionsMenu then re-runs onCreateOptionsMenu so that the other item
                // becomes visible.
                member.setBlocked(!member.isBlocked());

                NetworkMemberActivity.this.invalidateOptionsMenu();

                // The toast text follows the requested action, block, not the flag that was just
                // flipped.
                Toast.makeText(NetworkMemberActivity.this, block ? R.string.network_memebr_blocked : R.string.network_memebr_unblocked, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (isDestroyed() || isFinishing())
                    return;
                handleError(t, null);
            }
        });
    }

    //=================== ADAPTER

    private static final class ReviewsAdapter extends RecyclerView.Adapter<ReviewViewHolder> {
        /**
         * The adapter keeps a reference to the activity's list, not a copy. The item count and
         * bound rows always reflect that list.
         */
        private final List<Review> reviewList;

        private ReviewsAdapter(List<Review> reviewList) {
            this.reviewList = reviewList;
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReviewViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            // Each row builds its own ReviewViewHolder from the parent and binds the Review at
            // that position.
            final Review review = reviewList.get(position);
            holder.onBindView(review);
        }

        @Override
        public int getItemCount() {
            return reviewList.size();
        }
    }
}
