/*
 * Subclass of LotteryActivity that finds its views once the content is set, runs bindData on the
 * main thread and loadLotteryDetails on a background thread, and offers an intent builder for
 * launching it. During onCreate it installs its own notifier just long enough for init_ to
 * register this activity as a listener. Each setContentView overload then fires notifyViewChanged,
 * which calls onViewChanged. onViewChanged assigns the view fields, wires the balance click and
 * finally calls initiateViews, so initiateViews can rely on those fields.
 */
package com.dralavik.drd.ui.balance;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.network.LotteryDetailsResponse;
import com.dralavik.drd.model.Profile;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LotteryActivity_ extends LotteryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on
        // onViewChangedNotifier_; restoring the previous one afterwards keeps any outer notifier
        // intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers onViewChanged, so view lookups happen
        // only once the layout exists.
        setContentView(R.layout.activity_lottery);
    }

    /**
     * View lookup that onViewChanged calls through the HasViews interface.
     */
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies the listeners, so replacing the content view
        // re-runs onViewChanged and re-assigns every view field.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Uses the platform fragment's activity as the context and keeps the fragment so results are
     * delivered to it.
     */
    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the layout, and these assignments do
        // not check for it.
        contentView = hasViews.internalFindViewById(R.id.a_lottery_scroll_content);
        loadingView = hasViews.internalFindViewById(R.id.a_lottery_view_loading);
        lotteryMonthTextView = ((TextView) hasViews.internalFindViewById(R.id.a_lottery_text_month));
        balanceTextView = ((TextView) hasViews.internalFindViewById(R.id.a_lottery_text_balance));
        detailsTextView = ((TextView) hasViews.internalFindViewById(R.id.a_lottery_text_details));
        faqRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.a_lottery_recycler_faq));
        View view_a_lottery_layout_balance_container = hasViews.internalFindViewById(R.id.a_lottery_layout_balance_container);
        // The balance click handler is attached only when the container exists in the current
        // layout.
        if (view_a_lottery_layout_balance_container!= null) {
            view_a_lottery_layout_balance_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onLotteryBalanceClicked();
                }

            }
            );
        }
        // Runs last so it sees every field assigned above.
        initiateViews();
    }

    @Override
    void bindData(final Profile profile, final LotteryDetailsResponse lotteryDetails) {
        // Posts the real bindData to the UI thread with zero delay, so callers such as the
        // background load can call it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LotteryActivity_.super.bindData(profile, lotteryDetails);
            }
        }, 0);
    }

    @Override
    void loadLotteryDetails() {
        // The parent's loadLotteryDetails runs on a BackgroundExecutor worker with zero delay, off
        // the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
            	try {
                    LotteryActivity_.super.loadLotteryDetails();
            	} catch (final Throwable e) {
            		// Any throwable is handed to the default uncaught-exception handler, so a
            		// failure on the worker is reported like a crash rather than only ending the
            		// task.
            		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            	}
            }
        });
    }

    /**
     * Builds intents for LotteryActivity_ and remembers which kind of fragment, if any, started
     * it, so a result returns to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LotteryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LotteryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LotteryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Delivery order is support fragment, then platform fragment, then Activity context,
            // then any other context. The support-fragment path passes no options. The last path
            // has no request code, so no result can come back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
