/*
 * Subclass of CashOutFragment that saves and restores fragmentState under the "fragmentState" key,
 * looks views up in the inflated content view, and builds instances from an argument bundle.
 * Restoration runs inside onCreate before the parent's onCreate. That is why the parent finds
 * fragmentState already set after recreation and skips reading the mode argument.
 */
package com.dralavik.drd.ui.cash_out.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CashOutFragment_ extends CashOutFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while init and the parent's onCreate run, then the
        // previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so every lookup
        // returns null.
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
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after the parent's own state, under the key that restoreSavedInstanceState_
        // reads back.
        outState.putParcelable("fragmentState", fragmentState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        fragmentState = savedInstanceState.getParcelable("fragmentState");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CashOutFragment>
    {


        @Override
        public CashOutFragment build() {
            // The builder's collected args, such as KEY_MODE from newInstance, become the
            // arguments that onCreate reads.
            CashOutFragment_ fragment_ = new CashOutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
