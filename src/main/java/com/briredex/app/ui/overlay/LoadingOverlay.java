package com.briredex.app.ui.overlay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Keeps at most one MessageDialog in the given container by removing the existing ones before
 * adding a new one.
 */
public class LoadingOverlay {

    private static final String TAG = LoadingOverlay.class.getSimpleName();

    private final int containerId;
    private final FragmentManager activity;

    public LoadingOverlay(FragmentManager activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public final void clear() {
        final List<Fragment> fragments = activity.getFragments();

        // With no fragments there is nothing to remove, so no transaction is begun.
        if (fragments == null || fragments.size() <= 0) {
            return;
        }

        final FragmentTransaction transaction = activity.beginTransaction();

        for (final Fragment fragment : fragments) {
            if (fragment instanceof MessageDialog) {
                transaction.remove(fragment);
            }
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Clears first so that dialogs never stack; exceptions from the commit are swallowed, so show
     * can fail silently.
     */
    public final void show(MessageDialog dialog) {
        clear();

        try {
            activity.beginTransaction().add(containerId, dialog, MessageDialog.TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            e.getMessage();
        }

        activity.executePendingTransactions();
    }
}
