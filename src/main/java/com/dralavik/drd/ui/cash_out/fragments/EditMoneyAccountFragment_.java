/*
 * Extends EditMoneyAccountFragment so that its methods run on the right threads and its views can
 * be found. loadCountries is sent to a background executor and postNationalities to the UI thread,
 * and both then call the parent implementation. The subclass also tracks the inflated content view
 * for id lookups and offers a builder that attaches arguments to a new instance.
 */
package com.dralavik.drd.ui.cash_out.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralavik.drd.model.money_api.MoneyNationality;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditMoneyAccountFragment_
    extends EditMoneyAccountFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ and the parent onCreate run,
        // and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView, because no content
        // view is held then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The content view is dropped after the parent cleanup, so the parent's onDestroyView can
        // still reach the views.
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only after the parent onViewCreated has finished binding and
        // starting work.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditMoneyAccountFragment_.FragmentBuilder_ builder() {
        return new EditMoneyAccountFragment_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    void postNationalities(final MoneyNationality[] nationalities) {
        // A delay of zero posts the parent call to the main thread, so the view holders are only
        // touched from the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EditMoneyAccountFragment_.super.postNationalities(nationalities);
            }
        }, 0L);
    }

    @Override
    void loadCountries() {
        // Runs the parent loadCountries on a background executor; any Throwable goes to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    EditMoneyAccountFragment_.super.loadCountries();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EditMoneyAccountFragment_.FragmentBuilder_, EditMoneyAccountFragment>
    {


        @Override
        public EditMoneyAccountFragment build() {
            // Attaches the builder's accumulated args bundle to the new instance.
            EditMoneyAccountFragment_ fragment_ = new EditMoneyAccountFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
