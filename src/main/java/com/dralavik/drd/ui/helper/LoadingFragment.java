/*
 * A fragment that shows the loading layout. It is built through its AndroidAnnotations subclass,
 * handles back by popping the fragment back stack, and declares no container interface.
 */
package com.dralavik.drd.ui.helper;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_loading)
public class LoadingFragment extends BaseFragment {
    public static LoadingFragment newInstance() {
        return LoadingFragment_.builder().build();
    }

    @Override
    public boolean onBackClicked() {
        // Skips the pop while the fragment is already being removed or is detached, and reports
        // the back press as handled in every case.
        if (!isRemoving() && !isDetached()) {
            getFragmentManager().popBackStack();
        }

        return true;
    }

    @Nullable
    @Override
    public Class getFragmentContainerClass() {
        return null;
    }
}
