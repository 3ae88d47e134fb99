/*
 * Holds one store product, with its price, stock, category, email template, share message and
 * discount, and carries it between Android components as a Parcelable; Lombok's @Data adds the
 * accessors. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must change together. Constant strings give product display names and shorter
 * label strings, and PRICE_INVALID marks an absent price.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class StoreItem implements Parcelable {
    public static final String WEEL_FUEL_CHECK_BPE_MAIL="WEEL_FUEL_CHECK_BPE_MAIL";

    /**
     * Marks a missing price; hasFbShareDiscountPrice compares against it.
     */
    public static final int PRICE_INVALID = -1;

    public static final String ITEM_PEDESTRIAN_PASS = "PASS DRALAVIK PIETON 1 AN ILLIMITÉ";
    public static final String ITEM_FUEL = "10€ CHEQUE CARBURANT";
    public static final String ITEM_TICKET = "TICKETS DE LOTERIE";
    public static final String ITEM_DISCOUNT = "30€ DE REMISE";
    public static final String TYPE_UNLIMITED = "UNLIMITED_PASS";
    public static final String LOTTERY = "LOTTERY";
    public static final String ITEM_PARKING = "5 HEURES DE PARKING";
    public static final String ITEM_DRIVING_LESSONS = "1 COURS D'ECO CONDUITE EN E-LEARNING";
    public static final String ITEM_AMAGUIZ = "2 MOIS GRATUITS D'ASSURANCE AUTO";
    public static final String ITEM_WONDER_BOX = "15€ DE REMISE SUR VOTRE WONDERBOX";

    public static final String LOG_PEDESTRIAN_PASS = "DRALAVIK Pass";
    public static final String LOG_FUEL = "BP Check";
    public static final String LOG_TICKET = "Lotery Ticket";
    public static final String LOG_DISCOUNT = "Speedy";
    public static final String LOG_PARKING = "ZenPark";
    public static final String LOG_DRIVING_LESSONS = "BP Lesson";
    public static final String LOG_Amaguiz = "Amaguiz";
    public static final String LOG_WONDER_BOX = "Wonderbox";

    private String id;
    private String name;
    private int price;
    private String details;
    private String image;
    private boolean canPurchaseMultible;
    private int stockCount;
    private String productCategory;
    private String eMailTemplateName;
    private String productType;
    private String mixpanelTag;
    private String message;
    private String fbShareMessage;
    private int fbShareDiscountPrice;
    private int itemType;


    public StoreItem() {
    }

    /**
     * Reads back what writeToParcel wrote, field by field in the same order; adding, removing or
     * reordering a field on one side only would make every later read take the wrong bytes.
     */
    protected StoreItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        price = in.readInt();
        details = in.readString();
        image = in.readString();
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads as true.
        canPurchaseMultible = in.readByte() != 0;
        stockCount = in.readInt();
        productCategory = in.readString();
        eMailTemplateName = in.readString();
        productType = in.readString();
        mixpanelTag = in.readString();
        message = in.readString();
        fbShareMessage = in.readString();
        fbShareDiscountPrice = in.readInt();
        itemType = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild items from a
     * Parcel, both single objects and arrays.
     */
    public static final Creator<StoreItem> CREATOR = new Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };

    /**
     * Returns the same field as the Lombok-generated getDetails.
     */
    public String getItemDetails(){
        return  this.details;
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(price);
        dest.writeString(details);
        dest.writeString(image);
        dest.writeByte((byte) (canPurchaseMultible ? 1 : 0));
        dest.writeInt(stockCount);
        dest.writeString(productCategory);
        dest.writeString(eMailTemplateName);
        dest.writeString(productType);
        dest.writeString(mixpanelTag);
        dest.writeString(message);
        dest.writeString(fbShareMessage);
        dest.writeInt(fbShareDiscountPrice);
        dest.writeInt(itemType);
    }

    /**
     * True for any value except -1, so an item built with the no-argument constructor, whose field
     * stays 0, counts as having a share discount of 0.
     */
    public boolean hasFbShareDiscountPrice() {
        return fbShareDiscountPrice != StoreItem.PRICE_INVALID;
    }
}
