/*
 * Stand-in for the support library's pager page-change listener (shortened names).
 */
package android.support.v4.view;

public interface cr {
    /** Scroll state changed. */
    void a(int state);

    /** Scrolled. */
    void a(int position, float offset);

    /** Page selected. */
    void b(int position);
}
