/*
 * Stand-in for the design library's TabLayout: a row of tabs, one selected,
 * following a ViewPager when set up with one.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private final List<Tab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private Tab selected;

    public TabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A new tab. */
    public Tab newTab() {
        return new Tab(this);
    }

    /** Adds a tab, drawn selected or not; the first one added is selected. */
    public void addTab(Tab tab) {
        tab.mPosition = tabs.size();
        tabs.add(tab);
        View view = tab.custom;
        if (view == null) {
            TextView title = new TextView(getContext());
            title.setText(tab.text);
            title.setGravity(Gravity.CENTER);
            title.setPadding(16, 24, 16, 24);
            view = title;
        }
        view.setOnClickListener(v -> tab.select());
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (selected == null) {
            select(tab, false);
        }
        view.setSelected(tab == selected);
        view.setAlpha(tab == selected ? 1f : 0.6f);
    }

    /** The tab at a position, or null past the end. */
    public Tab getTabAt(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** One tab per page, titled by the adapter. */
    public void setTabsFromPagerAdapter(FragmentPagerAdapter adapter) {
        removeAllViews();
        tabs.clear();
        selected = null;
        for (int position = 0; position < adapter.getCount(); position++) {
            Tab tab = newTab();
            tab.text = adapter.getPageTitle(position);
            addTab(tab);
        }
    }

    /** Tab and page follow each other. */
    public void setupWithViewPager(final ViewPager pager) {
        if (tabs.isEmpty() && pager.getAdapter() != null) {
            setTabsFromPagerAdapter(pager.getAdapter());
        }
        final OnTabSelectedListener previous = listener;
        listener = tab -> {
            pager.setCurrentItem(tab.mPosition);
            if (previous != null) {
                previous.onTabSelected(tab);
            }
        };
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset) {
            }

            @Override
            public void onPageSelected(int position) {
                Tab tab = TabLayout.this.getTabAt(position);
                if (tab != null) {
                    // In this stub a swipe selects the tab without calling the listener; the
                    // design library's TabLayout calls it.
                    select(tab, false);
                }
            }
        });
    }

    void select(Tab tab, boolean notify) {
        if (tab == selected) {
            return;
        }
        selected = tab;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setSelected(index == tab.mPosition);
            getChildAt(index).setAlpha(index == tab.mPosition ? 1f : 0.6f);
        }
        if (notify && listener != null) {
            listener.onTabSelected(tab);
        }
    }

    /** A tab: a custom view or a title, and its position. */
    public static class Tab {

        /** Position. */
        public int mPosition = -1;

        final TabLayout parent;
        View custom;
        CharSequence text;

        Tab(TabLayout parent) {
            this.parent = parent;
        }

        /** Sets a custom view. */
        public Tab setCustomView(View view) {
            custom = view;
            return this;
        }

        /** Selects this tab; selecting the selected tab fires nothing. */
        public void select() {
            parent.select(this, true);
        }
    }

    /** Hears which tab is selected. */
    public interface OnTabSelectedListener {
        /** Tab selected. */
        void onTabSelected(Tab tab);
    }
}
