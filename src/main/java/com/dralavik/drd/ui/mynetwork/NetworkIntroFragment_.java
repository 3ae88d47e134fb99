/*
 * Supplies the wiring for NetworkIntroFragment's annotations. In onCreate it registers itself for
 * view callbacks and copies the member list out of the arguments; onCreateView inflates the layout
 * if the base class returns no view, and onViewCreated notifies a per-instance
 * OnViewChangedNotifier, which calls onViewChanged to look up the bound views and attach click
 * listeners to the base handlers. onDestroyView clears every view reference, which onViewChanged
 * fills again for the next view. FragmentBuilder_ collects arguments into a Bundle and builds
 * instances of this subclass.
 */
package com.dralavik.drd.ui.mynetwork;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.model.User;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkIntroFragment_ extends NetworkIntroFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Must match KEY_NETWORK_MEMBERS in the base class, since the builder writes and
     * injectFragmentArguments_ reads under this key.
     */
    public static final String MEMBER_LIST_ARG = "KEY_NETWORK_MEMBERS";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one, so the registration in init_
        // lands on onViewChangedNotifier_, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so memberList is already injected when the base onCreate
        // runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then give null
        // and their listeners are skipped.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the layout is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_network_intro, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references once the view hierarchy is gone; onViewChanged reassigns them when
        // a new view is created.
        contentView_ = null;
        countTextView = null;
        messageTextView = null;
        picLayoutView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after the base onViewCreated, so the fields are set from here on,
        // including in onActivityCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three fields are assigned unchecked, so a missing id leaves them null; the clickable
        // views below are null-checked instead.
        countTextView = (TextView) hasViews.internalFindViewById(R.id.f_network_intro_text_count);
        messageTextView = (TextView) hasViews.internalFindViewById(R.id.f_network_intro_text_message);
        picLayoutView = (LinearLayout) hasViews.internalFindViewById(R.id.f_network_intro_layout_members);
        View view_f_network_intro_button_open_network = hasViews.internalFindViewById(R.id.f_network_intro_button_open_network);
        View view_f_network_intro_button_later = hasViews.internalFindViewById(R.id.f_network_intro_button_later);
        View view_f_network_intro_image_close = hasViews.internalFindViewById(R.id.f_network_intro_image_close);
        View view_f_network_intro_layout_container = hasViews.internalFindViewById(R.id.f_network_intro_layout_container);
        if (view_f_network_intro_button_open_network != null) {
            view_f_network_intro_button_open_network.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkIntroFragment_.this.onOpenNetworkClicked();
                }
            });
        }
        if (view_f_network_intro_button_later != null) {
            view_f_network_intro_button_later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkIntroFragment_.this.onLaterClicked();
                }
            });
        }
        if (view_f_network_intro_image_close != null) {
            view_f_network_intro_image_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkIntroFragment_.this.onLaterClicked();
                }
            });
        }
        // A tap on the container counts as dismissing, like the later button and the close icon.
        if (view_f_network_intro_layout_container != null) {
            view_f_network_intro_layout_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkIntroFragment_.this.onLaterClicked();
                }
            });
        }
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(MEMBER_LIST_ARG)) {
                // Only overwrites memberList when the key is present; with no arguments or no key
                // the field keeps its current value.
                memberList = args.getParcelableArrayList(MEMBER_LIST_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NetworkIntroFragment> {

        @Override
        public NetworkIntroFragment build() {
            NetworkIntroFragment_ fragment_ = new NetworkIntroFragment_();
            // Attaches the Bundle filled by memberList() calls; the subclass is returned typed as
            // NetworkIntroFragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ memberList(ArrayList<User> memberList) {
            // Stored as a Parcelable list, which is how the list survives in the arguments;
            // returning this lets calls chain into build().
            args.putParcelableArrayList(MEMBER_LIST_ARG, memberList);
            return this;
        }

    }

}
