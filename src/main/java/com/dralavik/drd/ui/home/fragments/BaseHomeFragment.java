package com.dralavik.drd.ui.home.fragments;

import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.home.HomeActivity;

/**
 * Base for fragments hosted in HomeActivity. onResume casts getActivity, so any other host throws
 * ClassCastException.
 */
public abstract class BaseHomeFragment<FragmentContainer> extends BaseFragment<FragmentContainer> {

    public BaseHomeFragment() {
    }

    public BaseHomeFragment(boolean hasOperationInstanceState) {
        super(hasOperationInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean lockMenu = !isNavigationMenuAllowed();
        getHomeActivity().setMenuLock(lockMenu);
        // Only a screen of the home container is the current one, not a fragment nested in it.
        if (getParentFragment() == null) getHomeActivity().setCurrentFragment(this);
    }

    public HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    /**
     * A subclass returns false to lock the navigation menu while it is resumed.
     */
    protected boolean isNavigationMenuAllowed() {
        return true;
    }
}
