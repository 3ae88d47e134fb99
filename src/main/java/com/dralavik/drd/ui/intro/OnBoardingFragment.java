/*
 * Shows the onboarding pages for a mode in a ViewPager with an icon indicator. The area with the
 * sign-up, Facebook and sign-in buttons appears only while the last page is showing or mostly
 * showing. Button clicks pass the mode to the FragmentContainer, which the host activity
 * implements. Tapping a page advances one page, and onBackClicked steps back one page until the
 * first. initViews runs only after the views are bound, because it needs the pager, the indicator,
 * the text views and the toolbar.
 */
package com.dralavik.drd.ui.intro;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.utils.LogUtils;
import com.viewpagerindicator.IconPageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_on_boarding)
public class OnBoardingFragment extends BaseFragment<OnBoardingFragment.FragmentContainer> implements
        OnBoardingPagerAdapter.onPageClickListener {

    /**
     * Must equal MODE_ARG in OnBoardingFragment_, which reads the argument back into mode.
     */
    private final static String KEY_MODE = "KEY_MODE";

    @ViewById(R.id.f_onboarding_view_pager_steps)
    ViewPager viewPager;
    @ViewById(R.id.f_onboarding_page_indicator)
    IconPageIndicator pagerIndicator;

    @ViewById(R.id.f_onboarding_layout_buttons_container)
    View buttonsContainerLayout;
    @ViewById(R.id.f_onboarding_button_sign_up)
    TextView signUpTextView;
    @ViewById(R.id.f_onboarding_button_facebook)
    TextView facebookTextView;

    @ViewById(R.id.f_o_b_toolbar)
    Toolbar toolbar;

    @Profile.Mode
    @FragmentArg(KEY_MODE)
    protected int mode;

    private OnBoardingPagerAdapter pagerAdapter;

    @AfterViews
    void initViews() {
        // The adapter is built from mode, so mode must be injected before the views are set up.
        pagerAdapter = new OnBoardingPagerAdapter(mode, this);
        viewPager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                LogUtils.d("position " + position + " positionOffset " + positionOffset);
                // position is the page at the left edge, and positionOffset is how far the next
                // page has come in. With 4 pages, position 2 at offset 0.7 shows the buttons and
                // at 0.5 hides them. On page 3 the offset is 0 when settled, so the buttons show.
                if (position == pagerAdapter.getCount() - 1) {
                    updateUiLayout(positionOffset < 0.4f);
                } else if (position == pagerAdapter.getCount() - 2) {
                    updateUiLayout(positionOffset > 0.6f);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Settling on a page sets the final state: the buttons show only at the last
                // index.
                updateUiLayout(position == pagerAdapter.getCount() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        ImageHelper.setCompoundLeftVectorDrawable(facebookTextView, R.drawable.ic_facebook_picto);

        ImageHelper.setCompoundLeftVectorDrawable(signUpTextView, R.drawable.ic_envlope_picto);

        initToolbar();
    }


    private void initToolbar() {
        // The toolbar is installed as the action bar first, so the calls below configure it.
        getBaseActivity().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts like the host activity's system back button.
                getActivity().onBackPressed();
            }
        });
    }

    private void updateUiLayout(boolean enabled) {
        // GONE also frees the space the buttons take up, not only their drawing.
        buttonsContainerLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Click(R.id.f_onboarding_button_facebook)
    void onFacebookButtonClicked() {
        fragmentContainer.onFacebookClicked(mode);
    }

    @Click(R.id.f_onboarding_button_sign_up)
    void onSignUpButtonClicked() {
        fragmentContainer.onSignUpClicked(mode);
    }

    @Click(R.id.f_onboarding_button_sign_in)
    void onSignInButtonClicked() {
        fragmentContainer.onSignInClicked(mode);
    }

    @Override
    public boolean onBackClicked() {
        // Returning true consumes the back press while there is a previous page; on the first
        // page, false leaves it to the caller.
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            return true;
        }
        return false;
    }

    public static OnBoardingFragment newInstance(@Profile.Mode int mode) {
        // Built through OnBoardingFragment_ so that the argument is injected and the views are
        // bound; a plain OnBoardingFragment would get neither.
        return OnBoardingFragment_.builder().arg(KEY_MODE, mode).build();
    }

    @Nullable
    @Override
    public Class<OnBoardingFragment.FragmentContainer> getFragmentContainerClass() {
        return OnBoardingFragment.FragmentContainer.class;
    }

    @Override
    public void onPageClickLister() {
        // Does nothing on the last page, since there is no next page.
        if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * OnBoardingActivity implements this, and each call carries the fragment's mode.
     */
    public interface FragmentContainer {
        void onFacebookClicked(@Profile.Mode int mode);
        void onSignInClicked(@Profile.Mode int mode);
        void onSignUpClicked(@Profile.Mode int mode);
    }
}
