/*
 * Extends EditProfileFragment with view lookup, click binding, saving of the profile across
 * recreation and thread dispatch. onCreate registers this fragment with its own notifier and
 * restores the profile; onCreateView keeps the root view; onViewCreated fires the notifier, whose
 * callback fetches the four layouts, wires the Navigo edit click and calls initiateViews.
 * onDestroyView drops those views again. notifyView is moved to the main thread and
 * getPlaceDetails to a background thread, and builder creates instances of this subclass.
 */
package com.dralavik.drd.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.libraries.places.api.model.Place;
import com.dralavik.drd.R;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditProfileFragment_ extends EditProfileFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener that init_ registers; fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view that internalFindViewById searches.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the saved profile is restored before
        // EditProfileFragment.onCreate decides whether to load it again.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so registrations made after this fragment's onCreate do
        // not land on it.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    /**
     * build returns this subclass, whose overrides carry the bindings and state handling.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; the layout is inflated only when it returns null,
        // unattached because the fragment manager adds it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so the destroyed view hierarchy is not held.
        contentView_ = null;
        userInfoLayout = null;
        picLayout = null;
        addressLayout = null;
        carLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment once the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run against contentView_; an id absent from the layout leaves its field null.
        userInfoLayout = (ViewGroup) hasViews.internalFindViewById(R.id.f_edit_profile_layout_user_info);
        picLayout = (ViewGroup) hasViews.internalFindViewById(R.id.f_edit_profile_layout_pic);
        addressLayout = (ViewGroup) hasViews.internalFindViewById(R.id.f_edit_profile_layout_address);
        carLayout = (ViewGroup) hasViews.internalFindViewById(R.id.f_edit_profile_layout_car);
        View view_f_edit_profile_layout_edit_navigo = hasViews.internalFindViewById(R.id.f_edit_profile_layout_edit_navigo);
        // A view missing from the layout simply gets no listener.
        if (view_f_edit_profile_layout_edit_navigo != null) {
            view_f_edit_profile_layout_edit_navigo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditProfileFragment_.this.onPassNavigoCardEditClicked();
                }
            });
        }
        // Views and listeners are bound before initiateViews runs.
        initiateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "profile", the key restoreSavedInstanceState_ reads.
        outState.putParcelable("profile", profile);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // With no saved state, profile stays null and onCreate loads it.
        if (savedInstanceState == null) {
            return;
        }
        // A missing key leaves profile null, as on a first start.
        profile = (Profile) savedInstanceState.getParcelable("profile");
    }

    @Override
    protected void notifyView(final int requestCode, final Place place, final Address contAddress, final BaseFragment.RequestHandler handler) {
        // Runs the superclass notifyView on the main thread with no delay, so callers on other
        // threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditProfileFragment_.super.notifyView(requestCode, place, contAddress, handler);
            }
        }, 0L);
    }

    @Override
    protected void getPlaceDetails(final int requestCode, final Place place, final BaseFragment.RequestHandler handler) {
        // Runs the superclass lookup on a background thread with no delay, so the caller is not
        // blocked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditProfileFragment_.super.getPlaceDetails(requestCode, place, handler);
                } catch (Throwable e) {
                    // Handed to the default uncaught exception handler, so it is reported like a
                    // crash instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, EditProfileFragment> {

        @Override
        public EditProfileFragment build() {
            EditProfileFragment_ fragment_ = new EditProfileFragment_();
            // The arguments collected by the builder become the fragment arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
