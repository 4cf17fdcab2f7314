package com.briredex.app.ui.tips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.cr;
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

public class TipsFragment extends Fragment implements cr, Refreshable, AlarmListener
{
	public static final String TAG = TipsFragment.class.getSimpleName();
	
	public static TipsFragment newInstance()
	{
		final TipsFragment fragment = new TipsFragment();
		final Bundle args = new Bundle();
		fragment.e(args);

		return fragment;
	}
	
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
		MessageDialog dialog = MessageDialog.newInstance(j().getString(R.string.loading_data));
		overlay.show(dialog);
	}
	
	@Override
	public final void a(int state)
	{
	}
	
	@Override
	public final void a(int position, float offset)
	{	
	}

	// updates the page indicator and the arrows for the given page
	@Override
	public final void b(int position)
	{
		final int count = adapter.c();
		
		pageIndicator.setText(String.format(j().getString(R.string.pagination), position + 1, count));
		
		prevArrow.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);		
		nextArrow.setVisibility(position == count-1 ? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public final void a(final Bundle savedInstanceState) {
		super.a(savedInstanceState);
		overlay = new LoadingOverlay(k(), R.id.overlay);
	};
	
	@Override
	public final void showError(Exception exception) {
		String msg = c(R.string.tips_load_error);
		showError(msg);
	}

	
	private void showError(String msg) {		
		MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_warning, msg);
		dialog.setButton(j().getString(R.string.retry), new RetryListener(this));		
		overlay.show(dialog);
	}		
	
	@Override
	public final void a(boolean visible) {
		super.a(visible);
		if (!visible) {
			adapter.reload();
		}
	}
	
	@Override
	public final void updateEmptyState() {
		overlay.clear();
		
		final int count = adapter.c();
		if (count > 0) {
			pager.setCurrentItem(0);
			b(0);
			paginator.setVisibility(View.VISIBLE);
		} else {
			String msg = c(R.string.tips_load_error);
			showError(msg);
		}
	}

	@Override
	public final void onItemClick(View view, int position) {		
	}

	@Override
	public final void refresh() {
		final int count = pager.getChildCount();
		if (count > 0) pager.setCurrentItem(0);
	}
	
	@Override
	public final View a(final LayoutInflater inflater, final ViewGroup container) {
		final View view = inflater.inflate(R.layout.fragment_tips, container, false);
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		adapter = new TipsPagerAdapter(k(), D, this);
		
		pager.setAdapter(adapter);
		pager.a(this);
				
		paginator = view.findViewById(R.id.paginator);
		
		prevArrow = (ImageView) view.findViewById(R.id.prev_arrow);
		prevArrow.setVisibility(View.INVISIBLE);
		prevArrow.setOnClickListener(new PreviousArrowListener(this));
		
		nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
		nextArrow.setVisibility(View.INVISIBLE);
		nextArrow.setOnClickListener(new NextArrowListener(this));
				
		pageIndicator = (TextView) view.findViewById(R.id.pageIndicator);
		
		return view;
	}
}
