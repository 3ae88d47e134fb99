package com.dralavik.drd.ui.helper.fragment;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.viewmodel.BaseViewModel;
import com.dralavik.drd.ui.helper.viewmodel.LoadingState;
import com.dralavik.drd.ui.helper.viewmodel.VMNotification;
import com.dralavik.drd.utils.GenericsUtils;

import java.util.Set;

/**
 * Gets its view model in onAttach from the fragment's generic type, then sends loading, action
 * and error LiveData to the overridable hooks below.
 */
public abstract class BaseVMContainerFragment<FragViewModel extends BaseViewModel, FragmentContainer >
        extends BaseFragment<FragmentContainer> implements LoadingViewOwner {


    protected FragViewModel viewModel;




    /*
    ---------------- Live Data Observers --------------------------------------
     */
    private Observer<OuiBaseOperation.OperationResponse> errorObserver = response -> handleOperationError(response);
    /**
     * Loading modes shown at the previous loading-state change. It is null until the first change,
     * so nothing is hidden on that first change.
     */
    Set<Integer> loadingModes ;

    /**
     * Performs each notified view model action, then clears them.
     */
    private Observer<Set<VMNotification>> actionsObserver = new Observer<Set<VMNotification>>() {
        @Override
        public void onChanged(@Nullable Set<VMNotification> actions) {
            // Actions are cleared only after every notification in the set has been passed to
            // doAction.
            for (VMNotification currentAction : actions) {
                doAction(currentAction);
            }
            viewModel.clearActions();

        }
    };

    private Observer<LoadingState> loadingViewObserver = new Observer<LoadingState>() {
        @Override
        public void onChanged(@Nullable LoadingState state) {
             // New modes are shown first, then modes missing from the new set are hidden. A mode
             // in both sets is shown again. For example, previous {0} and new {1} give
             // showLoading(1), then hideLoading(0).
             Set<Integer> currentLoadingModes = state.getLoadingModes();
            /* show all new loading modes */
            for (Integer loadingMode : currentLoadingModes) {
                showLoading(loadingMode);
            }

            /* hide any loading modes that no-longer available */
            if (loadingModes != null) {
                //search for removed loading modes
                for (Integer loadingMode : loadingModes) {
                    if (!currentLoadingModes.contains(loadingMode)) {
                        hideLoading(loadingMode);
                    }
                }
            }

            // Kept so the next state can be compared against it.
            loadingModes = currentLoadingModes;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        /* init view model */
        Class viewModelClass = GenericsUtils.getViewModelClass(getClass());
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication());
        // The class comes from this fragment's generic type. The instance is taken from this
        // fragment's ViewModelStore, so the stored one is reused when the fragment is recreated.
        viewModel = (FragViewModel) new ViewModelProvider(this, factory).get(viewModelClass);

        // The fragment is the lifecycle owner, so these observers are only called while it is
        // active and are removed when it is destroyed.
        viewModel.getLdLoadingState().observe(this, loadingViewObserver);
        viewModel.getLdActions().observe(this, actionsObserver);
        viewModel.getLdUiError().observe(this, errorObserver);

    }


    /**
     * By default the back press is reported as not handled. Override to consume it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * do an action based on a view model action
     * you should override this method to handle view model actions
     */
    protected void doAction(VMNotification action) {

    }

    /*
    ---------------- Loading Mode  Methods --------------------------------------
     */

    /**
     * implement this method to show the requested loading mode.
     *
     * @param loadingMode : LOADING_PROGRESS_DIALOG - LOADING_OVERLAY
     */
    @Override
    public void showLoading(int loadingMode) {

    }

    /**
     * implement this method to hide the requested loading mode.
     *
     * @param loadingMode : LOADING_PROGRESS_DIALOG - LOADING_OVERLAY
     */
    @Override
    public void hideLoading(int loadingMode) {

    }

    @Override
    public void onErrorOccurred(Throwable foundedException) {

    }


    /**
     * Close the current Fragment
     */
    protected void fragmentFinish() {
        // Pops from the manager that holds this fragment: the parent's child manager when nested,
        // otherwise the activity's.
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    /*
     View Helper Methods
          */

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A nextAnim of 0 means no animation resource was given. Any other value is loaded as an
        // animation resource.
        if (nextAnim != 0) {
            return AnimationUtils.loadAnimation(getContext(), nextAnim);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }


}
