/*
 * Hosts the tips pager with previous and next arrows, a page indicator and a loading overlay, and
 * receives the adapter's callbacks through AlarmListener. Becoming visible calls adapter.reload,
 * which shows the loading dialog and requests articles; success ends in updateEmptyState, failure
 * in showError with a retry button. onCreate creates the overlay these callbacks use, and the
 * pager and adapter exist only after onCreateView, which the arrow and retry listeners read
 * directly.
 */
package com.briredex.app.ui.tips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.ui.Refreshable;
import com.briredex.app.ui.callback.AlarmListener;
import com.briredex.app.ui.overlay.LoadingOverlay;
import com.briredex.app.ui.overlay.MessageDialog;

public class TipsFragment extends Fragment implements ViewPager.OnPageChangeListener, Refreshable, AlarmListener
{
	public static final String TAG = TipsFragment.class.getSimpleName();
	
	public static TipsFragment newInstance()
	{
		final TipsFragment fragment = new TipsFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Package-private so the arrow and retry listeners can read the pager and adapter.
	 */
	ViewPager pager;
	TipsPagerAdapter adapter;
	private TextView pageIndicator;
	private ImageView prevArrow;
	private ImageView nextArrow;
	private View paginator;
	private LoadingOverlay overlay;
	
	@Override
	public final void showLoading()
	{
		MessageDialog dialog = MessageDialog.newInstance(getResources().getString(R.string.loading_data));
		overlay.show(dialog);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}
	
	@Override
	public final void onPageScrolled(int position, float offset)
	{	
	}

	// updates the page indicator and the arrows for the given page
	@Override
	public final void onPageSelected(int position)
	{
		// With 5 tips, position 0 shows page 1 of 5 with the previous arrow hidden, and position 4
		// hides the next arrow; with one tip both arrows stay hidden.
		final int count = adapter.getCount();
		
		pageIndicator.setText(String.format(getResources().getString(R.string.pagination), position + 1, count));
		
		prevArrow.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);		
		nextArrow.setVisibility(position == count-1 ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlay = new LoadingOverlay(getSupportChildFragmentManager(), R.id.overlay);
	}
	
	@Override
	public final void showError(Exception exception) {
		// The exception itself is not shown; the user sees the fixed load-error message.
		String msg = getString(R.string.tips_load_error);
		showError(msg);
	}

	
	private void showError(String msg) {		
		MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_warning, msg);
		dialog.setButton(getResources().getString(R.string.retry), new RetryListener(this));		
		overlay.show(dialog);
	}		
	
	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again the articles are fetched anew.
		if (!hidden) {
			adapter.reload();
		}
	}
	
	@Override
	public final void updateEmptyState() {
		// Removes the loading or error dialog before deciding what to show.
		overlay.clear();
		
		final int count = adapter.getCount();
		if (count > 0) {
			pager.setCurrentItem(0);
			// Called directly so the indicator and arrows reflect the new count, not only when the
			// pager reports a page change.
			onPageSelected(0);
			paginator.setVisibility(View.VISIBLE);
		} else {
			// An empty list is treated like a failed load and offers a retry.
			String msg = getString(R.string.tips_load_error);
			showError(msg);
		}
	}

	@Override
	public final void onItemClick(View view, int position) {		
	}

	@Override
	public final void refresh() {
		// Counts the pager's child views, not adapter items, so nothing happens before any page is
		// laid out.
		final int count = pager.getChildCount();
		if (count > 0) pager.setCurrentItem(0);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container) {
		final View view = inflater.inflate(R.layout.fragment_tips, container, false);
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		adapter = new TipsPagerAdapter(getSupportChildFragmentManager(), mActivity, this);
		
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(this);
				
		paginator = view.findViewById(R.id.paginator);
		
		prevArrow = (ImageView) view.findViewById(R.id.prev_arrow);
		// Both arrows start hidden and appear only once onPageSelected runs with a known count.
		prevArrow.setVisibility(View.INVISIBLE);
		prevArrow.setOnClickListener(new PreviousArrowListener(this));
		
		nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
		nextArrow.setVisibility(View.INVISIBLE);
		nextArrow.setOnClickListener(new NextArrowListener(this));
				
		pageIndicator = (TextView) view.findViewById(R.id.pageIndicator);
		
		return view;
	}
}
