/*
 * Contract for fragments and views that can reload their content on demand.
 */
package com.briredex.app.ui;

public interface Refreshable {
    public void refresh();
}
