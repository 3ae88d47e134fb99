/*
 * Keeps the user's recent addresses, newest first, as an in-memory list backed by a DataFileStore
 * file that is read lazily on first access. Adding an address moves it to the front, saves the
 * whole list and also sends it to ApiManager. Failures while adding go to TrackersManager instead
 * of propagating.
 */
package com.dralavik.drd.controller;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.google.gson.reflect.TypeToken;
import com.dralavik.drd.controller.helper.DataFileStore;
import com.dralavik.drd.controller.helper.SingletonManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;

import java.util.ArrayList;
import java.util.List;

public class RecentManager extends SingletonManager {

    /**
     * Only constructs the object; callers then reach it through getInstance.
     */
    public static void initialize(Context context) {
        new RecentManager();
    }

    private List<Address> recentAddressList;
    private DataFileStore<List<Address>> recentAddressStore = new DataFileStore<>("AAAAAAAAAAAAAAAAAAAC", new TypeToken<List<Address>>() {
    }.getType());

    private RecentManager() {
        super(false);
    }

    /**
     * Does file I/O and a network call, hence the worker thread.
     */
    @WorkerThread
    public void addRecentAddress(Context context, Address destinationAddress) {
        try {
            // Goes through the getter so the list is loaded first. remove uses Address.equals and
            // drops only the first match, so [A, B, C] plus B becomes [B, A, C].
            getRecentAddressList(context).remove(destinationAddress);
            recentAddressList.add(0, destinationAddress);
            recentAddressStore.saveDataWrapped(context, recentAddressList);
            ApiManager.getInstance().addRecentAddress(destinationAddress);
        } catch (Throwable throwable) {
            TrackersManager.trackHandledException(throwable);
        }
    }

    /**
     * Returns the live cached list, so a caller's changes affect the cache. Nothing stored gives
     * an empty list rather than null.
     */
    public List<Address> getRecentAddressList(Context context) {
        if (recentAddressList == null)
            recentAddressList = recentAddressStore.loadDataWrapped(context);

        if (recentAddressList == null)
            recentAddressList = new ArrayList<>();

        return recentAddressList;
    }

    public void setRecentAddressList(Context context, List<Address> recentAddressList) {
        this.recentAddressList = recentAddressList;
        recentAddressStore.saveDataWrapped(context, recentAddressList);
    }

    /**
     * The next getRecentAddressList call reloads from the deleted store and so starts from an
     * empty list.
     */
    public void clear(Context context) {
        recentAddressList = null;
        recentAddressStore.delete(context);
    }

    public static RecentManager getInstance() {
        return RecentManager.getInstance(RecentManager.class);
    }

}
