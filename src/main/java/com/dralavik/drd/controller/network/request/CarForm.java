/*
 * Describes a car as a request body: an id, make, model, colour, plate number and a flag marking
 * it as a business car. Gson writes the brand field under the key "make", while every other field
 * uses its own name as its key. Because the constructor is package-private, outside code goes
 * through builder(), sets values by chaining and then calls build().
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

public class CarForm {

    @SerializedName("id")
    String id;

    @SerializedName("make")
    String brand;

    @SerializedName("model")
    String model;

    @SerializedName("color")
    String color;

    @SerializedName("plateNumber")
    String plateNumber;

    /**
     * businessCar is a primitive boolean, so a builder that never calls businessCar(...) sends
     * false rather than leaving the field out.
     */
    @SerializedName("businessCar")
    boolean businessCar;

    CarForm(String id, String brand, String model, String color, String plateNumber, boolean businessCar) {
        this.id = id;
        this.brand = brand;
        this.model = model;
        this.color = color;
        this.plateNumber = plateNumber;
        this.businessCar = businessCar;
    }

    public static CarFormBuilder builder() {
        return new CarFormBuilder();
    }

    public static class CarFormBuilder {
        private String id;
        private String brand;
        private String model;
        private String color;
        private String plateNumber;
        private boolean businessCar;

        CarFormBuilder() {
        }

        public CarFormBuilder id(String id) {
            this.id = id;
            return this;
        }

        public CarFormBuilder brand(String brand) {
            this.brand = brand;
            return this;
        }

        public CarFormBuilder model(String model) {
            this.model = model;
            return this;
        }

        public CarFormBuilder color(String color) {
            this.color = color;
            return this;
        }

        public CarFormBuilder plateNumber(String plateNumber) {
            this.plateNumber = plateNumber;
            return this;
        }

        public CarFormBuilder businessCar(boolean businessCar) {
            this.businessCar = businessCar;
            return this;
        }

        /**
         * Arguments follow the constructor's parameter order. The first five are all Strings, so
         * putting brand anywhere but second would compile without error yet store values in the
         * wrong fields.
         */
        public CarForm build() {
            return new CarForm(id, brand, model, color, plateNumber, businessCar);
        }

        public String toString() {
            return "CarForm.CarFormBuilder(id=" + this.id + ", brand=" + this.brand + ", model=" + this.model + ", color=" + this.color + ", plateNumber=" + this.plateNumber + ", businessCar=" + this.businessCar + ")";
        }
    }
}
