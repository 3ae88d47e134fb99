/*
 * Runs NetworkActivity with its annotations put into effect. It restores and saves the
 * haveNetworkMembers flag and looks up the annotated views once a content view is set. It then
 * attaches the info button click and calls initiateViews. It also supplies the intent builders
 * behind NetworkActivity.newIntent, which can start the activity from a context or from either
 * kind of fragment.
 */
package com.dralavik.drd.ui.mynetwork;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dralavik.drd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkActivity_ extends NetworkActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The local notifier is made current only around init_ and super.onCreate, and the
        // previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restoring state before super.onCreate means haveNetworkMembers already holds its saved
        // value by the time the views are set up.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so initiateViews runs after
        // super.onCreate has finished.
        setContentView(R.layout.activity_network);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so any new layout looks up the
        // views again and reruns initiateViews.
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

    public static NetworkActivity_.IntentBuilder_ intent(Context context) {
        return new NetworkActivity_.IntentBuilder_(context);
    }

    public static NetworkActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NetworkActivity_.IntentBuilder_(fragment);
    }

    public static NetworkActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new NetworkActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        sectionsViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.f_network_pager_sections));
        sectionsTabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.f_network_tab_sections));
        infoFab = ((View) hasViews.internalFindViewById(R.id.a_network_fab_info));
        View view_infoFab = infoFab;
        // The click listener is attached only when the layout actually contains the info button.
        if (view_infoFab != null) {
            view_infoFab.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    NetworkActivity_.this.onInfoButtonClicked();

                }
            }
            );
        }
        initiateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("haveNetworkMembers", haveNetworkMembers);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first launch has no saved bundle, so the flag keeps its default of false.
        if (savedInstanceState == null) {
            return ;
        }
        haveNetworkMembers = savedInstanceState.getBoolean("haveNetworkMembers");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NetworkActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, NetworkActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NetworkActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NetworkActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Tries a support fragment first, then a platform fragment, then an Activity context. A
         * plain Context cannot receive a result, so in that case the activity is only started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
