/*
 * AndroidAnnotations subclass of DriverFragment that adds instance-state saving and threading.
 * fragmentState is written to the outgoing bundle under "fragmentState" and read back in onCreate
 * before the parent's onCreate runs, so the parent already sees the restored value. The screen
 * updates, showing the pedestrian destination result, the too-late notice, a trip proposal, top
 * info text and the address popup, are posted to the main thread. getUserDestination,
 * getUserProfile, fetchOnlineUsersCount and startTripFromMapLocation run on BackgroundExecutor
 * tasks, with any throwable passed to the default uncaught exception handler.
 */
package com.dralavik.drd.ui.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Car;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.model.SurroundingUser;
import com.dralavik.drd.model.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class DriverFragment_ extends DriverFragment implements HasViews {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and the parent's onCreate; the previous one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // There is no fallback inflation here, so the parent's onCreateView must supply the view
        // itself.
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
        // init_ registers no listener, so firing the notifier binds no view fields for this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DriverFragment_.FragmentBuilder_ builder() {
        return new DriverFragment_.FragmentBuilder_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_, or the state comes back
        // null after recreation.
        outState.putParcelable("fragmentState", fragmentState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start with no bundle leaves fragmentState as the parent initialised it.
        if (savedInstanceState == null) {
            return ;
        }
        fragmentState = ((DriverFragment.FragmentState) savedInstanceState.getParcelable("fragmentState"));
    }

    @Override
    void onGetPedestrianDestinationFinished(final PedestrianDestination availableDestination, final SurroundingUser surroundingUser, final boolean isInfoWindowMode) {
        // Posted with zero delay, so code running on a background task can call this directly and
        // the parent body still runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DriverFragment_.super.onGetPedestrianDestinationFinished(availableDestination, surroundingUser, isInfoWindowMode);
            }
        }, 0L);
    }

    @Override
    void showTooLateToCreateTrip(final User driver) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DriverFragment_.super.showTooLateToCreateTrip(driver);
            }
        }, 0L);
    }

    @Override
    void showTripPropose(final PushNotification tripData, final User passenger) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DriverFragment_.super.showTripPropose(tripData, passenger);
            }
        }, 0L);
    }

    @Override
    void setTopInfoText(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DriverFragment_.super.setTopInfoText(message);
            }
        }, 0L);
    }

    @Override
    void setTopInfoText(final int count) {
        // The count overload is posted to the main thread in the same way as the message overload.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DriverFragment_.super.setTopInfoText(count);
            }
        }, 0L);
    }

    @Override
    void showAddressPopup(final Address address) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DriverFragment_.super.showAddressPopup(address);
            }
        }, 0L);
    }

    @Override
    void getUserDestination(final SurroundingUser surroundingUser, final boolean isInfoWindowMode) {
        // Runs the parent body off the main thread. A throwable goes to the default uncaught
        // exception handler instead of vanishing on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DriverFragment_.super.getUserDestination(surroundingUser, isInfoWindowMode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getUserProfile(final PushNotification tripData, final SurroundingUser surroundingUser, final boolean isTooLate) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DriverFragment_.super.getUserProfile(tripData, surroundingUser, isTooLate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void fetchOnlineUsersCount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DriverFragment_.super.fetchOnlineUsersCount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void startTripFromMapLocation(final LatLng latLng, final Car car) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DriverFragment_.super.startTripFromMapLocation(latLng, car);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder whose build returns this subclass with the collected arguments attached.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<DriverFragment_.FragmentBuilder_, DriverFragment> {
        @Override
        public DriverFragment build() {
            DriverFragment_ fragment_ = new DriverFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
