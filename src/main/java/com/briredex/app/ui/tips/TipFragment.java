/*
 * Shows one article as a pager page: the article arrives through the fragment arguments, its image
 * is loaded into a DynamicImageView with ImageLoadTask, and its title and content are rendered as
 * HTML in a WebView. A missing article or a failing getter gives fallback text instead of an
 * exception.
 */
package com.briredex.app.ui.tips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.briredex.app.R;
import com.briredex.app.api.models.Article;
import com.briredex.app.ui.image.ImageLoadTask;
import com.briredex.app.ui.views.DynamicImageView;

public class TipFragment extends Fragment {
	public static final String TAG = TipFragment.class.getSimpleName();
	
	/**
	 * The article is stored under "article" and read back in onCreate, which must run before
	 * onCreateView uses it.
	 */
	public static TipFragment newInstance(final Article article) {
		final TipFragment fragment = new TipFragment();
		Bundle args = new Bundle();
		args.putParcelable("article", article);
		fragment.setArguments(args);

		return fragment;
	}

	private Article article;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mArguments != null) {
			this.article = mArguments.getParcelable("article");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		final View view = inflater.inflate(R.layout.fragment_tip, container,
				false);
		
		// load image
		DynamicImageView img = (DynamicImageView) view.findViewById(R.id.imageView);
		try {
			String imageSrc = this.article.getImageSrc();
			// The ready flag keeps a view that has already started a load from starting another.
			if (!img.ready) {
				ImageLoadTask task = new ImageLoadTask(img.imageView, img.progressBar);
				task.execute(imageSrc);
				img.ready = true;
			}
		} catch (final Exception e) {
			// A null article or a failing getter hides the spinner, since no load was started that
			// would hide it.
			img.progressBar.setVisibility(View.GONE);
		}
		
		// load article or tip...
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
		final WebView web =(WebView) view.findViewById(R.id.webView);
		String title = "<h1>Unable to load tip</h1>";
		try {
			title = "<h1>" + article.getTitle() + "</h1>";
		} catch (final Exception e) {
		}
		String content;
		try {
			content = title + article.getContent();
		} catch (final Exception e) {
			content = title + "<p>Unable to load tip</p>";
		}
		content = "<link href=\"tips.css\" type=\"text/css\" rel=\"stylesheet\">" + content;
		web.setWebViewClient(new ProgressWebViewClient(this, progressBar));	
		web.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
				
		return view;
	}
}
