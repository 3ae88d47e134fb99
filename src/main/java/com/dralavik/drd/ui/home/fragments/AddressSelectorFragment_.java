/*
 * AndroidAnnotations subclass of AddressSelectorFragment that supplies its view lookup and
 * threading. When onViewCreated fires the notifier, it finds the two @ViewById views in the
 * inflated layout, and it clears them after the parent's onDestroyView. The @Background methods
 * rerun the parent's body on BackgroundExecutor tasks. The @UiThread methods post the parent's
 * body to the main thread through UiThreadExecutor.
 */
package com.dralavik.drd.ui.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.Place;
import com.dralavik.drd.R;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.ui.helper.BaseFragment;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class AddressSelectorFragment_ extends AddressSelectorFragment implements HasViews, OnViewChangedListener {
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and the parent's onCreate, so
        // registerOnViewChangedListener attaches this fragment to its own notifier. The previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, when no view is held.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the layout named in @EFragment when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_driver_address_selector, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first because its onDestroyView still uses recentRecycler and the
        // holders; only then are the view fields cleared.
        super.onDestroyView();
        contentView_ = null;
        recentHeaderLayout = null;
        recentRecycler = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing the notifier calls onViewChanged, which fills recentHeaderLayout and
        // recentRecycler before onActivityCreated needs them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddressSelectorFragment_.FragmentBuilder_ builder() {
        return new AddressSelectorFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recentHeaderLayout = hasViews.internalFindViewById(R.id.f_address_selector_layout_recent_title);
        recentRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.f_address_selector_recycler_recent);
    }

    @Override
    protected void notifyView(final int requestCode, final Place place, final Address granularAddress, final RequestHandler requestHandler) {
        // Posted to the main thread with no delay, whatever thread the place lookup finished on.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddressSelectorFragment_.super.notifyView(requestCode, place, granularAddress, requestHandler);
            }
        }, 0L);
    }

    @Override
    void bindRecentAddressList(final List<Address> addressList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddressSelectorFragment_.super.bindRecentAddressList(addressList);
            }
        }, 0L);
    }

    @Override
    protected void getPlaceDetails(final int requestCode, final Place place, final RequestHandler requestHandler) {
        // A throwable from the lookup is handed to the default uncaught exception handler rather
        // than being lost on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddressSelectorFragment_.super.getPlaceDetails(requestCode, place, requestHandler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadRecentAddress() {
        // The recent-list read runs on the executor; its result reaches bindRecentAddressList,
        // which posts back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AddressSelectorFragment_.super.loadRecentAddress();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder whose build returns this subclass with the collected arguments attached.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<AddressSelectorFragment_.FragmentBuilder_, AddressSelectorFragment> {
        @Override
        public AddressSelectorFragment build() {
            AddressSelectorFragment_ fragment_ = new AddressSelectorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
