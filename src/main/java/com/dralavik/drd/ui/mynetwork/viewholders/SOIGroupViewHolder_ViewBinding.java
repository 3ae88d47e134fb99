/*
 * Attaches the title, empty-message and list views of an SOIGroupViewHolder by looking each id up
 * under its item view, and detaches them in unbind. ButterKnife.bind in the SOIGroupViewHolder
 * constructor relies on it.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class SOIGroupViewHolder_ViewBinding implements Unbinder {
    private SOIGroupViewHolder target;

    @UiThread
    public SOIGroupViewHolder_ViewBinding(SOIGroupViewHolder target, View source) {
        this.target = target;

        // Each lookup throws when the id is absent from the item view or the view has another
        // type. That is why the constructor can use these fields right after binding.
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.fragment_soi_edit_text_title, "field 'titleTextView'", TextView.class);
        target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.fragment_soi_edit_text_empty, "field 'emptyTextView'", TextView.class);
        target.itemsRecycleView = Utils.findRequiredViewAsType(source, R.id.fragment_soi_edit_recycler_items, "field 'itemsRecycleView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SOIGroupViewHolder target = this.target;
        // Clearing target on the first call makes a second unbind fail instead of silently nulling
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
        target.emptyTextView = null;
        target.itemsRecycleView = null;
    }
}
