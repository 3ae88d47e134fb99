package com.dralavik.drd.ui.profile;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.BaseFragment;

import org.androidannotations.annotations.EActivity;

/**
 * Hosts EditProfileFragment, which saves or cancels and then finishes this activity.
 */
@EActivity(R.layout.activity_common)
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            replaceFragment(R.id.a_sign_up_layout_container, EditProfileFragment.newInstance(), false);
        }
    }

    /**
     * The fragment is not on the back stack, so back is handed to it here: it pops its own
     * screens (the Navigo card) first.
     */
    @Override
    protected boolean onBackClicked() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.a_sign_up_layout_container);
        return fragment != null && fragment.onBackClicked();
    }
}
