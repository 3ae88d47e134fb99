/*
 * Event carrying a list of bus lines by reference, so changes the sender makes to the list after
 * posting are seen by receivers.
 */
package com.dralavik.drd.events;

import com.dralavik.drd.controller.helper.events.BaseEvent;
import com.dralavik.drd.model.earning.BusLine;

import java.util.List;

public class BusLinesReadyEvent extends BaseEvent {

    List<BusLine> busLineList;

    public List<BusLine> getBusLineList() {
        return busLineList;
    }

    public BusLinesReadyEvent(List<BusLine> busLineList){
        this.busLineList = busLineList;
    }

}
