/*
 * Concrete fragment behind SelectTripFragment. It inflates fragment_select_jounrey when the
 * superclass returns no view, keeps that view for id lookups, and calls onInitiateViews from
 * onViewCreated through its OnViewChangedNotifier. The builder returns this subclass with the
 * builder's arguments set, which is how newInstance obtains it.
 */
package com.dralavik.drd.ui.trips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectTripFragment_
    extends SelectTripFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration in
        // init_ attaches this fragment to its own notifier; the previous notifier is then
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null when no view exists, that is before onCreateView or after onDestroyView.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence. Otherwise the layout is inflated without
        // attaching to container, leaving it to the fragment manager to add it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_select_jounrey, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the old view be released and makes later lookups return
        // null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after the view exists triggers onViewChanged, and so onInitiateViews, each
        // time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SelectTripFragment_.FragmentBuilder_ builder() {
        return new SelectTripFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        onInitiateViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectTripFragment_.FragmentBuilder_, SelectTripFragment>
    {


        /**
         * The builder's args bundle becomes the fragment's arguments.
         */
        @Override
        public SelectTripFragment build() {
            SelectTripFragment_ fragment_ = new SelectTripFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
