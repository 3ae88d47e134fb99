/*
 * Screen where the user picks a driver or pedestrian mode, and can open the terms and conditions.
 * After the views are injected, it styles both buttons with bold text and left icons, and hides
 * the logo if the `hideLogo` argument is set. Each mode button first records a tracking event,
 * then passes the matching `Profile` mode to the host through `FragmentContainer`.
 */
package com.dralavik.drd.ui.helper;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.model.Profile;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mode_selection)
public class SelectModeFragment extends BaseFragment<SelectModeFragment.FragmentContainer> {
    private static final String KEY_HIDE_LOGO = "KEY_HIDE_LOGO";

    @FragmentArg(KEY_HIDE_LOGO)
    boolean hideLogo;

    @ViewById(R.id.f_mode_selection_button_driver)
    TextView driverButton;

    @ViewById(R.id.f_mode_selection_button_pedestrian)
    TextView pedestrianButton;

    @ViewById(R.id.f_mode_selection_image_logo)
    View logoView;

    @ViewById(R.id.f_mode_selection_layout_container)
    LinearLayout controlsLayoutContainer;

    public static SelectModeFragment newInstance(boolean hideLogo) {
        // Builds the AndroidAnnotations subclass so that argument injection and view binding
        // happen.
        return SelectModeFragment_.builder().arg(KEY_HIDE_LOGO, hideLogo).build();
    }

    @AfterViews
    void initiateViews() {
        TextFormatHelper.formatToBold(driverButton);
        TextFormatHelper.formatToBold(pedestrianButton);

        ImageHelper.setCompoundLeftVectorDrawable(driverButton, R.drawable.ic_car_primary);
        ImageHelper.setCompoundLeftVectorDrawable(pedestrianButton, R.drawable.ic_pedestrian_picto);

        // The logo is only ever hidden here and never shown again, so it stays visible unless the
        // argument asks otherwise.
        if (hideLogo) {
            logoView.setVisibility(View.GONE);
        }
    }

    @Click(R.id.f_mode_selection_button_driver)
    public void onDriverButtonClicked() {
        TrackersManager.onSelectModeDriverButtonClicked();
        // Tracking is sent before the host is told, so the event is recorded even if the host
        // replaces this fragment in response.
        fragmentContainer.onModeSelected(Profile.MODE_DRIVER);
    }

    @Click(R.id.f_mode_selection_button_pedestrian)
    public void onPedestrianButtonClicked() {
        TrackersManager.onSelectModePedestrianButtonClicked();
        fragmentContainer.onModeSelected(Profile.MODE_PEDESTRIAN);
    }

    /**
     * Displays the terms and conditions page
     */
    @Click(R.id.f_mode_selection_text_terms)
    public void onTermsClicked() {
        // Opens the terms URL from string resources in a `WebViewActivity`, with the terms title.
        startActivity(WebViewActivity.newIntent(getContext(), getString(R.string.url_terms_and_conditions),
                getString(R.string.terms_conditions_title)));
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        // Declares the interface the host must provide as `fragmentContainer` for the mode
        // callbacks.
        return FragmentContainer.class;
    }

    public interface FragmentContainer {
        /**
         * Receives either `Profile.MODE_DRIVER` or `Profile.MODE_PEDESTRIAN`, the only values this
         * fragment sends.
         */
        void onModeSelected(@Profile.Mode int mode);
    }
}
