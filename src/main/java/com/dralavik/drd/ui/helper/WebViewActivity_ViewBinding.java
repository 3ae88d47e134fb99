/*
 * Connects WebViewActivity's three bound fields to views in its window and clears them again. The
 * one-argument constructor searches the window's decor view. unbind nulls the fields and refuses a
 * second call.
 */
package com.dralavik.drd.ui.helper;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralavik.drd.R;

public class WebViewActivity_ViewBinding implements Unbinder {
	private WebViewActivity target;

	@UiThread
	public WebViewActivity_ViewBinding(WebViewActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
		this.target = target;

		// Each required lookup fails with an error naming the field when the id is absent or has
		// the wrong type, instead of leaving it null.
		target.webView = Utils.findRequiredViewAsType(source, R.id.f_webview_view_webview, "field 'webView'", WebView.class);
		target.container = Utils.findRequiredView(source, R.id.f_webview_layout_container, "field 'container'");
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'toolbar'", Toolbar.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		WebViewActivity target = this.target;
		// A second unbind throws, because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.webView = null;
		target.container = null;
		target.toolbar = null;
	}
}
