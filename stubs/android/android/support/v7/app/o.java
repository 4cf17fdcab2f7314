/*
 * Stand-in for the support library's AppCompatActivity (shortened names): a framework Activity
 * whose fragment manager is wrapped as r and whose Toolbar becomes the framework's action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.r;
import android.support.v7.widget.Toolbar;

public class o extends Activity {

    /** The fragment manager. */
    public r b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        b = new r(getFragmentManager());
        super.onCreate(savedInstanceState);
    }

    public r getSupportFragmentManager() {
        return b;
    }

    /** Makes the toolbar the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The delegate that hands out the action bar. */
    public Delegate c() {
        return new Delegate();
    }

    /** Hands out the action bar, or null. */
    public final class Delegate {
        public Bar a() {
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
        public void a(boolean showUp) {
            bar.setDisplayHomeAsUpEnabled(showUp);
        }

        /** Shows the bar. */
        public void a() {
            bar.show();
        }
    }
}
