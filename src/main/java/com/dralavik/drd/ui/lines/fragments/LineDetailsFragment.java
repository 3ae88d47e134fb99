/*
 * Shows the details of one bus line passed in as a parcelable argument: its title, a message based
 * on the first award and the user's mode, one row per stop, and one row per weekday marking
 * whether an award applies that day. newInstance packs the line into the arguments and onCreate
 * reads it into busLine. onViewCreated binds the views and builds every row from that field, so
 * busLine must be set before the view is made. The back icon is handed to the host's
 * FragmentContainer, and the show-more button opens a fixed web page in the browser.
 */
package com.dralavik.drd.ui.lines.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.BusLineAward;
import com.dralavik.drd.model.earning.BusWayPoint;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.TextFormatHelper;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

public class LineDetailsFragment extends BaseFragment<LineDetailsFragment.FragmentContainer> {

    /**
     * Bundle key under which newInstance stores the line and onCreate reads it back.
     */
    private static final String KEY_LINE = "KEY_LINE";

    /**
     * Read once in onCreate; every view-building method reads it and none of them changes it.
     */
    BusLine busLine;

    @BindView(R.id.f_line_details_tv_line_title) TextView textViewLineTitle;
    @BindView(R.id.f_line_details_tv_message) TextView textViewLineMessage;
    @BindView(R.id.f_line_details_layout_intervals) LinearLayout layoutIntervals;
    @BindView(R.id.f_line_details_layout_stations) LinearLayout layoutStations;

    /* Factory */
    public static LineDetailsFragment newInstance(BusLine busLine) {
        // The line travels in the arguments bundle rather than a constructor parameter, because
        // Android keeps the arguments when it recreates the fragment.
        LineDetailsFragment fragment = new LineDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LINE, busLine);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was made through newInstance; without arguments getArguments()
        // returns null and this line throws.
        busLine = getArguments().getParcelable(KEY_LINE);

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_line_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to come before initViews, which writes to the bound text views and layouts.
        ButterKnife.bind(this, view);

        initViews();
    }

    private void initViews() {

        String lineTitle = TextFormatHelper.formatLineTitle(getContext(), busLine);

        textViewLineTitle.setText(lineTitle);

        // With no first award, the message view keeps whatever text the layout gives it.
        // Pedestrians get a fixed message, and other modes get the first award's amount and
        // ride-sharing award filled into the template.
        if (ListUtils.firstItem(busLine.getAwards()) != null) {

            // mode 2 is the pedestrian mode
            textViewLineMessage.setText(
                    UserManager.getMode(getContext()) == Profile.MODE_PEDESTRIAN? getString(R.string.line_ped_message) :
                            getString(R.string.line_award_message,
                                    String.valueOf(ListUtils.firstItem(busLine.getAwards()).getAmount()),
                                    String.valueOf(ListUtils.firstItem(busLine.getAwards()).getRideSharingAward())));
        }

        addStationsViews();

        addTimeIntervals();
    }

    /**
     * Adds one row per weekday to layoutIntervals, starting with Monday. A day for which
     * findAvailableReward returns an award gets a checked box and that award's start and end
     * times. A day with no award gets an empty box, and null is passed to formatAwardTime for both
     * times.
     */
    private void addTimeIntervals() {

        int[] weekDays = new int[] { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

        // Every day in weekDays has a key here, so the lookup in the loop always finds a string
        // resource to unbox.
        HashMap<Integer, Integer> daysStringRes = createDaysStringRes();

        for (int day : weekDays) {

            BusLineAward award = busLine.findAvailableReward(day);

            // The parent is passed only for layout params, with attachToRoot false; the row is
            // attached later by addView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_line_award_interval,
                    layoutIntervals, false);

            ImageView imageViewCheck = (ImageView) view.findViewById(R.id.f_line_details_iv_check);
            TextView textViewDay = (TextView) view.findViewById(R.id.f_line_details_tv_interval);

            imageViewCheck.setImageResource(award == null? R.drawable.ic_check_box_blank : R.drawable.ic_check_box_black_24dp);

            textViewDay.setText(getString(R.string.line_interval_from_to,
                    TextFormatHelper.formatAwardTime(getContext(), award == null ? null : award.getStartTime()),
                    TextFormatHelper.formatAwardTime(getContext(), award == null ? null : award.getEndTime()),
                    getString(daysStringRes.get(day))
                    ));

            layoutIntervals.addView(view);

        }
    }

    /**
     * Maps each Calendar day constant to its day-name string, for example Calendar.MONDAY to
     * R.string.monday.
     */
    private HashMap<Integer, Integer> createDaysStringRes() {

        HashMap<Integer, Integer> map = new HashMap<>();

        map.put(Calendar.MONDAY, R.string.monday);
        map.put(Calendar.TUESDAY, R.string.tuesday);
        map.put(Calendar.WEDNESDAY, R.string.wednesday);
        map.put(Calendar.THURSDAY, R.string.thursday);
        map.put(Calendar.FRIDAY, R.string.friday);
        map.put(Calendar.SATURDAY, R.string.saturday);
        map.put(Calendar.SUNDAY, R.string.sunday);

        return map;
    }

    private void addStationsViews() {

        // Each stop row draws connector lines above and below it. The first row hides the upper
        // one, the last row drops the lower one. A single stop is both first and last, so it
        // loses both.
        for(int i = 0; i < busLine.getWayPoints().size(); i++) {

            BusWayPoint point = busLine.getWayPoints().get(i);

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_line_point_details,
                    layoutStations, false);

            TextView textViewPoint = (TextView) view.findViewById(R.id.f_line_details_tv_point);
            TextView textViewDesc = (TextView) view.findViewById(R.id.f_line_details_tv_desc);

            textViewPoint.setText(getString(R.string.station_stop, point.getName()));
            textViewDesc.setText(point.getDesc());

            if (i == 0) {

                view.findViewById(R.id.f_line_details_upper_line).setVisibility(View.INVISIBLE);
            }
            // For three stops, row 0 hides its upper line, row 2 drops its lower line, and row 1
            // keeps both. INVISIBLE still reserves the upper line's space, while GONE removes the
            // lower line from the layout.
            if (i == busLine.getWayPoints().size() - 1) {

                view.findViewById(R.id.f_line_details_lower_line).setVisibility(View.GONE);
            }

            layoutStations.addView(view);
        }

    }

    @OnClick(R.id.f_line_details_iv_back)
    void onBackToolbarClicked() {

        // The host decides what going back means; the fragment itself does nothing else on this
        // click.
        fragmentContainer.onLineDetailsBackPressed();
    }

    @OnClick(R.id.f_line_details_btn_show_more)
    void onShowMoreClicked() {

        // A fixed address; nothing about the shown line is added to it.
        String url = "http://staging.app.example/tripmap/line-details/";

        Utils.openUrlOnBrowser(getContext(), url);
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        // Returned to BaseFragment as the host interface type this fragment expects its
        // fragmentContainer to have.
        return FragmentContainer.class;
    }

    /**
     * Implemented by the hosting activity; its only callback is the toolbar back press.
     */
    public interface FragmentContainer {

        void onLineDetailsBackPressed();
    }
}
