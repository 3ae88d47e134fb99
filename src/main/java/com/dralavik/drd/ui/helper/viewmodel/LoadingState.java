/*
 * Tracks loads still in progress as mode and tag pairs. Callers add an entry under a tag, later
 * remove it by passing that same tag, and read back which modes are still pending.
 */
package com.dralavik.drd.ui.helper.viewmodel;

import androidx.annotation.NonNull;

import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LoadingState {

    ArrayList<LoadingObject> loadingObjects = new ArrayList<>();

    /**
     * Entries sharing a mode collapse into one element, null entries are skipped, and an empty
     * list yields an empty set.
     */
    public Set<Integer> getLoadingModes() {
        Set<Integer> loadingModes = new HashSet<>();

        for (LoadingObject loadingObject : loadingObjects)
            if (loadingObject != null)
                loadingModes.add(loadingObject.loadingMode);

        return loadingModes;
    }


    public void addLoadingObject(int loadingMode, @NonNull Object tag) {
        loadingObjects.add(new LoadingObject(loadingMode, tag));
    }

    /**
     * Only the tag is passed here, not a LoadingObject, so removal depends on the nested class's
     * equals accepting a bare tag.
     */
    public void removeLoadingObject(Object tag) {
        ListUtils.removeItem(loadingObjects, tag);
    }

    private static class LoadingObject {
        private int loadingMode;
        Object tag;

        public LoadingObject(int loadingMode, Object tag) {
            this.loadingMode = loadingMode;
            this.tag = tag;
        }

        // A loading object also matches its own tag, so it can be removed by tag
        @Override
        public boolean equals(Object o) {
            // super.equals keeps the usual identity match, and the Utils.equals call on the tag
            // adds the match against a plain tag object.
            return super.equals(o) || Utils.equals(tag, o, false);
        }
    }
}
