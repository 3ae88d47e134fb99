/*
 * Converts a reverse-geocoding result list into Address models. toModel sorts the results so those
 * with the most address components come first. Each AddressResult then builds an Address from its
 * formatted address and from the components typed as locality and postal code.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeLatLngResponse implements ResponseModel<List<Address>> {
    public static final String COMPONENT_COUNTRY = "country";
    public static final String COMPONENT_CITY = "locality";
    public static final String COMPONENT_ZIP_CODE = "postal_code";

    @SerializedName("results")
    List<AddressResult> results;


    @Override
    public List<Address> toModel() {
        // Most detailed results (more address components) first
        Collections.sort(results, (o1, o2) -> Integer.compare(o2.addressComponents.length, o1.addressComponents.length));
        // The sort above reorders the results field itself, and it throws if results or any
        // addressComponents array is null. For example, results with 7, 4 and 9 components come
        // out as 9, 7, 4.
        ArrayList<Address> addresses = new ArrayList<>(results.size());
        for (AddressResult result : results) {
            addresses.add(result.toModel());
        }
        return addresses;
    }

    public static class AddressResult implements ResponseModel<Address> {
        @SerializedName("address_components")
        AddressComponent[] addressComponents;

        @SerializedName("formatted_address")
        String formattedAddress;

        public Address toModel() {
            Address address = new Address();
            address.setAddress(formattedAddress);

            // A later component overwrites an earlier one of the same type, and a component
            // carrying both types sets city and zip code alike. When no component matches a type,
            // that field is left unset.
            for (AddressComponent addressComponent : addressComponents) {
                if (ListUtils.contains(addressComponent.types, GeocodeLatLngResponse
                        .COMPONENT_CITY)) {
                    address.setCity(addressComponent.longName);
                }

                if (ListUtils.contains(addressComponent.types, GeocodeLatLngResponse
                        .COMPONENT_ZIP_CODE)) {
                    address.setZipCode(addressComponent.longName);
                }
            }

            return address;
        }
    }

    public static class AddressComponent {
        @SerializedName("long_name")
        String longName;

        @SerializedName("short_name")
        String shortName;

        @SerializedName("types")
        String[] types;
    }
}
