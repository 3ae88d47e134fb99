/*
 * Displays one journey row: source name, destination name, and a line that depends on how many
 * targets are available. It wraps an inflated or supplied row view, fills its annotated `TextView`
 * fields via `ButterKnife.bind`, and listens for taps on the row. A tap passes the most recently
 * bound `Journey` to the `HolderContainer`. If the row is tapped before `onBindViewHolder` has
 * run, that journey is null.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Journey;

public class JourneyViewHolder implements View.OnClickListener {

  protected View itemView;

  @BindView(R.id.i_network_jounrey_text_from)
  TextView fromTextView;

  @BindView(R.id.i_network_jounrey_text_to)
  TextView toTextView;

  @BindView(R.id.i_network_jounrey_text_available_target)
  TextView availableTextView;

  private Journey journey;

  private HolderContainer holderContainer;

  public interface HolderContainer {
    void onJourneySelected(Journey journey);
  }

  public JourneyViewHolder(LayoutInflater inflater, ViewGroup parent,
      HolderContainer holderContainer) {
    // Inflates against `parent` for layout params only (`attachToRoot` is false). The caller is
    // responsible for adding the row to a parent.
    this (inflater.inflate(R.layout.item_network_journey_selection_journey, parent, false),
        holderContainer);
  }

  public JourneyViewHolder(View itemView, HolderContainer holderContainer) {
    this.itemView = itemView;
    this.holderContainer = holderContainer;
    // Fills `fromTextView`, `toTextView` and `availableTextView`. It throws if the view lacks any
    // of their ids. The returned unbinder is not kept, so these fields are never cleared.
    ButterKnife.bind(this, itemView);
    itemView.setOnClickListener(this);
  }

  public void onBindViewHolder(Journey journey, int availableTargetCount) {
    this.journey = journey;
    Context context = itemView.getContext();
    fromTextView.setText(journey.getSrcName());
    toTextView.setText(journey.getDestName());
    bindAvailableCount(context, availableTargetCount);
  }

  /**
   * Public so the count line can be refreshed without rebinding the names. A count of 3 shows the
   * count format string with 3. A count of 0 or a negative count shows the add-stop string
   * instead.
   */
  public void bindAvailableCount(Context context, int availableTargetCount) {
    if (availableTargetCount > 0) {
      availableTextView.setText(context.getString(R.string.select_journey_soi_count_format, availableTargetCount));
    } else {
      availableTextView.setText(R.string.select_journey_add_stop);
    }
  }

  @Override
  public void onClick(View view) {
    if (view == itemView) {
      holderContainer.onJourneySelected(journey);
    }
  }
}
