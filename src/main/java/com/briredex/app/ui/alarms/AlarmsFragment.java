package com.briredex.app.ui.alarms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.api.models.Event;
import com.briredex.app.ui.Refreshable;
import com.briredex.app.ui.callback.AlarmListener;
import com.briredex.app.ui.overlay.LoadingOverlay;
import com.briredex.app.ui.overlay.MessageDialog;
import com.briredex.app.ui.views.decoration.ListItemDecoration;

/**
 * Lists today's events and opens a detail fragment when one is tapped; the shared overlay shows
 * loading, error and empty states in turn.
 */
public class AlarmsFragment extends Fragment implements Refreshable, AlarmListener
{
    public static final String TAG = AlarmsFragment.class.getSimpleName();

    private LoadingOverlay   overlay;
    EventsAdapter            adapter;

    private Event pendingEvent;

    /**
     * When set, the next time the list is shown it reloads today's events and clears the flag.
     */
    public boolean refreshPending = false;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container)
    {
        // Inflated without attaching to the container, as the fragment's view must not be added by
        // the inflater.
        final View view = inflater.inflate(R.layout.fragment_alarms, container, false);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);
        // The adapter is created in onCreate(Bundle), which must run before this view
        // is built.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListItemDecoration(mActivity));

        return view;
    }

    /*
     * Notification of new data pull
     */
    @Override
    public final void showLoading()
    {
        // Each state replaces whatever message the overlay shows, so only one message is visible
        // at a time.
        final MessageDialog msg = MessageDialog.newInstance(getResources().getString(R.string.loading_data));
        overlay.show(msg);
    }

    @Override
    public final void onCreate(final android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overlay = new LoadingOverlay(getSupportChildFragmentManager(), R.id.overlay);
        adapter = new EventsAdapter(mActivity, this);
    }

    @Override
    public final void onItemClick(final View view, final int position)
    {
        // A tap while the list is reloading, or before the row has a position, opens nothing.
        if (position < 0 || position >= adapter.getItemCount()) return;
        showDetail(adapter.getEvent(position));
    }

    /* PUBLIC DATA NOTIFICATIONS */
    @Override
    public final void showError(final Exception ex)
    {
        final MessageDialog msg = MessageDialog.newInstance(
                R.drawable.ic_action_warning,
                getString(R.string.alarms_load_error));
        // Retry reloads with false, the same as the empty state's Check button.
        msg.setButton(getResources().getString(R.string.retry), new ErrorRetryListener(this));
        overlay.show(msg);
    }

    @Override
    public final void onHiddenChanged(final boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // A pending refresh is applied when the list comes into view.
        if (!hidden && refreshPending)
        {
            adapter.loadTodayEvents(false);
            refreshPending = false;
        }
    }

    @Override
    public final void updateEmptyState()
    {
        // The overlay is always hidden first, so a loading or error message never stays up over
        // data.
        overlay.clear();
        // Zero items swaps the hidden overlay for the empty-state message.
        if (adapter.getItemCount() == 0)
        {
            final MessageDialog msg = MessageDialog.newInstance(
                    R.drawable.ic_action_notifications,
                    getString(R.string.no_alarms));
            msg.setButton(getResources().getString(R.string.check), new EmptyStateCheckListener(this));
            overlay.show(msg);
        }
    }

    @Override
    public final void refresh()
    {
        adapter.loadTodayEvents(true);
    }

    /*
    * Load the needed fragment
    */
    @Override
    public final void onResume()
    {
        super.onResume();

        // A pending event takes priority; it is cleared after showing so it opens only once.
        if (pendingEvent != null)
        {
            showDetail(pendingEvent);
            pendingEvent = null;
        }
        else if (mFragmentManager.findFragmentByTag(AlarmFragment.TAG) != null)
        {
            mFragmentManager.popBackStack();
        }
    }
    
    private void showDetail(final Event event)
    {
        final Fragment listFragment = mFragmentManager.findFragmentByTag(TAG);
        AlarmFragment detail = AlarmFragment.newInstance(event);
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();

        transaction.setOpenTransition();
        // The fragment found under this list's TAG is hidden and the detail fragment is put in
        // fragment_container under its own TAG, before the transaction joins the back stack.
        transaction.hide(listFragment);
        transaction.add(R.id.fragment_container, detail, AlarmFragment.TAG);
        transaction.addToBackStack();
        transaction.commit();
    }
}
