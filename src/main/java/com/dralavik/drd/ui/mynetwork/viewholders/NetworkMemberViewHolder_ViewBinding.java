/*
 * Fills the five view fields of a `NetworkMemberViewHolder` by id, and nulls them on `unbind`.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class NetworkMemberViewHolder_ViewBinding implements Unbinder {
  private NetworkMemberViewHolder target;

  @UiThread
  public NetworkMemberViewHolder_ViewBinding(NetworkMemberViewHolder target, View source) {
    this.target = target;

    target.picImageView = Utils.findRequiredViewAsType(source, R.id.i_network_member_image_pic, "field 'picImageView'", ImageView.class);
    // This uses the untyped lookup because the field is a plain `View`. Any layout type with this
    // id is accepted, but the call still throws if the id is missing.
    target.firstLineLayoutContainer = Utils.findRequiredView(source, R.id.i_network_member_layout_first_line_container, "field 'firstLineLayoutContainer'");
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.i_network_member_text_name, "field 'nameTextView'", TextView.class);
    target.ratingTextView = Utils.findRequiredViewAsType(source, R.id.i_network_member_text_rating, "field 'ratingTextView'", TextView.class);
    target.secondLineTextView = Utils.findRequiredViewAsType(source, R.id.i_network_member_text_second_line, "field 'secondLineTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies `target` to a local variable and clears the field first. A second call therefore
    // throws, and cannot null the fields again.
    NetworkMemberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picImageView = null;
    target.firstLineLayoutContainer = null;
    target.nameTextView = null;
    target.ratingTextView = null;
    target.secondLineTextView = null;
  }
}
