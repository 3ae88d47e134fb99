/*
 * Hosts the mode selection screen and returns the chosen mode to its caller as an activity result;
 * extractMode reads it back from the result intent.
 */
package com.dralavik.drd.ui.intro;

import android.content.Intent;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.SelectModeFragment;

import lombok.NonNull;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_select_mode)
public class SelectModeActivity extends BaseActivity implements
        SelectModeFragment.FragmentContainer {

    private static final String KEY_MODE = "KEY_MODE";

    @Override
    public void onModeSelected(@Profile.Mode int mode) {
        Intent i = new Intent();
        i.putExtra(KEY_MODE, mode);
        // The mode travels under KEY_MODE, the same key that extractMode reads.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected boolean onBackClicked() {
        // Marks the result as cancelled before the base class handles the back press.
        setResult(RESULT_CANCELED);
        return super.onBackClicked();
    }

    @Override
    public boolean canDisplayInAppMessages() {
        return false;
    }

    @Profile.Mode
    public static int extractMode(@NonNull Intent result) {
        if (result == null) throw new NullPointerException("result");
        // A result without the extra yields MODE_UNDEFINED.
        return result.getIntExtra(KEY_MODE, Profile.MODE_UNDEFINED);
    }
}
