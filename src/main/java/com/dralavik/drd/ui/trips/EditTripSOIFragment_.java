/*
 * Supplies the runtime behaviour behind EditTripSOIFragment's annotations. Its builder stores
 * journeyType and sourceScreen as arguments, and onCreate injects them and restores the four saved
 * fields. onViewCreated then looks up the annotated views, sets the add-stop click listener and
 * calls initViews. onSaveInstanceState writes the same four fields back, and onDestroyView clears
 * every view reference after the parent's own cleanup.
 */
package com.dralavik.drd.ui.trips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Journey;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditTripSOIFragment_ extends EditTripSOIFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Must match KEY_JOURNEY_TYPE and KEY_SOURCE in the parent.
     */
    public static final String JOURNEY_TYPE_ARG = "KEY_JOURNEY_TYPE";
    public static final String SOURCE_SCREEN_ARG = "KEY_SOURCE";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    public void onCreate(Bundle _savedInstanceState) {
        // This instance's notifier is active during init_ and super.onCreate and is then swapped
        // back, so the listener registered in init_ attaches to it. Arguments and saved state are
        // set before super.onCreate, so journey is ready when onActivityCreated reads it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(_savedInstanceState);
        super.onCreate(_savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if there is one; otherwise the layout is inflated without
        // attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_soi_edit, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // super runs first so the parent's cleanup, which still uses navitiaSearchViewHolder,
        // finishes before these references are cleared.
        super.onDestroyView();
        contentView_ = null;
        this.myTargetsLayoutContainer = null;
        this.addTargetLayoutContainer = null;
        this.fromTextView = null;
        this.toTextView = null;
        this.loadingView = null;
        this.contentView = null;
        this.notAvailableView = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated, which registers on the bus, runs before onViewChanged binds
        // the views and calls initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myTargetsLayoutContainer = hasViews.internalFindViewById(R.id.i_soi_edit_layout_my_targets);
        addTargetLayoutContainer = hasViews.internalFindViewById(R.id.i_soi_edit_layout_add_target);
        fromTextView = hasViews.internalFindViewById(R.id.i_soi_edit_text_from);
        toTextView = hasViews.internalFindViewById(R.id.i_soi_edit_text_to);
        loadingView = hasViews.internalFindViewById(R.id.f_edit_soi_view_loading);
        contentView = hasViews.internalFindViewById(R.id.f_edit_soi_scroll_content);
        notAvailableView = hasViews.internalFindViewById(R.id.i_soi_edit_text_feature_not_available);
        {
            View view = hasViews.internalFindViewById(R.id.f_edit_soi_layout_add_stop_point);
            // If the layout lacks this view, no click listener is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        addNewStopPoint();
                    }

                }
                );
            }
        }
        // Runs last so every field bound above is available to it.
        initViews();
    }

    /**
     * A missing key leaves its field at 0, which matches neither SOURCE constant, so sourceScreen
     * 0 shows the home button.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(JOURNEY_TYPE_ARG)) {
                journeyType = args_.getInt(JOURNEY_TYPE_ARG);
            }
            if (args_.containsKey(SOURCE_SCREEN_ARG)) {
                sourceScreen = args_.getInt(SOURCE_SCREEN_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_.
        outState.putParcelable("journey", journey);
        outState.putParcelableArrayList("userSoiList", userSoiList);
        outState.putParcelableArrayList("availableSoiList", availableSoiList);
        outState.putParcelableArrayList("navitiaSois", navitiaSois);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle on first creation leaves the fields null, so onActivityCreated starts a
        // fetch.
        if (savedInstanceState == null) {
            return ;
        }
        journey = savedInstanceState.getParcelable("journey");
        userSoiList = savedInstanceState.getParcelableArrayList("userSoiList");
        availableSoiList = savedInstanceState.getParcelableArrayList("availableSoiList");
        navitiaSois = savedInstanceState.getParcelableArrayList("navitiaSois");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EditTripSOIFragment>
    {


        @Override
        public EditTripSOIFragment build() {
            EditTripSOIFragment_ fragment_ = new EditTripSOIFragment_();
            // Arguments are attached here, so injectFragmentArguments_ finds them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ journeyType(@Journey.JourneyType int journeyType) {
            args.putInt(JOURNEY_TYPE_ARG, journeyType);
            return this;
        }

        public FragmentBuilder_ sourceScreen(@SourceScreen int sourceScreen) {
            args.putInt(SOURCE_SCREEN_ARG, sourceScreen);
            return this;
        }

    }

}
