/*
 * Ties a progress bar to a WebView's page loads: the bar becomes visible when a page starts
 * loading and invisible when it finishes.
 */
package com.briredex.app.ui.tips;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

final class ProgressWebViewClient extends WebViewClient {
	ProgressWebViewClient(TipFragment owner, ProgressBar progressBar) {
		this.owner = owner;
		this.progressBar = progressBar;
	}
	
	final ProgressBar progressBar;
	final TipFragment owner;
			
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// INVISIBLE rather than GONE keeps the bar's space in the layout, so the page content does
		// not shift.
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressBar.setVisibility(View.VISIBLE);
	}
}
