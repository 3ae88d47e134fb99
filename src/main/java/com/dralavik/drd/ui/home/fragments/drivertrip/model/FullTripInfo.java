/*
 * Lombok-generated data holder tying a trip to its pedestrian destination and an activeAfter
 * count, with getters, setters, equals, hashCode and both constructors.
 */
package com.dralavik.drd.ui.home.fragments.drivertrip.model;

import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Trip;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FullTripInfo {
    Trip trip;
    int activeAfter;
    PedestrianDestination pedDestination;
}
