/*
 * Extends the mode-selection fragment with view lookup, click wiring and argument injection.
 * onCreate registers this object with its own view-change notifier and copies the hide-logo
 * argument into hideLogo. onCreateView keeps the root view, and onViewCreated then fires the
 * notifier. That lets onViewChanged find child views under that root, attach click handlers and
 * call initiateViews. onDestroyView drops the root and each view field. Instances come from
 * builder(), which stores arguments in the bundle that injectFragmentArguments_ later reads.
 */
package com.dralavik.drd.ui.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectModeFragment_ extends SelectModeFragment implements HasViews, OnViewChangedListener {
    public static final String HIDE_LOGO_ARG = "KEY_HIDE_LOGO";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the listener registration in init_ lands on it; the
        // previous notifier is put back once the superclass onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so hideLogo already holds the argument value when the
        // superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before onCreateView or after onDestroyView return null, which is why
        // onViewChanged null-checks every view it wires.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_mode_selection only when the superclass supplies no
        // view; attachToRoot is false because the framework adds the returned view to the
        // container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_mode_selection, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view hierarchy be released while the fragment instance lives
        // on; they are filled again by the next onViewChanged.
        contentView_ = null;
        controlsLayoutContainer = null;
        logoView = null;
        driverButton = null;
        pedestrianButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the listener registered in init_, which is this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView_; a missing id leaves the field null and the matching
        // click handler unattached.
        controlsLayoutContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.f_mode_selection_layout_container));
        logoView = hasViews.internalFindViewById(R.id.f_mode_selection_image_logo);
        driverButton = ((TextView) hasViews.internalFindViewById(R.id.f_mode_selection_button_driver));
        pedestrianButton = ((TextView) hasViews.internalFindViewById(R.id.f_mode_selection_button_pedestrian));
        View view_f_mode_selection_text_terms = hasViews.internalFindViewById(R.id.f_mode_selection_text_terms);
        if (driverButton != null) {
            driverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectModeFragment_.this.onDriverButtonClicked();
                }
            });
        }
        if (pedestrianButton != null) {
            pedestrianButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectModeFragment_.this.onPedestrianButtonClicked();
                }
            });
        }
        if (view_f_mode_selection_text_terms != null) {
            view_f_mode_selection_text_terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectModeFragment_.this.onTermsClicked();
                }
            });
        }
        // Called last so initiateViews sees every view field already assigned.
        initiateViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Only overwrites hideLogo when the key is present; with no arguments or no key the
            // field keeps whatever value it already had.
            if (args.containsKey(HIDE_LOGO_ARG)) {
                hideLogo = args.getBoolean(HIDE_LOGO_ARG);
            }
        }
    }

    /**
     * Builds instances of this subclass, collecting values in the inherited args bundle; for
     * example builder().hideLogo(true).build() yields a fragment whose hideLogo becomes true
     * during onCreate.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SelectModeFragment> {
        @Override
        public SelectModeFragment build() {
            SelectModeFragment fragment_ = new SelectModeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ hideLogo(boolean hideLogo) {
            args.putBoolean(HIDE_LOGO_ARG, hideLogo);
            return this;
        }
    }
}
