/*
 * Connects an EstimatedTimeDialog's three TextView fields to the views with matching ids under a
 * source view, and clears them again on unbind. Each binding can be unbound only once.
 */
package com.dralavik.drd.ui.home.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class EstimatedTimeDialog_ViewBinding implements Unbinder {
    private EstimatedTimeDialog target;

    @UiThread
    public EstimatedTimeDialog_ViewBinding(EstimatedTimeDialog target) {
        // Without an explicit source, the dialog window's decor view is the root searched for the
        // ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EstimatedTimeDialog_ViewBinding(EstimatedTimeDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing under source or the view is not a
        // TextView, so the layout and the fields must agree.
        target.textViewArrivingTime = Utils.findRequiredViewAsType(source, R.id.textViewArrivingTime, "field 'textViewArrivingTime'", TextView.class);
        target.textViewTripDuration = Utils.findRequiredViewAsType(source, R.id.textViewTripDuration, "field 'textViewTripDuration'", TextView.class);
        target.textViewDurationUnit = Utils.findRequiredViewAsType(source, R.id.textViewDurationUnit, "field 'textViewDurationUnit'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EstimatedTimeDialog target = this.target;
        // A second unbind fails here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewArrivingTime = null;
        target.textViewTripDuration = null;
        target.textViewDurationUnit = null;
    }
}
