/*
 * Event that hands one BusLinesTripInteractor.BusLineWrapper to subscribers; the wrapper is kept
 * by reference and getBusLineWrapper returns that same object.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.controller.interactor.BusLinesTripInteractor;

public class BusLineUpdateEvent extends BaseEvent {

    BusLinesTripInteractor.BusLineWrapper busLineWrapper;

    public BusLinesTripInteractor.BusLineWrapper getBusLineWrapper() {
        return busLineWrapper;
    }

    public BusLineUpdateEvent( BusLinesTripInteractor.BusLineWrapper busLineWrapper ){
        this.busLineWrapper = busLineWrapper;
    }

}
