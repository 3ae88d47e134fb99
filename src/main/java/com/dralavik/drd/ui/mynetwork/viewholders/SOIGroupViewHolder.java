/*
 * Shows one group of SOI entries as a titled card with its own nested vertical list, used either
 * for the user's own list (myList true) or for a list of entries that can be added. The outer
 * holder owns an SOIListAdapter, forwards bind, add and remove calls to it, and then calls
 * ensureUiState to match visibility and title to the item count. Each row is an SOIViewHolder that
 * shows the from text, the SOI name and an optional colored code badge. A click goes to the
 * HolderContainer as a remove request in the own list and as an add request otherwise.
 */
package com.dralavik.drd.ui.mynetwork.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.model.SOI;
import com.dralavik.drd.ui.widget.RecyclerViewDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SOIGroupViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.fragment_soi_edit_text_title)
    TextView titleTextView;
    @BindView(R.id.fragment_soi_edit_text_empty)
    TextView emptyTextView;
    @BindView(R.id.fragment_soi_edit_recycler_items)
    RecyclerView itemsRecycleView;

    private SOIListAdapter itemsAdapter;

    private HolderContainer holderContainer;

    /**
     * Fixed at construction; it picks the title, the empty message, the row layout and whether a
     * row click removes or adds.
     */
    private boolean myList;

    public SOIGroupViewHolder(LayoutInflater inflater, ViewGroup parent, String from, boolean myList, HolderContainer holderContainer) {
        this(inflater.inflate(R.layout.item_soi_group, parent, false),
                from,
                myList,
                holderContainer);
    }

    public SOIGroupViewHolder(View itemView, String from, boolean myList, HolderContainer holderContainer) {
        super(itemView);
        this.myList = myList;
        ButterKnife.bind(this, itemView);

        Context context = itemView.getContext();
        itemsRecycleView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts empty with the given from text and the same myList flag, so its rows
        // react to clicks the same way the group does.
        itemsRecycleView.setAdapter(itemsAdapter = new SOIListAdapter(from, myList, holderContainer));
        itemsRecycleView.addItemDecoration(new RecyclerViewDividerItemDecoration(itemView.getContext(),
                R.color.colorTransparent,
                R.dimen.d1_quarter,
                false));

        // The own list starts with its empty message visible. The first bindSOIList or addSOi call
        // then runs ensureUiState, which hides the message once items exist.
        if (myList) {
            titleTextView.setText(R.string.soi_edit_my_targets_title);
            String content1 = context.getString(R.string.soi_edit_my_targets_empty_part1);
            String content2 = context.getString(R.string.soi_edit_my_targets_empty_part2);
            SpannableString emptyListString = new SpannableString(content1 + " " + content2);
            // Only the first part gets the NetworkAddTargetMessageTextAppearance style, because
            // the span runs from 0 to content1.length(). For a 10-character first part, the space
            // at index 10 and all of the second part keep the view's default look.
            emptyListString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.NetworkAddTargetMessageTextAppearance),
                    0, content1.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyTextView.setText(emptyListString);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(R.string.soi_edit_add_target_title);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    public void bindSOIList(String from, List<SOI> soiList) {
        // Replaces every row and the from text shown by all rows, then updates visibility and
        // title.
        itemsAdapter.updateList(from, soiList);

        ensureUiState();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it are not
     * announced to the RecyclerView.
     */
    public List<SOI> getSOIList() {
        return itemsAdapter.soiList;
    }

    public void addSOi(SOI soi){
        itemsAdapter.addSOi(soi);

        ensureUiState();
    }

    public void removeSoi(SOI soi){
        itemsAdapter.removeSoi(soi);

        ensureUiState();
    }

    /**
     * For the user's own list, emptyTextView is shown only while the list is empty. The count
     * title is shown while the list is non-empty, and the plain title otherwise.
     */
    private void ensureUiState(){
        // For the own list with 3 items, the title becomes the formatted count title with 3. The
        // other list keeps the title set in the constructor and only toggles the RecyclerView.
        if(itemsAdapter.getItemCount() > 0) {
            itemsRecycleView.setVisibility(View.VISIBLE);
            if (myList) {
                emptyTextView.setVisibility(View.GONE);
                titleTextView.setText(itemView.getContext().getString(R.string.soi_edit_my_targets_title_format, itemsAdapter.getItemCount()));
            }
        }else{
            itemsRecycleView.setVisibility(View.GONE);
            if (myList) {
                emptyTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(R.string.soi_edit_my_targets_title);
            }
        }
    }

    public interface HolderContainer extends SOIViewHolder.HolderContainer {

    }

    private static class SOIListAdapter extends RecyclerView.Adapter<SOIViewHolder> {

        private List<SOI> soiList;
        private String from;
        private boolean myList;

        private SOIViewHolder.HolderContainer holderContainer;

        SOIListAdapter(String from, boolean myList, SOIViewHolder.HolderContainer holderContainer) {
            this.myList = myList;
            this.from = from;
            soiList = new ArrayList<>();
            this.holderContainer = holderContainer;
        }

        @Override
        public SOIViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new SOIViewHolder(layoutInflater, parent, myList, holderContainer);
        }

        @Override
        public void onBindViewHolder(SOIViewHolder holder, int position) {
            holder.bind(from, soiList.get(position));
        }

        /**
         * Inserts before the first existing item whose name sorts after the new one by
         * String.compareTo, skipping items whose id is ID_FIXED_SOI, and appends at the end when
         * no such item is found. Example: adding Bravo to [Alpha, Charlie] stops at Charlie, index
         * 1, giving [Alpha, Bravo, Charlie]; adding Delta appends at index 2.
         */
        public void addSOi(SOI soi){
            boolean itemInserted = false;
            for(int i = 0; i < soiList.size(); i++){
                SOI soiPosition = soiList.get(i);
                // soiName may be null, such items are not sorted by name
                if ((soiPosition.getSoiName() != null && soi.getSoiName() != null) && soiPosition.getSoiName().compareTo(soi.getSoiName()) > 0 && soiPosition.getSoiId().equals("ID_FIXED_SOI") == false) {
                    soiList.add(i, soi);
                    notifyItemInserted(i);
                    itemInserted = true;
                    break;
                }
            }
            if(itemInserted == false){
                soiList.add(soi);
                notifyItemInserted(soiList.size() - 1);
            }
        }

        public void removeSoi(SOI soi){
            // indexOf matches by equals, so removal depends on how SOI defines equality. An SOI
            // that is not in the list is ignored and no notification is sent.
            int position = soiList.indexOf(soi);
            if(position != -1){
                soiList.remove(position);
                notifyItemRemoved(position);
            }
        }

        @Override
        public int getItemCount() {
            return soiList.size();
        }

        public void updateList(String from, List<SOI> soiList) {
            // Copies the given entries into the adapter's own list, so later changes to the
            // caller's list do not reach the adapter. notifyDataSetChanged then redraws every row.
            this.soiList.clear();
            this.from = from;
            this.soiList.addAll(soiList);
            notifyDataSetChanged();
        }
    }

    static class SOIViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.i_soi_text_from)
        TextView fromTextView;
        @BindView(R.id.i_soi_text_to)
        TextView toTextView;
        @BindView(R.id.i_soi_text_code_color)
        TextView colorTextView;

        private HolderContainer holderContainer;
        private boolean            myList;
        private SOI                soi;

        private SOIViewHolder(LayoutInflater inflater, ViewGroup parent, boolean myList,
                              HolderContainer holderContainer) {
            // The own list inflates item_soi_item_selected and the other list item_soi_item; both
            // must contain the three ids bound below.
            super(inflater.inflate(myList
                            ? R.layout.item_soi_item_selected
                            : R.layout.item_soi_item,
                    parent,
                    false));
            ButterKnife.bind(this, itemView);

            this.myList = myList;
            this.holderContainer = holderContainer;
            itemView.setOnClickListener(this);
        }

        private void bind(String from, SOI soi) {
            // The SOI is stored so that onClick reports the row's current item after the holder is
            // recycled and rebound.
            this.soi = soi;
            fromTextView.setText(from);
            toTextView.setText(soi.getSoiName());

            // With no background color the badge is hidden, even when a code or text color is set.
            if (TextUtils.isEmpty(soi.getColor())) {
                colorTextView.setVisibility(View.GONE);
            } else {
                // mutate gives this drawable its own state, so tinting it does not change the same
                // drawable used by other rows.
                Drawable bkg = itemView.getContext().getResources().getDrawable(R.drawable.bkg_rect_radius_green_64).mutate();
                DrawableCompat.setTint(bkg, parseColor(soi.getColor()));
                colorTextView.setBackground(bkg);
                colorTextView.setTextColor(parseColor(soi.getTextColor()));
                colorTextView.setText(soi.getCode());
                colorTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Accepts colors with or without a leading #: 00FF00 becomes #00FF00, and #00FF00 is
         * passed as is. Null or empty gives Color.TRANSPARENT. Color.parseColor throws
         * IllegalArgumentException on text it cannot read.
         */
        private int parseColor(String color) {
            if (TextUtils.isEmpty(color)) {
                return Color.TRANSPARENT;
            }

            if (color.startsWith("#")) {
                return Color.parseColor(color);
            }

            return Color.parseColor("#" + color);
        }

        @Override
        public void onClick(View v) {
            // The own list asks the container to remove the clicked SOI, and the other list asks
            // it to add it.
            if(myList) {
                holderContainer.onRemoveSOIClicked(soi);
            } else {
                holderContainer.onAddSOIClicked(soi);
            }
        }

        private interface HolderContainer {

            void onAddSOIClicked(SOI soi);

            void onRemoveSOIClicked(SOI soi);
        }
    }

}
