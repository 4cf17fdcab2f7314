/*
 * Stand-in for the chart library's ComponentBase: a part of the chart that can be switched off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    /**
     * Has no effect in this stub; the library hides a disabled part.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
