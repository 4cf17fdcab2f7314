/*
 * Stand-in for the support library's AppCompatActivity: a framework Activity whose fragment
 * manager is wrapped as the support FragmentManager and whose Toolbar becomes the framework's
 * action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** The fragment manager. */
    public FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFragmentManager = new FragmentManager(getFragmentManager());
        super.onCreate(savedInstanceState);
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragmentManager;
    }

    /** Makes the toolbar the action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The delegate that hands out the action bar. */
    public Delegate getDelegate() {
        // A new Delegate on every call; the library keeps one per activity.
        return new Delegate();
    }

    /** Hands out the action bar, or null. */
    public final class Delegate {
        public Bar getSupportActionBar() {
            ActionBar bar = getActionBar();
            return bar == null ? null : new Bar(bar);
        }
    }

    /** The action bar. */
    public static final class Bar {
        private final ActionBar bar;

        Bar(ActionBar bar) {
            this.bar = bar;
        }

        /** Shows the Up arrow. */
        public void setDisplayHomeAsUpEnabled(boolean showUp) {
            bar.setDisplayHomeAsUpEnabled(showUp);
        }

        /** Shows the bar. */
        public void show() {
            bar.show();
        }
    }
}
