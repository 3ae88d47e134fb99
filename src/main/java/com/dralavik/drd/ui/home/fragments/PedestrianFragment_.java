/*
 * Extends PedestrianFragment with saved-state handling, view lookup and thread routing. It saves
 * and restores three of the parent's fields, keeps the content view so internalFindViewById can
 * search it, and tells view-change listeners once the view exists. Some overridden methods re-post
 * the parent's work to the UI thread; others run it on a background executor that passes errors to
 * the default uncaught-exception handler. FragmentBuilder_ creates instances with arguments
 * attached.
 */
package com.dralavik.drd.ui.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.model.PreselectedTripData;
import com.dralavik.drd.model.Trip;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PedestrianFragment_
    extends PedestrianFragment
    implements HasViews
{

    /**
     * Collects the listeners registered while this instance is being created, so they can be told
     * when the views are ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier for init_ and super.onCreate, then puts back the
        // previous one so other instances being created are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restores the saved fields before the parent's onCreate runs, so the parent already sees
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the parent's inflated view so lookups by id have something to search.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's setup, so listeners can find views that are fully created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PedestrianFragment_.FragmentBuilder_ builder() {
        return new PedestrianFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_; a mismatch silently
        // restores null or 0.
        outState.putParcelable("lastKnownLoc", lastKnownLoc);
        outState.putParcelable("selectedAddress", selectedAddress);
        outState.putInt("selectedAddressSource", selectedAddressSource);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no saved state, so the fields keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        lastKnownLoc = savedInstanceState.getParcelable("lastKnownLoc");
        selectedAddress = savedInstanceState.getParcelable("selectedAddress");
        selectedAddressSource = savedInstanceState.getInt("selectedAddressSource");
    }

    @Override
    public void onFetchTripResponse(final Trip trip) {
        // Re-posts the parent's method to the UI thread executor with no delay, because it is
        // called from background work and updates views. The same pattern is used for the next
        // three methods.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PedestrianFragment_.super.onFetchTripResponse(trip);
            }
        }, 0L);
    }

    @Override
    void zoomToPreSelectedTrip() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PedestrianFragment_.super.zoomToPreSelectedTrip();
            }
        }, 0L);
    }

    @Override
    void updateDistanceText(final Trip trip) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PedestrianFragment_.super.updateDistanceText(trip);
            }
        }, 0L);
    }

    @Override
    void setTopInfoText(final String destinationAddress, final int allOnlineUsersCount, @PedestrianFragment.PedState final int state, @PedestrianFragment.TopInfoState final int topState, final int activeTripsCount) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PedestrianFragment_.super.setTopInfoText(destinationAddress, allOnlineUsersCount, state, topState, activeTripsCount);
            }
        }, 0L);
    }

    @Override
    public void getDriverTrip(final String tripId, final LatLng myLocation) {
        // Runs the parent's fetch on the library's background executor with no delay and an empty
        // id and serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PedestrianFragment_.super.getDriverTrip(tripId, myLocation);
                } catch (Throwable e) {
                    // Passes any failure to the default uncaught-exception handler so it is not
                    // lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getNetWorkMember(final PreselectedTripData preSelectedTripData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PedestrianFragment_.super.getNetWorkMember(preSelectedTripData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void geocodeAddress(final LatLng location) {
        // Gives geocoding tasks their own id, which lets the executor cancel them as a group.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("BG_TASK_ID_GEOCODER", 0L, "") {


            @Override
            public void execute() {
                try {
                    PedestrianFragment_.super.geocodeAddress(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void fetchOnlineUsersCount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PedestrianFragment_.super.fetchOnlineUsersCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PedestrianFragment_.FragmentBuilder_, PedestrianFragment>
    {


        /**
         * Creates this subclass, not the plain parent, so the routing and state handling above
         * apply, and attaches the collected arguments.
         */
        @Override
        public PedestrianFragment build() {
            PedestrianFragment_ fragment_ = new PedestrianFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
