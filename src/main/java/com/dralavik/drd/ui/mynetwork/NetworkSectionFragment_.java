/*
 * Connects NetworkSectionFragment's arguments, saved state and views. onCreate injects mode and
 * sectionIndex from the arguments and restores page and allDataLoaded before the base onCreate
 * runs. onCreateView keeps the content view, and onViewCreated notifies onViewChanged, which binds
 * the view fields, sets the add-target click handler and calls initViews. onSaveInstanceState
 * writes page and allDataLoaded under the keys that restoreSavedInstanceState_ reads, and
 * onDestroyView clears the view references after the base cleanup has used them. FragmentBuilder_
 * creates this subclass with an argument bundle.
 */
package com.dralavik.drd.ui.mynetwork;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkSectionFragment_
    extends NetworkSectionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Same strings as the base class's KEY_MODE and KEY_SECTION_INDEX, so newInstance's arg calls
     * and the builder's mode and sectionIndex methods fill the same entries.
     */
    public final static String MODE_ARG = "KEY_MODE";
    public final static String SECTION_INDEX_ARG = "KEY_SECTION_INDEX";
    /**
     * Root view from onCreateView; it is null before that call and after onDestroyView, and view
     * lookups then return null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and saved state are in place before super.onCreate and every later callback.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, in which case onViewChanged would assign null to every
        // view field.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the base returns no view, inflates the section layout without attaching it to the
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_network_section, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base cleanup runs first because it still uses itemsRecyclerView; clearing the fields
        // first would make that cleanup fail.
        super.onDestroyView();
        contentView_ = null;
        emptyHintTextView = null;
        addTargetMsgTextView = null;
        addTargetCtaTextView = null;
        emptyLayoutContainer = null;
        itemsRecyclerView = null;
        loadingView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after the base onViewCreated has registered for events and before
        // onActivityCreated, so onActivityCreated sees bound views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NetworkSectionFragment_.FragmentBuilder_ builder() {
        return new NetworkSectionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyHintTextView = ((TextView) hasViews.internalFindViewById(R.id.f_network_section_text_empty_hint));
        addTargetMsgTextView = ((TextView) hasViews.internalFindViewById(R.id.f_network_section_text_add_target_message));
        addTargetCtaTextView = ((TextView) hasViews.internalFindViewById(R.id.f_network_section_text_add_target_cta));
        emptyLayoutContainer = hasViews.internalFindViewById(R.id.f_network_section_layout_empty_container);
        itemsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.f_network_section_recycler_items));
        loadingView = hasViews.internalFindViewById(R.id.f_network_section_view_loading);
        // The click handler is set only when the add-target view exists in the layout.
        if (addTargetCtaTextView!= null) {
            addTargetCtaTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NetworkSectionFragment_.this.onAddTargetClicked();
                }

            }
            );
        }
        // Runs once all view fields have been assigned.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(MODE_ARG)) {
                // A key that is absent from the arguments leaves its field at the default of 0.
                mode = ((int) args.getInt(MODE_ARG));
            }
            if (args.containsKey(SECTION_INDEX_ARG)) {
                sectionIndex = ((int) args.getInt(SECTION_INDEX_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These key strings must match the ones read in restoreSavedInstanceState_.
        outState.putInt("page", page);
        outState.putBoolean("allDataLoaded", allDataLoaded);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle, so page stays 0 and allDataLoaded stays false.
        if (savedInstanceState == null) {
            return ;
        }
        // Example: a saved page of 3 and allDataLoaded of false come back as 3 and false; the base
        // onActivityCreated still resets them when no adapter exists.
        page = savedInstanceState.getInt("page");
        allDataLoaded = savedInstanceState.getBoolean("allDataLoaded");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NetworkSectionFragment_.FragmentBuilder_, NetworkSectionFragment>
    {


        @Override
        public NetworkSectionFragment build() {
            NetworkSectionFragment_ fragment_ = new NetworkSectionFragment_();
            // The arguments gathered by the builder are attached before the fragment is returned,
            // so onCreate can inject them.
            fragment_.setArguments(args);
            return fragment_;
        }

        public NetworkSectionFragment_.FragmentBuilder_ mode(int mode) {
            args.putInt(MODE_ARG, mode);
            return this;
        }

        public NetworkSectionFragment_.FragmentBuilder_ sectionIndex(int sectionIndex) {
            args.putInt(SECTION_INDEX_ARG, sectionIndex);
            return this;
        }

    }

}
