/*
 * Base class for app fragments that binds each fragment to a host callback object, keeps a
 * per-instance ID across recreation, and records whether it is in the foreground between onResume
 * and onPause. It launches the Places autocomplete screen and stores the caller's handler by
 * request code. In onActivityResult it takes that handler back out, reverse-geocodes the picked
 * place and passes place and address to the handler. It also shows and hides a LoadingFragment in
 * a child or parent FragmentManager, and routes toolbar home presses to onBackClicked, which
 * subclasses override.
 */
package com.dralavik.drd.ui.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * FragmentContainer is the type the host must implement. getFragmentContainerClass names it at
 * runtime so onAttach can test the parent fragment or activity with isInstance, which the erased
 * type parameter alone cannot do.
 */
public abstract class BaseFragment<FragmentContainer> extends Fragment implements ToolbarWrapper.ToolbarListener {

    private static final String KEY_UNIQUE_ID = "KEY_UNIQUE_ID";

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window. It also stays
     * null when the container is optional and no host matches.
     */
    protected FragmentContainer fragmentContainer;

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Restored or generated in onCreate and written back in onSaveInstanceState, so one fragment
     * keeps the same ID when it is recreated.
     */
    private String uniqueId;
    private boolean isForeground = false;
    /**
     * When true, onAttach accepts a host that does not implement the container type and leaves
     * fragmentContainer null instead of throwing.
     */
    private boolean containerOptional;
    /**
     * Place requests waiting for onActivityResult, keyed by request code; the array is created on
     * first use.
     */
    private SparseArray<RequestHandler> pendingRequests;

    protected BaseFragment(boolean containerOptional) {
        this.containerOptional = containerOptional;
    }

    protected BaseFragment() {
        this(false);
    }

    @Nullable
    public abstract Class<FragmentContainer> getFragmentContainerClass();

    public String getDefaultTag() {
        return getFragmentDefaultTag(getClass());
    }

    public static String getFragmentDefaultTag(final Class<? extends BaseFragment> fragmentClass) {
        return fragmentClass.getSimpleName();
    }


    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public ActionBar getSupportActionBar() {
        return getBaseActivity().getSupportActionBar();
    }

    /**
     * The parent fragment is checked before the activity context, so a nested fragment binds to
     * its parent even when the activity also implements the container type. A null container class
     * skips the lookup entirely.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getFragmentContainerClass() != null) {
            if (getFragmentContainerClass().isInstance(getParentFragment())) {
                fragmentContainer = (FragmentContainer) getParentFragment();
            } else if (getFragmentContainerClass().isInstance(context)) {
                fragmentContainer = (FragmentContainer) context;
            } else if (!containerOptional) {
                throw new IllegalStateException(this.getClass().getSimpleName() + " must be hosted to context that implements " + this.getClass().getSimpleName() + ".FragmentContainer interface");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved ID wins; a missing or empty one is replaced with a random UUID.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_UNIQUE_ID)) {
            this.uniqueId = savedInstanceState.getString(KEY_UNIQUE_ID);
        }
        if (TextUtils.isEmpty(this.uniqueId)) {
            this.uniqueId = UUID.randomUUID().toString();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The toolbar home item goes to onBackClicked, whose default false return reports the item as
     * not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            return onBackClicked();
        else
            return super.onOptionsItemSelected(item);
    }

    public ToolbarWrapper getToolbarWrapper() {
        return null;
    }

    public boolean onBackClicked() {
        return false;
    }

    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key check makes a subclass that writes its own value under KEY_UNIQUE_ID before
        // calling super fail at once rather than have that value overwritten.
        if (outState.containsKey(KEY_UNIQUE_ID))
            throw new RuntimeException("Cannot save the unique ID of the fragment since the key is already used");

        outState.putSerializable(KEY_UNIQUE_ID, this.uniqueId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        fragmentContainer = null;
        super.onDetach();
    }

    /**
     * getToolbarWrapper returns null here, so unless a subclass supplies a wrapper the title goes
     * to the activity's toolbar.
     */
    public void setSupportActionBarTitle(@StringRes int titleId) {
        if (getToolbarWrapper() != null)
            getToolbarWrapper().setTitle(titleId);
        else
            getBaseActivity().setToolbarTile(getString(titleId));
    }

