/*
 * Subclass that carries out the annotations on NotificationSetupFragment. It injects the mode
 * argument, saves and restores the instance-state fields, inflates the layout, looks up the view
 * fields and attaches the two button click handlers. onCreate registers it with its own
 * view-change notifier; once onViewCreated runs, that notifier calls onViewChanged, which binds
 * the views and then calls initViews. FragmentBuilder_ creates this subclass, so every fragment
 * built through newInstance gets this wiring.
 */
package com.dralavik.drd.ui.mynetwork;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.model.NotificationsConfig;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationSetupFragment_ extends NotificationSetupFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the same string as KEY_MODE, though the code here reads and writes through KEY_MODE
     * itself.
     */
    public static final String MODE_ARG = "KEY_MODE";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is put back after super.onCreate, so only the registration inside
        // init_ goes to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mode and the restored configs are already set when the
        // base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass supplies no view. attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setup_notifications, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass runs first, so EventBus unregistration happens before the view fields are
        // cleared; clearing them drops every reference to the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        topMessageTextView = null;
        loadingView = null;
        contentContainer = null;
        buttonsContainer = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after super.onViewCreated, so EventBus registration has already happened when
        // initViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NotificationSetupFragment_.FragmentBuilder_ builder() {
        return new NotificationSetupFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        topMessageTextView = (TextView) hasViews.internalFindViewById(R.id.f_notifications_setup_text_top_message);
        loadingView = hasViews.internalFindViewById(R.id.f_notifications_setup_view_loading);
        contentContainer = hasViews.internalFindViewById(R.id.f_notifications_setup_scrollview_content);
        buttonsContainer = hasViews.internalFindViewById(R.id.f_notifications_setup_layout_buttons_container);
        View view_f_notifications_setup_button_cancel = hasViews.internalFindViewById(R.id.f_notifications_setup_button_cancel);
        View view_f_notifications_setup_button_save = hasViews.internalFindViewById(R.id.f_notifications_setup_button_save);
        // The null checks let a layout that lacks one of the buttons still bind.
        if (view_f_notifications_setup_button_cancel != null) {
            view_f_notifications_setup_button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationSetupFragment_.this.onCancelButtonClicked();
                }

            });
        }
        if (view_f_notifications_setup_button_save != null) {
            view_f_notifications_setup_button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationSetupFragment_.this.onSaveNotificationConfigClicked();
                }

            });
        }
        // Called last, once every view field and click listener is set.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, mode keeps its current value.
            if (args_.containsKey(NotificationSetupFragment.KEY_MODE)) {
                mode = args_.getInt(NotificationSetupFragment.KEY_MODE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The configs may still be null if no fetch has finished; they are then restored as null,
        // which makes onActivityCreated fetch again.
        savedInstanceState.putParcelable("homeWorkConfig", homeWorkConfig);
        savedInstanceState.putParcelable("workHomeConfig", workHomeConfig);
        savedInstanceState.putBoolean("almostDonePopUpShown", almostDonePopUpShown);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle, so the fields keep their defaults.
        if (savedInstanceState == null) {
            return;
        }
        homeWorkConfig = ((NotificationsConfig) (savedInstanceState.getParcelable("homeWorkConfig")));
        workHomeConfig = ((NotificationsConfig) (savedInstanceState.getParcelable("workHomeConfig")));
        almostDonePopUpShown = savedInstanceState.getBoolean("almostDonePopUpShown");
    }

    public static class FragmentBuilder_ extends FragmentBuilder<NotificationSetupFragment_.FragmentBuilder_ , NotificationSetupFragment> {

        @Override
        public NotificationSetupFragment build() {
            // Builds this subclass rather than the base class so the wiring above applies; args is
            // inherited from FragmentBuilder.
            NotificationSetupFragment_ fragment_ = new NotificationSetupFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NotificationSetupFragment_.FragmentBuilder_ mode(int mode) {
            // Writes the same key that injectFragmentArguments_ reads.
            args.putInt(NotificationSetupFragment.KEY_MODE, mode);
            return this;
        }

    }

}
