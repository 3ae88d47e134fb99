/*
 * Extends PedestrianTripFragment with view lookup by id, a view-change notifier and main-thread
 * dispatch of address updates. It also provides a builder that creates instances carrying fragment
 * arguments. The lifecycle overrides wrap the base ones. They keep the inflated root view for
 * internalFindViewById and notify listeners once the base onViewCreated has run.
 */
package com.dralavik.drd.ui.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PedestrianTripFragment_
    extends PedestrianTripFragment
    implements HasViews
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ and the base onCreate run, so anything
        // registered then goes to it, and restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView, when there is no root
        // view to search.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only after the base teardown, so lookups still work while that teardown runs.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are told about the views after the base onViewCreated has set up the address
        // bar and subscribed to location events.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    void updateAddressText(final String address) {
        // Runs the base updateAddressText as a task posted to the main thread, so it is safe to
        // call from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PedestrianTripFragment_.super.updateAddressText(address);
            }

        }
        ,0);
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PedestrianTripFragment>
    {


        @Override
        public PedestrianTripFragment build() {
            // Always builds the PedestrianTripFragment_ subclass, with the arguments the builder
            // has collected.
            PedestrianTripFragment_ fragment_ = new PedestrianTripFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
