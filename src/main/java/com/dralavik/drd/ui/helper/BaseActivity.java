/*
 * Base activity for the app's screens. It sets up an optional toolbar and wraps fragment add,
 * replace and remove in helpers that tag fragments and apply animations. Back presses go first
 * through the back stack's fragments, with nested fragments asked before their parents, and then
 * through the activity's own hook. Between onResume and onPause it marks itself visible and stays
 * registered for earning rule events. Failures are shown as a message dialog, except
 * authentication problems outside sign-in, which log the user out. It also launches other apps'
 * activities and shows a toast when that fails.
 */
package com.dralavik.drd.ui.helper;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.RecentManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.ThirdPartyNavigationHelper;
import com.dralavik.drd.controller.legacy.AutoStopLocationService;
import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.controller.one_signal.OuiOneSignalHelper;
import com.dralavik.drd.model.Error;
import com.dralavik.drd.ui.authentication.SignInActivity;
import com.dralavik.drd.ui.intro.SplashActivity_;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;

import java.io.IOException;

public class BaseActivity extends AppCompatActivity implements ToolbarWrapper.ToolbarListener {

	/**
	 * Marker for the animation int parameters; it declares no values, so it only documents that
	 * one of the FRAGMENT_TRANSACTION_ANIMATION_ constants is expected and enforces nothing.
	 */
	@interface FragmentTransactionAnimation {
	}

	/**
	 * Values accepted by the fragment helpers' animation parameter; any other value behaves like
	 * NO.
	 */
	public static final int FRAGMENT_TRANSACTION_ANIMATION_NO = 1;
	public static final int FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT = 2;
	public static final int FRAGMENT_TRANSACTION_ANIMATION_SLIDE_UP = 3;
	public static final int FRAGMENT_TRANSACTION_ANIMATION_FADE = 4;

	private Toolbar toolbar;
	private TextView titleTextView;
	/**
	 * True between onResume and onPause.
	 */
	private boolean isVisible;

	/**
	 * A null toolbar is allowed; then no action bar is set, and setToolbarTile does nothing.
	 */
	protected void initializeToolbar(Toolbar tlbToolbar) {
		this.toolbar = tlbToolbar;
		if (tlbToolbar != null) {
			titleTextView = tlbToolbar.findViewById(R.id.common_toolbar_text_title);
			setSupportActionBar(tlbToolbar);
			tlbToolbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With the custom title view, the text goes there and the action bar title is cleared so it is
	 * not shown twice; otherwise the toolbar's own title is used.
	 */
	public void setToolbarTile(String title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
			//Remove default title text
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(null);
			}

		} else if (toolbar != null) {
			toolbar.setTitle(title);
		}
	}

	protected void addFragment(@IdRes int containerViewId, @NonNull BaseFragment fragment,
	                           boolean isShouldAddToBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		addFragment(fragmentManager, containerViewId, fragment, FRAGMENT_TRANSACTION_ANIMATION_NO,
				isShouldAddToBackStack);
	}

	protected void replaceFragment(@IdRes int containerViewId, @NonNull BaseFragment fragment,
	                               boolean isShouldAddToBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		replaceFragment(fragmentManager, containerViewId, fragment,
				FRAGMENT_TRANSACTION_ANIMATION_NO, isShouldAddToBackStack);
	}

	protected void replaceFragment(@IdRes int containerViewId, @NonNull BaseFragment fragment,
	                               @FragmentTransactionAnimation int animation, boolean isShouldAddToBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		replaceFragment(fragmentManager, containerViewId, fragment, animation, isShouldAddToBackStack);
	}

