/*
 * Pair of settings read through getters: an integer navigation choice and whether navigation
 * should start automatically, both fixed by the constructor.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip.model;

public class ThirdPartyConf {
    int navigationChoice;
    boolean shouldAutoNavigate;

    public int getNavigationChoice() {
        return navigationChoice;
    }

    public boolean isShouldAutoNavigate() {
        return shouldAutoNavigate;
    }

    public ThirdPartyConf(int navigationChoice, boolean shouldAutoNavigate) {
        this.navigationChoice = navigationChoice;
        this.shouldAutoNavigate = shouldAutoNavigate;
    }
}
