/*
 * Stand-in for the support library's fragment transaction; wraps the
 * framework's android.app.FragmentTransaction.
 */
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds. */
    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    /** Removes. */
    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Hides. */
    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** Shows. */
    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /** Attaches. */
    public FragmentTransaction attach(Fragment fragment) {
        transaction.attach(fragment);
        return this;
    }

    /** Standard open transition. */
    public FragmentTransaction setOpenTransition() {
        transaction.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        return this;
    }

    /** Adds to the back stack. */
    public FragmentTransaction addToBackStack() {
        // The back stack name is always null; the library method takes it as an argument.
        transaction.addToBackStack(null);
        return this;
    }

    /** Commits. */
    public int commit() {
        return transaction.commit();
    }

    /** Commits, allowing state loss. */
    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}