	public void replaceFragment(FragmentManager fragmentManager, @IdRes int containerViewId,
	                            @NonNull BaseFragment fragment, @FragmentTransactionAnimation int animation,
	                            boolean isShouldAddToBackStack) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setAnimationsToFragmentTransaction(transaction, animation);
		// The default tag is both the fragment's tag and the name of its back stack entry;
		// onBackPressed finds fragments from entry names, and removeFragment finds them by class.
		transaction.replace(containerViewId, fragment, fragment.getDefaultTag());
		if (isShouldAddToBackStack) {
			transaction.addToBackStack(fragment.getDefaultTag());
		}
		// commitAllowingStateLoss lets the transaction run even after state is saved, but then it
		// can be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	public void addFragment(FragmentManager fragmentManager, @IdRes int containerViewId,
	                        @NonNull BaseFragment fragment,
	                        @FragmentTransactionAnimation int animation, boolean isShouldAddToBackStack) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setAnimationsToFragmentTransaction(transaction, animation);
		transaction.add(containerViewId, fragment, fragment.getDefaultTag());
		if (isShouldAddToBackStack) {
			transaction.addToBackStack(fragment.getDefaultTag());
		}
		transaction.commitAllowingStateLoss();
	}

	private void setAnimationsToFragmentTransaction(@NonNull FragmentTransaction transaction,
	                                                @FragmentTransactionAnimation int animation) {
		switch (animation) {
			case FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT:
				// setCustomAnimations takes enter, exit, popEnter and popExit, so going back
				// slides the opposite way.
				transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left,
						R.anim.slide_from_left, R.anim.slide_to_right);
				break;
			case FRAGMENT_TRANSACTION_ANIMATION_FADE:
				transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
				break;
			case FRAGMENT_TRANSACTION_ANIMATION_SLIDE_UP:
				transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
				break;
			case FRAGMENT_TRANSACTION_ANIMATION_NO:
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (toolbar != null) {
			// The default font is reapplied to the toolbar on every resume.
			FontHelper.setupDefaultFont(toolbar);
		}
		isVisible = true;
		// Paired with unregisterEvents in onPause, so events are handled only while this activity
		// is in the foreground.
		EarningRulesManager.getInstance().registerForEvents();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		EarningRulesManager.getInstance().unregisterEvents();
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Stops the location service, clears user, recent and navigation-choice data, logs out of
	 * OneSignal, then restarts the splash screen; NEW_TASK with CLEAR_TASK drops the existing
	 * task, so Back cannot return to the earlier screens.
	 */
	protected void logout() {
		AutoStopLocationService.stopService(this);
		UserManager.getInstance().logout(this);
		RecentManager.getInstance().clear(this);
		ThirdPartyNavigationHelper.removeNavigationChoice(this);
		OuiOneSignalHelper.getInstance().logout();
		//Bring user to intro and clear all activities
		SplashActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
	}

	/**
	 * Walks the back stack from the newest entry to the oldest. Each fragment is found by its
	 * entry name, its child manager is asked first, then the fragment itself, and the first true
	 * ends the walk. With entries A then B, the order is B's children, B, A's children, A. Entries
	 * whose fragment is not found are skipped.
	 */
	private static boolean onBackPressed(@Nullable FragmentManager fragmentManager) {
		if (fragmentManager == null) return false;
		for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
			FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
			Fragment currentFragment = fragmentManager.findFragmentByTag(backStackEntry.getName());
			if (currentFragment == null) continue;
			if (onBackPressed(currentFragment.getChildFragmentManager())) {
				return true;
			}
			if (currentFragment instanceof BaseFragment) {
				if (((BaseFragment) currentFragment).onBackClicked()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onBackPressed() {
		boolean isBackPressHandled = onBackPressed(getSupportFragmentManager()) || onBackClicked();
		if (!isBackPressHandled) {
			super.onBackPressed();
		}
	}

	/**
	 * Subclasses return true to consume the back press and skip the default behaviour.
	 */
	protected boolean onBackClicked() {
		return false;
	}

	public void handleOperationError(OuiBaseOperation.OperationResponse response,
	                                 @Nullable Runnable handleAction) {
		handleError(response.getServerError(), response.isNetworkError(), handleAction);
	}

	public void handleError(Throwable e, @Nullable Runnable handleAction) {
		Error serverError = null;
		boolean isNetworkError = false;
		if (e instanceof EndPointError) {
			EndPointError endPointError = (EndPointError) e;
			serverError = endPointError.getServerError();
			// An EndPointError counts as a network error only when its cause is an IOException; a
			// bare IOException always counts; any other throwable gets the generic message.
			isNetworkError = endPointError.getCause() instanceof IOException;
		} else if (e instanceof IOException) {
			isNetworkError = true;
		}
		handleError(serverError, isNetworkError, handleAction);
	}

	public String getErrorMessage(@Nullable Error serverError, boolean isNetworkError) {
		// Precedence: the invalid sponsor code text, then the server's display message, then the
		// connection message, then the generic text.
		if (serverError != null && serverError.getCode() == Error.INVALID_SPONSOR_CODE) {
			return getString(R.string.invalid_sponsor_code);
		}
		else if (serverError != null && serverError.getDisplayMessage() != null) {
			return serverError.getDisplayMessage();
		} else if (isNetworkError) {
			return getString(R.string.error_internet_connection);
		}
		return getString(R.string.error_generic_problem);
	}

	public void handleError(@Nullable Error serverError, boolean isNetworkError,
	                        @Nullable Runnable handleAction) {
		String errorMessage = getErrorMessage(serverError, isNetworkError);
		// An authentication problem skips the dialog and logs out and closes the screen, except in
		// SignInActivity, which shows the message instead.
		if (serverError != null && serverError.isAuthenticationProblem() && !(this instanceof SignInActivity)) {
			logout();
			finish();
			return;
		}

		final AlertDialog.Builder message = new AlertDialog.Builder(BaseActivity.this)
				.setMessage(errorMessage);
		if (handleAction == null) {
			// Without an action, OK only dismisses the dialog.
			message.setPositiveButton(android.R.string.ok, null);
		} else {
			message.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handleAction.run();
				}
			});
		}

		// The dialog has to be shown on the main thread, so calls from other threads are posted
		// through runOnUiThread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			message.show();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					message.show();
				}
			});
		}
	}

	public String getFragmentDefaultTag(Class<? extends BaseFragment> fragment) {
		return BaseFragment.getFragmentDefaultTag(fragment);
	}

	/**
	 * Targets the first resolved activity whose process name contains packageContains, explicitly
	 * and with launcher category and new-task flags, then starts it through the other overload. If
	 * none matches, it shows the message and returns false.
	 */
	public boolean startExternalActivity(Intent intent, String packageContains, @Nullable String message) {
		for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
			if (info.activityInfo.processName.contains(packageContains)) {
				ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(name);
				startExternalActivity(intent, message);
				return true;
			}
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		return false;
	}

	public boolean startExternalActivity(@Nullable Intent intent, @Nullable String message) {
		if (intent == null) return false;
		try {
			// A null here means no installed activity handles the intent; the message is shown if
			// given, the case is reported to TrackersManager, and the method returns false.
			if (intent.resolveActivity(getPackageManager()) == null) {
				if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				TrackersManager.trackHandledException(new RuntimeException("Can't find activity: " + intent.getPackage()));
			} else {
				startActivity(intent);
				return true;
			}
		} catch (Throwable e) {
			// Any throwable from the launch is caught, shown and reported, so a failing start
			// returns false instead of propagating.
			if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			TrackersManager.trackHandledException(new RuntimeException("Crashed while starting external activity " + intent.getPackage(), e));
		}
		return false;
	}

	public void removeFragment(Class<? extends BaseFragment> fragmentToRemove) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentDefaultTag(fragmentToRemove));
		// Only fragments added under their default tag are found; plain commit throws if the
		// activity's state has already been saved.
		if (fragment != null) getSupportFragmentManager().beginTransaction().remove(fragment).commit();
	}

	/**
	 * Returns true for every BaseActivity unless a subclass overrides it.
	 */
	public boolean canDisplayInAppMessages() {
		return true;
	}

}
