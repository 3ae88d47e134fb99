// Stand-in for Google Play services maps' PatternItem: one element of a stroke pattern, compared by value.
package com.google.android.gms.maps.model;

public class PatternItem {
    private final int type;
    private final Float length;

    PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PatternItem)) return false;
        PatternItem other = (PatternItem) o;
        return type == other.type && (length == null ? other.length == null : length.equals(other.length));
    }

    @Override
    public int hashCode() {
        return 31 * type + (length == null ? 0 : length.hashCode());
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
