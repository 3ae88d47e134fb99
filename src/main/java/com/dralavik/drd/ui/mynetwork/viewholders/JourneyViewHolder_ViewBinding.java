/*
 * Fills the three `TextView` fields of a `JourneyViewHolder` from a row view by id, and clears
 * them again on `unbind`.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class JourneyViewHolder_ViewBinding implements Unbinder {
  private JourneyViewHolder target;

  @UiThread
  public JourneyViewHolder_ViewBinding(JourneyViewHolder target, View source) {
    this.target = target;

    // Each lookup throws `IllegalStateException` if its id is absent or the view is not a
    // `TextView`. The quoted text is only used in that message.
    target.fromTextView = Utils.findRequiredViewAsType(source, R.id.i_network_jounrey_text_from, "field 'fromTextView'", TextView.class);
    target.toTextView = Utils.findRequiredViewAsType(source, R.id.i_network_jounrey_text_to, "field 'toTextView'", TextView.class);
    target.availableTextView = Utils.findRequiredViewAsType(source, R.id.i_network_jounrey_text_available_target, "field 'availableTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Works only once. `target` is cleared before the fields, so a repeated call throws instead of
    // touching the holder again.
    JourneyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fromTextView = null;
    target.toTextView = null;
    target.availableTextView = null;
  }
}
