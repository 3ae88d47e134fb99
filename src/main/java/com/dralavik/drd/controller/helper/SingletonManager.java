/*
 * Keeps one registered instance per subclass. Each subclass constructor stores itself under its
 * runtime class, optionally also subscribing to the default EventBus. getInstance throws until
 * that subclass has been constructed, and a second construction replaces the first.
 */
package com.dralavik.drd.controller.helper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class SingletonManager {

    private static final Map<Class<? extends SingletonManager>, SingletonManager> MAP_SINGLETON = new HashMap<>();

    protected SingletonManager(boolean registerEventBus) {
        MAP_SINGLETON.put(getClass(), this);
        if (registerEventBus) EventBus.getDefault().register(this);
    }

    public static <T extends SingletonManager> T getInstance(Class<T> clazz) {
        if (!MAP_SINGLETON.containsKey(clazz))
            throw new RuntimeException("Singleton class " + clazz.getSimpleName() + " not initialized");
        // The lookup uses the exact class, so asking with a superclass of the registered type
        // throws.
        return (T) MAP_SINGLETON.get(clazz);
    }

    public static void onDestroyApp() {

    }

    private void onAppDestroyed() {

    }
}
