package com.dralavik.drd.controller;

import android.location.Location;
import android.os.AsyncTask;

import com.dralavik.drd.controller.interactor.BusLinesInteractor;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.response.EarningResponse;
import com.dralavik.drd.events.BusLinesReadyEvent;
import com.dralavik.drd.events.LocationUpdateEvent;
import com.dralavik.drd.events.RulesStateChangedEvent;
import com.dralavik.drd.model.earning.BusLine;
import com.dralavik.drd.model.earning.EarningRule;
import com.dralavik.drd.model.earning.GeneralEarningRule;
import com.dralavik.drd.model.earning.Rule;
import com.dralavik.drd.model.earning.SpecificEarningRule;
import com.dralavik.drd.utils.ListUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.List;

/**
 * Earning rules from the backend (earning/rules/getAllRules) and the bus lines of the user's
 * group from Firestore (through BusLinesInteractor). A rule applies where one of its zones
 * (EarningRule: center and radius in meters) holds the user's location; a rule without zones
 * applies everywhere. Specific rules whose mode is "IREBY" are the Ireby reward zones.
 */
public class EarningRulesManager implements BusLinesInteractor.OnAllBusLinesReadyListener {

    private static final String MODE_IREBY = "IREBY";

    private static EarningRulesManager instance;

    private BusLinesInteractor busLinesInteractor;
    private GeneralEarningRule generalRule;
    private List<SpecificEarningRule> specificRules;
    private boolean rulesLoading;
    private Location lastLocation;
    private RulesStateChangedEvent lastRulesState;
    /**
     * Activities and fragments register and unregister in pairs; events are listened to while
     * at least one of them is registered.
     */
    private int registrations;

    public static synchronized EarningRulesManager getInstance() {
        if (instance == null) {
            instance = new EarningRulesManager();
        }
        return instance;
    }

    public synchronized void registerForEvents() {
        registrations++;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        requestRulesIfNeeded();
    }

    public synchronized void unregisterEvents() {
        registrations = Math.max(0, registrations - 1);
        if (registrations == 0 && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * (Re)subscribes to the lines of the signed-in user's group and country; the interactor skips
     * the work when they did not change. BusLinesReadyEvent (sticky) tells when they are ready.
     */
    public void requestBusLines() {
        if (busLinesInteractor == null) {
            busLinesInteractor = new BusLinesInteractor();
            busLinesInteractor.setOnAllBusLinesReadyListener(this);
        } else {
            busLinesInteractor.initBusLine();
        }
    }

    @Override
    public void onAllBusLinesReady(List<BusLine> busLineList) {
        new BusLinesReadyEvent(busLineList).fireSticky();
    }

    public List<BusLine> getBusLineList() {
        return busLinesInteractor == null ? Collections.<BusLine>emptyList() : busLinesInteractor.getBusLineList();
    }

    /**
     * Forgets the rules and the bus lines subscription, e.g. before another user signs in.
     */
    public synchronized void clearRules() {
        generalRule = null;
        specificRules = null;
        lastRulesState = null;
        if (busLinesInteractor != null) {
            busLinesInteractor.clearData();
        }
    }

    private synchronized void requestRulesIfNeeded() {
        if (specificRules != null || rulesLoading || !UserManager.isAuthenticated()) return;
        rulesLoading = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                onRulesLoaded(ApiManager.getInstance().fetchEarningRulesList());
            } catch (Throwable e) {
                TrackersManager.trackHandledException(e);
            } finally {
                rulesLoading = false;
            }
        });
    }

    /**
     * The general rule is the one of the user's country, else the first one.
     */
    private void onRulesLoaded(EarningResponse response) {
        GeneralEarningRule general = null;
        if (response != null && !ListUtils.isEmpty(response.getGeneralRules())) {
            general = response.getGeneralRules().get(0);
            for (GeneralEarningRule rule : response.getGeneralRules()) {
                if (rule.getCountry() != null && rule.getCountry().equalsIgnoreCase(UserManager.getCountry())) {
                    general = rule;
                }
            }
        }
        synchronized (this) {
            generalRule = general;
            specificRules = response == null || response.getSpecificRules() == null
                    ? Collections.<SpecificEarningRule>emptyList() : response.getSpecificRules();
        }
        notifyRulesStateIfChanged();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLocationUpdate(LocationUpdateEvent event) {
        lastLocation = event.getLocation();
        notifyRulesStateIfChanged();
    }

    private synchronized void notifyRulesStateIfChanged() {
        boolean hasGeneral = generalRule != null && appliesAt(generalRule, lastLocation);
        boolean hasSpecific = getCurrentAppliedSpecificRule() != null;
        if (lastRulesState == null || lastRulesState.isHasGeneralRuleApplied() != hasGeneral
                || lastRulesState.isHasSpecificRuleApplied() != hasSpecific) {
            lastRulesState = new RulesStateChangedEvent(hasSpecific, hasGeneral);
            lastRulesState.fire();
        }
    }

    public GeneralEarningRule getGeneralRule() {
        return generalRule;
    }

    /**
     * The first active specific rule (other than Ireby) that applies at the last known location.
     */
    public SpecificEarningRule getCurrentAppliedSpecificRule() {
        return findSpecificRule(lastLocation, false);
    }

    public boolean isApplyingIrebyRule(Location location) {
        return location != null && findSpecificRule(location, true) != null;
    }

    private synchronized SpecificEarningRule findSpecificRule(Location location, boolean ireby) {
        if (specificRules == null) return null;
        for (SpecificEarningRule rule : specificRules) {
            if (!Boolean.FALSE.equals(rule.getActive()) && ireby == MODE_IREBY.equalsIgnoreCase(rule.getMode())
                    && appliesAt(rule, location)) {
                return rule;
            }
        }
        return null;
    }

    private static boolean appliesAt(Rule rule, Location location) {
        if (ListUtils.isEmpty(rule.getEarningRules())) return true;
        if (location == null) return false;
        float[] distance = new float[1];
        for (EarningRule zone : rule.getEarningRules()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    zone.getLatitude(), zone.getLongitude(), distance);
            if (distance[0] <= zone.getRadius()) return true;
        }
        return false;
    }
}
