/*
 * Generated subclass of RegisterCardFragment that adds thread dispatch and view lookup. It pushes
 * loadCountries onto a background executor and postNationalities onto the main thread. Between
 * onCreateView and onDestroyView it caches the inflated root so that internalFindViewById can
 * search it. A static builder creates instances with their arguments.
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

public final class RegisterCardFragment_ extends RegisterCardFragment
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while init_ and the parent onCreate run, then
        // the previous notifier is restored so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is cached.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only after the parent teardown, so lookups made during that teardown still find
        // views.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners on the notifier learn that the views exist only after the parent onViewCreated
        // has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterCardFragment_.FragmentBuilder_ builder() {
        return new RegisterCardFragment_.FragmentBuilder_();
    }

    @Override
    void postNationalities(final MoneyNationality[] nationalities) {
        // Posts with an empty id and zero delay, so the parent method updates both forms on the
        // main thread as soon as it can.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RegisterCardFragment_.super.postNationalities(nationalities);
            }
        }, 0L);
    }

    @Override
    void loadCountries() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // Any throwable from the parent load, such as an asset or parse error, goes to the
                // default uncaught-exception handler instead of being lost inside the executor.
                try {
                    RegisterCardFragment_.super.loadCountries();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_ extends FragmentBuilder<RegisterCardFragment_.FragmentBuilder_, RegisterCardFragment> {

        @Override
        public RegisterCardFragment build() {
            // Always builds the generated subclass, so the background and UI-thread overrides apply.
            RegisterCardFragment_ fragment_ = new RegisterCardFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
