/*
 * Extends the business-group fragment with the view and argument wiring that its annotations ask
 * for. During onCreate it reads the country code from the arguments. After the view is created it
 * looks up the annotated views, attaches the continue-button click handler and the search text
 * watcher, and then calls initiateViews. FragmentBuilder_ creates this subclass with its arguments
 * attached. onDestroyView releases the view references once the parent's cleanup is done.
 */
package com.dralavik.drd.ui.authentication;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectBusinessGroupFragment_ extends SelectBusinessGroupFragment
    implements HasViews, OnViewChangedListener {

  public static final String COUNTRY_CODE_ARG = "KEY_COUNTRY";

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is made current only for the duration of onCreate, so that init_
    // registers the listener on it; the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, which is why the lookups in
    // onViewChanged check for null.
    return (contentView_ == null ? null : (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // If the parent returns no view, the layout named in the class annotation is inflated instead.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_select_enterprise, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // The parent still uses recyclerView in its onDestroyView, so the fields are nulled only after
    // it returns.
    super.onDestroyView();
    contentView_ = null;
    recyclerView = null;
    loadingView = null;
    topSpaceView = null;
    bottomSpaceView = null;
    emptyLayoutContainer = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged, which assigns the views and then runs initiateViews.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.f_select_enterprise_recycler_list);
    loadingView = hasViews.internalFindViewById(R.id.f_select_enterprise_view_loading);
    topSpaceView = hasViews.internalFindViewById(R.id.f_select_enterprise_view_space1);
    bottomSpaceView = hasViews.internalFindViewById(R.id.f_select_enterprise_view_space2);
    // The fields are assigned before any listener is attached, because the handlers and
    // initiateViews read them.
    emptyLayoutContainer = hasViews.internalFindViewById(R.id.f_select_enterprise_layout_empty_container);
    View view_continue = hasViews.internalFindViewById(R.id.f_select_enterprise_button_continue);
    if (view_continue != null) {
      view_continue.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SelectBusinessGroupFragment_.this.onContinueButtonClick();
        }
      });
    }
    final TextView searchTextView = (TextView) hasViews.internalFindViewById(R.id.f_select_enterprise_text_search);
    if (searchTextView != null) {
      searchTextView.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          SelectBusinessGroupFragment_.this.onSearchTextChange(s, searchTextView);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        }
      });
    }
    // initiateViews comes last so that every injected view is already in place.
    initiateViews();
  }

  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    if (args != null) {
      // Only a key that is present overrides the field, so a missing argument leaves countryCode
      // null.
      if (args.containsKey(COUNTRY_CODE_ARG)) {
        countryCode = args.getString(COUNTRY_CODE_ARG);
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, SelectBusinessGroupFragment> {
    @Override
    public SelectBusinessGroupFragment build() {
      SelectBusinessGroupFragment_ fragment_ = new SelectBusinessGroupFragment_();
      // The arguments collected by arg() or countryCode() become the new fragment's arguments.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ countryCode(String countryCode) {
      args.putString(COUNTRY_CODE_ARG, countryCode);
      return this;
    }
  }
}
