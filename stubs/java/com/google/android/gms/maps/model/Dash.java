// Stand-in for Google Play services maps' Dash pattern item.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        super(0, length);
        this.length = length;
    }
}
