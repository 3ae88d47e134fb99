/*
 * RecyclerView row that shows one recent address and reports a tap on the row to a
 * HolderContainer. The constructor inflates the row layout without attaching it to the parent, as
 * RecyclerView requires, and then binds the views. onBindView stores the Address that the click
 * later sends. onUnbindView releases the ButterKnife bindings.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Address;

public class RecentAddressViewHolder extends RecyclerView.ViewHolder {
  private final HolderContainer holderContainer;
  private final Unbinder unbinder;

  private Address address;

  @BindView(R.id.i_home_recent_address_text_address) TextView addressTextView;

  public RecentAddressViewHolder(ViewGroup parent, HolderContainer holderContainer) {
    super(
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_home_recent_address, parent, false));
    this.holderContainer = holderContainer;

    // itemView exists only after super() has inflated the row, so binding has to come after the
    // super call.
    unbinder = ButterKnife.bind(this, itemView);
  }

  public void onBindView(Address address) {
    this.address = address;

    addressTextView.setText(address.getAddress());
  }

  public void onUnbindView() {
    unbinder.unbind();
  }

  @OnClick(R.id.i_home_recent_address_layout_container) void onRecentAddressClicked() {
    holderContainer.onRecentAddressClicked(address);
  }

  public interface HolderContainer {
    void onRecentAddressClicked(Address address);
  }
}
