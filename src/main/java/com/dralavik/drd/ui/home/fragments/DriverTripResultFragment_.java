/*
 * Fills in DriverTripResultFragment's annotated members at run time. onCreate reads the argument
 * bundle into the trip fields. onCreateView inflates the result layout when the parent supplies no
 * view, and onViewCreated triggers onViewChanged, which looks up each view, stores it in the
 * inherited fields and attaches click listeners that call the parent's handlers. onDestroyView
 * drops the view references again. FragmentBuilder_ creates instances with a typed argument
 * bundle.
 */
package com.dralavik.drd.ui.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Trip;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DriverTripResultFragment_ extends DriverTripResultFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys matching the parent's KEY_ constants; the builder and the injection below use
     * the same literals.
     */
    public static final String GAINED_MONEY_ARG = "KEY_MONEY";
    public static final String HOPZ_COUNT_ARG = "KEY_HOPZ_COUNT";
    public static final String LOTTERY_COUNT_ARG = "KEY_LOTTERY_COUNT";
    public static final String TRIP_ARG = "KEY_TRIP";
    public static final String TRIP_DISTANCE_METERS_ARG = "KEY_DISTANCE";
    public static final String TRIP_DURATION_ARG = "KEY_DURATION";
    /**
     * Notifier owned by this instance; onViewCreated uses it to call onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; null before inflation and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is the current one only while init_ runs, so registering a listener
        // attaches this fragment to its own notifier. The previous notifier is restored afterwards
        // so that other objects being set up are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the fields already hold their values
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet or it has been destroyed, which onViewChanged
        // tolerates by checking each lookup.
        return((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply a view; only when it returns null is the layout inflated here, not
        // attached to container, since the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_driver_trip_result, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are cleared only after the parent's teardown has run, and this stops the
        // fragment holding a destroyed view hierarchy.
        this.contentView_ = null;
        submitButton = null;
        lotteryCountTextView = null;
        hopzCountTextView = null;
        moneyTextView = null;
        distanceTextView = null;
        durationTextView = null;
        timeLayout = null;
        moneyImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists and before onActivityCreated, so the fields are bound by the
        // time the parent's initiateViews uses them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null, and casting null succeeds; listeners are only attached to
        // views that were found.
        submitButton = ((TextView) hasViews.internalFindViewById(R.id.f_driver_trip_result_button_submit));
        lotteryCountTextView = ((TextView) hasViews.internalFindViewById(R.id.f_driver_trip_result_text_lottery_count));
        hopzCountTextView = ((TextView) hasViews.internalFindViewById(R.id.f_driver_trip_result_text_hopz_count));
        moneyTextView = ((TextView) hasViews.internalFindViewById(R.id.f_driver_trip_result_text_money_count));
        distanceTextView = ((TextView) hasViews.internalFindViewById(R.id.i_driver_trip_text_distance));
        durationTextView = ((TextView) hasViews.internalFindViewById(R.id.i_driver_trip_text_duration));
        timeLayout = hasViews.internalFindViewById(R.id.f_driver_trip_layout_timer);
        moneyImageView = ((ImageView) hasViews.internalFindViewById(R.id.f_driver_trip_result_image_money_count));
        // The share icons need no field; they are kept in locals only to receive listeners.
        View view_image_fb_share = hasViews.internalFindViewById(R.id.f_driver_trip_result_image_fb_share);
        View view_image_twitter_share = hasViews.internalFindViewById(R.id.f_driver_trip_result_image_twitter_share);
        View view_image_email_share = hasViews.internalFindViewById(R.id.f_driver_trip_result_image_email_share);
        // A missing submit view leaves the button without a click handler instead of failing.
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onEvaluateButtonClicked();
                }

            });
        }
        if (view_image_fb_share!= null) {
            view_image_fb_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onShareWithFbClicked();
                }

            });
        }
        if (view_image_twitter_share!= null) {
            view_image_twitter_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onShareWithTwitterClicked();
                }

            });
        }
        if (view_image_email_share!= null) {
            view_image_email_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onShareWithEmailClicked();
                }

            });
        }
        // The money text is filled in by the parent and also opens the cash-out screen when
        // clicked.
        if (moneyTextView!= null) {
            moneyTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onMoneyClicked();
                }

            });
        }
    }

    /**
     * Used by newInstance, which fills the bundle with the parent's keys before calling build.
     */
    public static DriverTripResultFragment_.FragmentBuilder_ builder() {
        return new DriverTripResultFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        // A missing bundle or missing keys leave the field defaults: a null trip, zero counts and
        // zero amounts.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("KEY_TRIP")) {
                trip = args.getParcelable("KEY_TRIP");
            }
            if (args.containsKey("KEY_LOTTERY_COUNT")) {
                lotteryCount = args.getInt("KEY_LOTTERY_COUNT");
            }
            if (args.containsKey("KEY_HOPZ_COUNT")) {
                hopzCount = args.getInt("KEY_HOPZ_COUNT");
            }
            if (args.containsKey("KEY_DURATION")) {
                tripDuration = args.getLong("KEY_DURATION");
            }
            if (args.containsKey("KEY_DISTANCE")) {
                tripDistanceMeters = args.getDouble("KEY_DISTANCE");
            }
            if (args.containsKey("KEY_MONEY")) {
                gainedMoney = args.getDouble("KEY_MONEY");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DriverTripResultFragment_.FragmentBuilder_, DriverTripResultFragment>
    {


        @Override
        public DriverTripResultFragment build() {
            // Each build returns a new instance carrying the builder's bundle as its arguments;
            // the declared return type is the parent class.
            DriverTripResultFragment_ fragment_ = new DriverTripResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Typed setters write the same keys and types that injectFragmentArguments_ reads back.
         */
        public DriverTripResultFragment_.FragmentBuilder_ trip(Trip trip) {
            args.putParcelable("KEY_TRIP", trip);
            return this;
        }

        public DriverTripResultFragment_.FragmentBuilder_ lotteryCount(int lotteryCount) {
            args.putInt("KEY_LOTTERY_COUNT", lotteryCount);
            return this;
        }

        public DriverTripResultFragment_.FragmentBuilder_ hopzCount(int hopzCount) {
            args.putInt("KEY_HOPZ_COUNT", hopzCount);
            return this;
        }

        public DriverTripResultFragment_.FragmentBuilder_ tripDuration(long tripDuration) {
            args.putLong("KEY_DURATION", tripDuration);
            return this;
        }

        public DriverTripResultFragment_.FragmentBuilder_ tripDistanceMeters(double tripDistanceMeters) {
            args.putDouble("KEY_DISTANCE", tripDistanceMeters);
            return this;
        }

        public DriverTripResultFragment_.FragmentBuilder_ gainedMoney(double gainedMoney) {
            args.putDouble("KEY_MONEY", gainedMoney);
            return this;
        }

    }

}
