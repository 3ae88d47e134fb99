/*
 * Shows a web page under a toolbar, with a spinner in the action bar while a page loads. Callers
 * build the launch intent with newIntent, and onCreate reads the URL, title and top padding back
 * from it. onCreate also binds views through ButterKnife and configures the WebView before
 * loading. The WebViewClient toggles showLoadingIndicator and invalidates the menu, which reruns
 * onCreateOptionsMenu and so updateProgressBar. Both back and the toolbar's up button walk the
 * page history before closing the screen.
 */
package com.dralavik.drd.ui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dralavik.drd.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
	private static final String KEY_URL = "KEY_URL";
	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_PADDING_TOP = "KEY_PADDING_TOP";

	@BindView(R.id.f_webview_view_webview)
	WebView webView;
	@BindView(R.id.f_webview_layout_container)
	View container;
	@BindView(R.id.common_toolbar)
	Toolbar toolbar;

	private Unbinder unbinder;

	private boolean showLoadingIndicator;

	/**
	 * Same as the four-argument form with no top padding.
	 */
	public static Intent newIntent(Context context, String url, String title) {
		return newIntent(context, url, title, 0);
	}

	public static Intent newIntent(Context context, String url, String title, int paddingTop) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_PADDING_TOP, paddingTop);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_webview);
		unbinder = ButterKnife.bind(this);
		// Starts true so the first menu creation shows the spinner before any page callback
		// arrives.
		showLoadingIndicator = true;
		String title = getIntent().getStringExtra(KEY_TITLE);
		setUpWebView();

		// A fresh launch loads the URL, while after recreation the saved WebView state, history
		// included, is restored instead of reloading.
		if (savedInstance == null) {
			String url = getIntent().getStringExtra(KEY_URL);
			Map<String, String> headers = new HashMap<>();
			// Sends the device locale as a language tag, e.g. "fr-FR".
			headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
			webView.loadUrl(url, headers);
		} else {
			webView.restoreState(savedInstance);
		}

		int padding = getIntent().getIntExtra(KEY_PADDING_TOP, 0);
		// Only the top padding is applied; the other sides are set to zero.
		container.setPadding(0, padding, 0, 0);

		setUpActionBar(title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (webView != null) webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_webview_loading, menu);
		// Reads the flag on every menu rebuild, which is how the page callbacks change the
		// spinner.
		updateProgressBar(menu, showLoadingIndicator);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackClicked();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		// destroy must run before unbind, because unbind clears the webView field.
		webView.destroy();
		unbinder.unbind();
		super.onDestroy();
	}

	private void setUpActionBar(String title) {
		initializeToolbar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// Without a support action bar the title and up button are skipped.
		if (actionBar == null) return;
		setToolbarTile(title);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoadingIndicator = true;
				invalidateOptionsMenu();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A finish callback that arrives after unbind has cleared webView is ignored.
				if (webView == null) {
					return;
				}
				showLoadingIndicator = false;
				invalidateOptionsMenu();
				super.onPageFinished(view, url);
			}
		});
	}

	private void updateProgressBar(Menu menu, boolean show) {
		MenuItem item = menu.findItem(R.id.loading_item);
		if (item == null) {
			// safety check
			return;
		}
		if (show) {
			// Showing places the loading layout in the menu item's action view; hiding removes it.
			MenuItemCompat.setActionView(item, R.layout.item_loading_action_bar);
		} else {
			MenuItemCompat.setActionView(item, null);
		}
	}

	@Override
	public boolean onBackClicked() {
		// Steps back through page history while any remains, and only then closes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
		return true;
	}
}
