/*
 * Tells observers that an action happened, optionally with an attached object that can be read
 * back untyped or as a checked type.
 */
package com.dralavik.drd.ui.helper.viewmodel;

public class VMNotification {
    private final String action;
    private Object tag;

    public VMNotification(String action) {
        this.action = action;
    }

    public VMNotification(String action, Object tag) {
        this.action = action;
        this.tag = tag;
    }

    /**
     * Returns null when the tag is null or is not an instance of clazz. For example, an Integer
     * tag requested as Number is returned, but the same tag requested as String gives null.
     */
    public <T> T getTag(Class<T> clazz) {
        if (tag != null && (tag.getClass().equals(clazz) || clazz.isAssignableFrom(tag.getClass())))
            // noinspection unchecked
            return (T) tag;
        else
            return null;
    }

    public String getAction() {
        return action;
    }

    public Object getTag() {
        return tag;
    }
}
