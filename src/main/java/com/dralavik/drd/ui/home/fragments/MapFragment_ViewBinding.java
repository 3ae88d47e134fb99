/*
 * Looks up the map view under the given source view and stores it in MapFragment's mapView field;
 * unbind clears that field again.
 */
package com.dralavik.drd.ui.home.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;
import com.google.android.gms.maps.MapView;

/**
 * Binds the map view of MapFragment. unbind() releases it.
 */
public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  @UiThread
  public MapFragment_ViewBinding(MapFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a MapView.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.i_home_content_view_map, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind fails at the check above.
    this.target = null;

    target.mapView = null;
  }
}
