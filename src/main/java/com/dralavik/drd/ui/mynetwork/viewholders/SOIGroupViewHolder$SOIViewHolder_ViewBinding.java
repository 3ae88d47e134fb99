/*
 * Attaches the three text views of an SOIViewHolder row by looking each id up under the row's root
 * view, and detaches them again in unbind. ButterKnife.bind in the SOIViewHolder constructor
 * relies on it.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class SOIGroupViewHolder$SOIViewHolder_ViewBinding implements Unbinder {
    private SOIGroupViewHolder.SOIViewHolder target;

    @UiThread
    public SOIGroupViewHolder$SOIViewHolder_ViewBinding(SOIGroupViewHolder.SOIViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an error naming the field when the id is missing or the
        // view is not a TextView. Both row layouts that SOIViewHolder can inflate must therefore
        // contain all three ids.
        target.fromTextView = Utils.findRequiredViewAsType(source, R.id.i_soi_text_from, "field 'fromTextView'", TextView.class);
        target.toTextView = Utils.findRequiredViewAsType(source, R.id.i_soi_text_to, "field 'toTextView'", TextView.class);
        target.colorTextView = Utils.findRequiredViewAsType(source, R.id.i_soi_text_code_color, "field 'colorTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SOIGroupViewHolder.SOIViewHolder target = this.target;
        // Because target is cleared on the first call, a second unbind throws instead of quietly
        // nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fromTextView = null;
        target.toTextView = null;
        target.colorTextView = null;
    }
}
