/*
 * Lets a graph page ask its hosting fragment to reload.
 */
package com.briredex.app.ui.historic;

public interface GraphListener {
    void reload();
}
