/*
 * Stand-in for the design library's TabLayout (shortened names): a row of tabs, one selected,
 * following a ViewPager when set up with one.
 */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.app.aa;
import android.support.v4.view.ViewPager;
import android.support.v4.view.cr;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private final List<ag> tabs = new ArrayList<>();
    private ac listener;
    private ag selected;

    public TabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A new tab. */
    public ag a() {
        return new ag(this);
    }

    /** Adds a tab, drawn selected or not; the first one added is selected. */
    public void a(ag tab) {
        tab.d = tabs.size();
        tabs.add(tab);
        View view = tab.custom;
        if (view == null) {
            TextView title = new TextView(getContext());
            title.setText(tab.text);
            title.setGravity(Gravity.CENTER);
            title.setPadding(16, 24, 16, 24);
            view = title;
        }
        view.setOnClickListener(v -> tab.a());
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (selected == null) {
            select(tab, false);
        }
        view.setSelected(tab == selected);
        view.setAlpha(tab == selected ? 1f : 0.6f);
    }

    /** The tab at a position, or null past the end. */
    public ag a(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void setOnTabSelectedListener(ac listener) {
        this.listener = listener;
    }

    /** One tab per page, titled by the adapter. */
    public void setTabsFromPagerAdapter(aa adapter) {
        removeAllViews();
        tabs.clear();
        selected = null;
        for (int position = 0; position < adapter.c(); position++) {
            ag tab = a();
            tab.text = adapter.b(position);
            a(tab);
        }
    }

    /** Tab and page follow each other. */
    public void setupWithViewPager(final ViewPager pager) {
        if (tabs.isEmpty() && pager.getAdapter() != null) {
            setTabsFromPagerAdapter(pager.getAdapter());
        }
        final ac previous = listener;
        listener = tab -> {
            pager.setCurrentItem(tab.d);
            if (previous != null) {
                previous.a(tab);
            }
        };
        pager.a(new cr() {
            @Override
            public void a(int state) {
            }

            @Override
            public void a(int position, float offset) {
            }

            @Override
            public void b(int position) {
                ag tab = TabLayout.this.a(position);
                if (tab != null) {
                    select(tab, false);
                }
            }
        });
    }

    void select(ag tab, boolean notify) {
        if (tab == selected) {
            return;
        }
        selected = tab;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setSelected(index == tab.d);
            getChildAt(index).setAlpha(index == tab.d ? 1f : 0.6f);
        }
        if (notify && listener != null) {
            listener.a(tab);
        }
    }
}
