/*
 * Converts a car payload into the Car model, reading the brand from the make key and turning the
 * color string into a model value through ParseUtils.parseColor.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Car;

public class CarResponse implements ResponseModel<Car>{
    @SerializedName("make")
    String brand;

    @SerializedName("businessCar")
    boolean businessCar;

    @SerializedName("color")
    String color;

    @SerializedName("id")
    String id;

    @SerializedName("model")
    String model;

    @SerializedName("plateNumber")
    String plateNumber;

    @Override
    public Car toModel() {
        // Arguments follow the Car constructor's order: id, brand, model, plate, color, then the
        // business flag.
        return new Car(id, brand, model, plateNumber, ParseUtils.parseColor(color), businessCar);
    }
}
