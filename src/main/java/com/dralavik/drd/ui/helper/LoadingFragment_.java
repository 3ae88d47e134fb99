/*
 * Concrete AndroidAnnotations subclass of `LoadingFragment`, and the one `newInstance` returns. It
 * inflates `fragment_loading` when the parent supplies no view, and keeps the root view for id
 * lookups. Once the view exists it fires the view-changed notifier. `onCreate` swaps this
 * fragment's notifier in around `init_` and the parent's `onCreate`, so that any view listeners
 * registered then attach here.
 */
package com.dralavik.drd.ui.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingFragment_
        extends LoadingFragment
        implements HasViews {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // `replaceNotifier` returns the previously installed notifier, and the later call restores
        // it so that other components are not left pointing at this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before `onCreateView` and after `onDestroyView`, when no root view is held.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes precedence; the `fragment_loading` layout is inflated only when
        // the parent returns null, attached to no root.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_loading, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reference is dropped so that id lookups cannot reach a view that has been destroyed.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's callback so that listeners see the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, LoadingFragment> {

        @Override
        public LoadingFragment build() {
            LoadingFragment_ fragment_ = new LoadingFragment_();
            // `args` holds any values set through the builder's `arg(...)` calls before `build()`.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
