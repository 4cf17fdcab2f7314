/*
 * Supplies one TipFragment per article to the tips pager and doubles as the callback for the
 * article request. reload reports loading to the listener and asks the API for articles; onSuccess
 * stores the list, notifies the pager and then calls updateEmptyState, while onError forwards the
 * exception to showError.
 */
package com.briredex.app.ui.tips;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.models.Article;
import com.briredex.app.ui.callback.AlarmListener;

import java.util.List;

class TipsPagerAdapter extends FragmentPagerAdapter implements ObjectCallback {

	private static final String TAG = TipsPagerAdapter.class.getSimpleName();
	
	private final BriredexApi articleRepository;
	private final AlarmListener listener;
	/**
	 * Null until the first successful load, so getCount reports 0 and the pager asks getItem for
	 * no position.
	 */
	private List articles;
	
	public TipsPagerAdapter(final FragmentManager fm, final Context context, final AlarmListener listener) {
		super(fm);
		this.articleRepository = BriredexApi.getInstance(context.getApplicationContext());
		this.listener = listener;
	}
			
	@Override
	public final Fragment getItem(int position) {
		return TipFragment.newInstance((Article) articles.get(position));
	}
	
	@Override
	public final void onError(final Exception exception) {
		listener.showError(exception);
	}

	@Override
	public final void onSuccess(Object object) {
		articles = (List) object;
		// Notifies before updateEmptyState so the pager already knows the new count when page 0 is
		// selected.
		this.mObservable.notifyChanged();
		listener.updateEmptyState();
	}
	
	@Override
	public final int getCount() {
		return articles!=null ? articles.size() :0;
	}
	
	public final void reload() {
		listener.showLoading();
		articleRepository.loadArticles(this);
	}
}
