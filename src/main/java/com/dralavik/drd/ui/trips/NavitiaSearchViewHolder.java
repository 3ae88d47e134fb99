/*
 * Drives a place search panel inside a given container view. Each edit of the text cancels any
 * running search and, from two characters on, starts an asynchronous NavitiaSearchOperation for
 * the user's country while a progress bar shows. Results come back as an EventBus event on the
 * main thread and replace the adapter's list. Tapping a row or the back control is forwarded to
 * the ItemContainer. The constructor binds the views, wires the adapter and registers on EventBus,
 * so unbindViewHolder must be called to unregister when the holder is dropped.
 */
package com.dralavik.drd.ui.trips;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.NavitiaSearchOperation;
import com.dralavik.drd.model.NavitiaSearchResult;
import com.dralavik.drd.ui.helper.SimpleTextWatcher;
import com.dralavik.drd.utils.KeyboardUtils;
import com.dralavik.drd.utils.base_adapter.OnItemClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavitiaSearchViewHolder {

    @BindView(R.id.l_search_soi_progress_bar)
    View searchingProgressBar;
    @BindView(R.id.l_search_soi_edit_text)
    EditText editTextSearchingText;
    @BindView(R.id.l_search_soi_recycler)
    RecyclerView recyclerViewResults;
    @BindView(R.id.l_search_soi_clear_text)
    View imageViewClearTextCross;

    /**
     * May be null; each callback into the container checks for null first, so a missing container
     * makes row taps and back presses do nothing.
     */
    ItemContainer itemContainer;
    Context context;
    SoiSearchAdapter adapter;
    /**
     * The most recently started search, kept so the next edit can cancel it; null until the first
     * search of two or more characters.
     */
    NavitiaSearchOperation operation;
    View viewContainer;
    /**
     * Passed to the adapter in initViews, so every row tap ends up here and is handed to the
     * container.
     */
    OnItemClickListener searchClickListener = new OnItemClickListener<NavitiaSearchResult>() {
        @Override
        public void onItemClick(View uiComponent, NavitiaSearchResult data) {
            if (itemContainer != null) {
                itemContainer.onItemClicked(data);
            }
        }
    };

    /**
     * Fires on every change, including setText("") from clearData and the clear button, so those
     * also cancel a running search and hide the clear cross and progress bar.
     */
    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            onSearchTextChanged(s.toString(), s.length());
        }
    };

    /**
     * Views must be bound before initViews touches them; EventBus registration comes last.
     */
    public NavitiaSearchViewHolder(Context context, View viewContainer, ItemContainer itemContainer) {
        this.context = context;
        this.itemContainer = itemContainer;
        this.viewContainer = viewContainer;
        ButterKnife.bind(this, viewContainer);
        initViews();
        EventBus.getDefault().register(this);
    }

    /**
     * The adapter starts with an empty list. clearData at the end sets empty text, which runs the
     * watcher and leaves the cross and progress bar hidden from the start.
     */
    private void initViews() {
        editTextSearchingText.addTextChangedListener(textWatcher);
        adapter = new SoiSearchAdapter(new ArrayList<NavitiaSearchResult>(), context, searchClickListener);
        recyclerViewResults.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewResults.setAdapter(adapter);
        clearData();
    }

    /**
     * Showing the panel resets it: the keyboard opens on the edit text, then the text and results
     * are cleared. Hiding only closes the keyboard, so the last text and results stay until the
     * panel is shown again.
     */
    public void setViewVisibility(boolean visible) {
        viewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            KeyboardUtils.showSoftKeyboard(editTextSearchingText);
            clearData();
        } else {
            KeyboardUtils.hideSoftKeyboard(viewContainer);
        }
    }

    public boolean isVisible() {
        return viewContainer.getVisibility() == View.VISIBLE;
    }

    public void unbindViewHolder() {
        EventBus.getDefault().unregister(this);
    }

    private void clearData() {
        editTextSearchingText.setText("");
        adapter.clearData();
    }

    /**
     * Example: typing "p" shows the cross but starts nothing and hides the progress bar; "pa"
     * starts a search and shows progress; "par" cancels the "pa" search and starts a new one.
     * Deleting back to "p" cancels the running search and hides progress, but leaves the old
     * results listed.
     */
    private void onSearchTextChanged(String searchText, int textLength) {
        if (operation != null) {
            operation.cancel(true);
        }
        imageViewClearTextCross.setVisibility(textLength > 0 ? View.VISIBLE : View.GONE);
        // A search is only started from two characters on
        if (textLength >= 2) {
            // The request carries this holder's class, the raw text and the country from
            // UserManager.
            operation = new NavitiaSearchOperation(NavitiaSearchViewHolder.this.getClass(),
                    context, searchText, UserManager.getCountry());
            operation.executeAsync();
            searchingProgressBar.setVisibility(View.VISIBLE);
        } else {
            searchingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread. The progress bar hides on every response; on failure the previous
     * results stay on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchResultReceived(NavitiaSearchOperation.OperationResponse response) {
        searchingProgressBar.setVisibility(View.GONE);
        if (response.isSuccess()) {
            adapter.setData(response.getNavitiaSearchResults());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing goes through setText, so the watcher cancels a running search and hides the cross;
     * the result list itself is not emptied here.
     */
    @OnClick(R.id.l_search_soi_clear_text)
    void cleaText() {
        editTextSearchingText.setText("");
    }

    @OnClick(R.id.l_search_soi_back)
    void onBackPressed() {
        if (itemContainer != null) {
            itemContainer.onBackPressed();
        }
    }

    /**
     * Implemented by the owner of the panel to receive the chosen search result and back presses.
     */
    public interface ItemContainer {
        void onItemClicked(NavitiaSearchResult selectedAddress);
        void onBackPressed();
    }
}