    public void startPlaceAutoCompletion(View controlView, int requestCode, @Nullable String defaultQuery, RequestHandler<Place> requestHandler) {
        startPlaceAutoCompletion(controlView, requestCode, defaultQuery, requestHandler, false);
    }

    /**
     * Returns at once, and the outcome arrives later through onActivityResult. Any exception while
     * building or launching the intent goes straight to the handler with a null place and address.
     */
    public void startPlaceAutoCompletion(View controlView, int requestCode, @Nullable String defaultQuery, RequestHandler<Place> requestHandler, boolean fullscreen) {
        try {
            // Only these four place fields are requested; LAT_LNG is the one getPlaceDetails
            // reverse-geocodes.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
            Intent intent = new Autocomplete.IntentBuilder(
                    fullscreen ? AutocompleteActivityMode.FULLSCREEN : AutocompleteActivityMode.OVERLAY, fields)
                    .build(getActivity());
            startActivityForResult(intent, requestCode);
            // Registered under requestCode, so a second request with the same code replaces the
            // earlier handler.
            addPendingRequest(requestCode, requestHandler);
            Utils.disableViewTemporary(controlView, 3000);
        } catch (Throwable e) {
            requestHandler.onRequestCompletion(requestCode, null, null, e);
        }

    }

    /**
     * Only RESULT_OK reaches the handler. RESULT_ERROR shows a dialog with the status message
     * instead, and any other result code, such as a cancelled picker, ends without calling the
     * handler.
     */
    private void handlePlaceAutoCompletionRequest(RequestHandler<Place> handler, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(requestCode, place, handler);

        } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
            final Status status = Autocomplete.getStatusFromIntent(data);
            if (status != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setMessage(status.getStatusMessage()).setCancelable(true);
                // With a resolution, OK sends its PendingIntent; if that intent was cancelled, the
                // exception is ignored.
                if (status.hasResolution()) {
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        try {
                            status.getResolution().send();
                        } catch (PendingIntent.CanceledException e) {
                            // Cannot resolve the error
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                } else {
                    builder.setPositiveButton(android.R.string.ok, null);
                }
                builder.show();
            }
        }
    }

    /**
     * A failed geocode is reported to TrackersManager and leaves address null, so the handler
     * still receives the place.
     */
    protected void getPlaceDetails(int requestCode, final Place place, RequestHandler<Place> handler) {
        Address address = null;
        try {
            address = GeoRouteCalculator.geoCodeLatLng(null, getContext(), place.getLatLng(), true);
        } catch (Throwable e) {
            TrackersManager.trackHandledException(e);
        }
        notifyView(requestCode, place, address, handler);
    }

    /**
     * Hook for subclasses to change how the result reaches the handler; the error argument passed
     * here is always null.
     */
    protected void notifyView(int requestCode, final Place place, Address address, RequestHandler<Place> handler) {
        handler.onRequestCompletion(requestCode, place, address, null);
    }

    private void addPendingRequest(int requestCode, RequestHandler<Place> requestHandler) {
        if (pendingRequests == null)
            pendingRequests = new SparseArray<>();
        pendingRequests.put(requestCode, requestHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler is removed before it runs, so each request code is answered once. Codes with
        // no stored handler are ignored.
        RequestHandler<Place> requestHandler = pendingRequests != null ? pendingRequests.get(requestCode) : null;
        if (requestHandler != null) {
            pendingRequests.remove(requestCode);
            handlePlaceAutoCompletionRequest(requestHandler, requestCode, resultCode, data);
        }
    }

    /**
     * Returns null while the fragment has no view, that is, before its view is created or after it
     * is destroyed.
     */
    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public interface RequestHandler<T> {
        void onRequestCompletion(int requestCode, T response, Address address, Throwable e);
    }


    /**
     * Consecutive values 1 to 5; the UiState annotation restricts updateUiState arguments to
     * these.
     */
    public final static int UI_STATE_INITIAL_LOADING = 1;
    public final static int UI_STATE_FORCE_REFRESH = UI_STATE_INITIAL_LOADING + 1;
    public final static int UI_STATE_SHOWING_DATA = UI_STATE_FORCE_REFRESH + 1;
    public final static int UI_STATE_EMPTY = UI_STATE_SHOWING_DATA + 1;
    public final static int UI_STATE_ERROR_LOADING_DATA = UI_STATE_EMPTY + 1;

    @IntDef({UI_STATE_INITIAL_LOADING, UI_STATE_FORCE_REFRESH, UI_STATE_SHOWING_DATA, UI_STATE_EMPTY, UI_STATE_ERROR_LOADING_DATA})
    public @interface UiState {
    }

    protected void showLoadingFragment() {
        if (getView() == null)
            return;
        showLoadingFragment(getChildFragmentManager(), getView().getId());
    }

    /**
     * Adds a loader only when the manager's last fragment is not already a LoadingFragment, so
     * repeated calls do not stack loaders.
     */
    protected void showLoadingFragment(final FragmentManager fragmentManager, @IdRes int containerId) {
        if (
                fragmentManager.getFragments() == null ||
                        fragmentManager.getFragments().size() <= 0 || !(ListUtils.lastElementOf(fragmentManager.getFragments()) instanceof LoadingFragment)
                )
            getBaseActivity().replaceFragment(fragmentManager, containerId, LoadingFragment.newInstance(), BaseActivity.FRAGMENT_TRANSACTION_ANIMATION_FADE, true);
    }

    /**
     * True only while the fragment is added and neither detached nor being removed.
     */
    protected boolean canChangeUi() {
        return !(isDetached() || isRemoving() || !isAdded());
    }

    protected void hideLoadingFragment() {
        if (!canChangeUi()) {
            return;
        }

        // The child manager is tried first, and the fragment's own manager only when no loader was
        // found among the children.
        if (!hideLoadingFragment(getChildFragmentManager()))
            hideLoadingFragment(getFragmentManager());
    }

    /**
     * Returns false when there is no manager or no added fragment under LoadingFragment_'s default
     * tag, and true once that fragment has been removed.
     */
    public static boolean hideLoadingFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null)
            return false;

        Fragment f = fragmentManager.findFragmentByTag(BaseFragment.getFragmentDefaultTag(LoadingFragment_.class));
        if (f == null || !f.isAdded())
            return false;
        else {
            // If the loader is the last fragment, one pop removes it. Otherwise it is removed
            // synchronously, then the back stack is popped inclusive to the loader's entry, which
            // is named by its tag.
            if (fragmentManager.getFragments().indexOf(f) == fragmentManager.getFragments().size() - 1)
                fragmentManager.popBackStack();
            else {
                fragmentManager.beginTransaction().remove(f).commitNow();
                fragmentManager.popBackStack(f.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        return true;
    }

    protected void handleOperationError(OuiBaseOperation.OperationResponse response, @Nullable Runnable onDismiss) {
        getBaseActivity().handleOperationError(response, onDismiss);
    }

    protected void handleOperationError(OuiBaseOperation.OperationResponse response) {
        handleOperationError(response, null);
    }

    /**
     * Every listed state throws an exception naming the subclass, so a subclass must override this
     * and handle each state it passes in. Values outside the list fall through with no effect.
     */
    protected void updateUiState(@UiState int state) {
        switch (state) {
            case UI_STATE_INITIAL_LOADING: {
                throw new RuntimeException("UI_STATE_INITIAL_LOADING ui state is not supported at " + this.getClass().getSimpleName());
            }

            case UI_STATE_FORCE_REFRESH: {
                throw new RuntimeException("UI_STATE_FORCE_REFRESH ui state is not supported at " + this.getClass().getSimpleName());
            }

            case UI_STATE_SHOWING_DATA: {
                throw new RuntimeException("UI_STATE_SHOWING_DATA ui state is not supported at " + this.getClass().getSimpleName());
            }

            case UI_STATE_EMPTY: {
                throw new RuntimeException("UI_STATE_EMPTY ui state is not supported at " + this.getClass().getSimpleName());
            }

            case UI_STATE_ERROR_LOADING_DATA: {
                throw new RuntimeException("UI_STATE_ERROR_LOADING_DATA ui state is not supported at " + this.getClass().getSimpleName());
            }

        }
    }

}
