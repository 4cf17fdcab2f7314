package com.briredex.app.ui.overlay;

import android.support.v4.app.Fragment;
import android.support.v4.app.ab;
import android.support.v4.app.r;

import java.util.List;

/**
 * Keeps at most one MessageDialog in the given container by removing the existing ones before
 * adding a new one.
 */
public class LoadingOverlay {

    private static final String TAG = LoadingOverlay.class.getSimpleName();

    private final int containerId;
    private final r activity;

    public LoadingOverlay(r activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public final void clear() {
        final List<Fragment> fragments = activity.e();

        // With no fragments there is nothing to remove, so no transaction is begun.
        if (fragments == null || fragments.size() <= 0) {
            return;
        }

        final ab transaction = activity.a();

        for (final Fragment fragment : fragments) {
            if (fragment instanceof MessageDialog) {
                transaction.a(fragment);
            }
        }

        transaction.d();
    }

    /**
     * Clears first so that dialogs never stack; exceptions from the commit are swallowed, so show
     * can fail silently.
     */
    public final void show(MessageDialog dialog) {
        clear();

        try {
            activity.a().a(containerId, dialog, MessageDialog.TAG).d();
        } catch (Exception e) {
            e.getMessage();
        }

        activity.b();
    }
}
