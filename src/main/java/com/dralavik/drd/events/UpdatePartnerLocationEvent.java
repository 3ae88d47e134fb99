/*
 * Immutable event carrying one partner's id and that partner's latest map position.
 */
package com.dralavik.drd.events;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.controller.helper.events.BaseEvent;

import lombok.Value;

@Value
public class UpdatePartnerLocationEvent extends BaseEvent {
    String partnerId;
    LatLng location;

    /**
     * An explicit constructor is declared, so Lombok generates none; the id comes first, then the
     * location.
     */
    public UpdatePartnerLocationEvent(String partnerId, LatLng loc) {
        location = loc;
        this.partnerId = partnerId;
    }

}
