/*
 * Stand-in for the design library's tab-selected listener (shortened names).
 */
package android.support.design.widget;

public interface ac {
    /** Tab selected. */
    void a(ag tab);
}
