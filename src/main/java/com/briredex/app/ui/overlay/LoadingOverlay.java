/*
 * Shows a MessageDialog in a given container of a fragment manager. show first removes every
 * MessageDialog the manager holds, then adds the new one and runs the pending transactions at
 * once.
 */
package com.briredex.app.ui.overlay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class LoadingOverlay {

    private static final String TAG = LoadingOverlay.class.getSimpleName();

    private final int containerId;
    private final FragmentManager fragmentManager;

    public LoadingOverlay(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public final void clear() {
        final List<Fragment> fragments = fragmentManager.getFragments();

        // When the manager holds no fragments there is nothing to remove.
        if (fragments == null || fragments.size() <= 0) {
            return;
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        for (final Fragment fragment : fragments) {
            if (fragment instanceof MessageDialog) {
                transaction.remove(fragment);
            }
        }

        // commitAllowingStateLoss lets the overlay change even after the host's state was saved,
        // at the cost of that change not being restored.
        transaction.commitAllowingStateLoss();
    }

    public final void show(MessageDialog dialog) {
        clear();

        try {
            fragmentManager.beginTransaction().add(containerId, dialog, MessageDialog.TAG).commitAllowingStateLoss();
        } catch (Exception e) {
        }

        // Runs the queued remove and add now, so the new dialog is in place when show returns.
        fragmentManager.executePendingTransactions();
    }
}
