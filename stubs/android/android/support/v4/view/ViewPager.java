/*
 * Stand-in for the support library's ViewPager: its pages are the page fragments' views, added as
 * its children once it is attached; only the current page shows, a horizontal swipe moves one
 * page, and a page change is told to the listeners.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final List<Object> pages = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int current;
    private float downX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.mObservable.unregisterObserver(observer);
        }
        this.adapter = adapter;
        adapter.mObservable.registerObserver(observer);
        if (isAttachedToWindow()) {
            populate();
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * The limit is ignored: every page is instantiated and kept, where the library keeps only that
     * many pages on each side of the current one.
     */
    public void setOffscreenPageLimit(int limit) {
    }

    /** Adds a listener. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /** Moves to a page. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = adapter == null ? 0 : adapter.getCount();
        // An index out of range is ignored here, while the library clamps it to the first or last
        // page; smoothScroll is also ignored, so there is no scroll animation.
        if (item < 0 || item >= count || item == current) {
            return;
        }
        current = item;
        showCurrent();
        // Only onPageSelected is ever sent; onPageScrolled and onPageScrollStateChanged are never
        // called, unlike the library.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    private void populate() {
        if (adapter == null || !isAttachedToWindow()) {
            return;
        }
        int count = adapter.getCount();
        while (pages.size() > count) {
            pages.remove(pages.size() - 1);
        }
        for (int position = 0; position < count; position++) {
            Object page = adapter.instantiateItem(this, position);
            if (position < pages.size()) {
                pages.set(position, page);
            } else {
                pages.add(page);
            }
        }
        if (current >= count) {
            current = 0;
        }
        showCurrent();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrent();
    }

    private void showCurrent() {
        for (int position = 0; position < pages.size(); position++) {
            Object page = pages.get(position);
            View view = page instanceof Fragment ? ((Fragment) page).getView() : null;
            if (view != null) {
                view.setVisibility(position == current ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float moved = event.getX() - downX;
                if (Math.abs(moved) > getWidth() / 4f) {
                    setCurrentItem(current + (moved < 0 ? 1 : -1), true);
                }
                return true;
            default:
                return true;
        }
    }

    /** Hears the pager scroll and change pages. */
    public interface OnPageChangeListener {
        /** Scroll state changed. */
        void onPageScrollStateChanged(int state);

        /** Scrolled. */
        void onPageScrolled(int position, float offset);

        /** Page selected. */
        void onPageSelected(int position);
    }
}
