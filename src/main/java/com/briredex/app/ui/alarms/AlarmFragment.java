/*
 * Shows one alarm event with its notes and lets the user add a note. The event comes in through
 * the arguments and NotesAdapter fills the list. A Handler runs RefreshRunnable to fetch the notes
 * again: at once on resume, then 30 seconds after each finished update or error, and not at all
 * while paused. Adding a note opens a dialog whose send button hands the text to
 * SendNoteClickListener.
 */
package com.briredex.app.ui.alarms;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Event;
import com.briredex.app.ui.callback.AlarmListener;

public class AlarmFragment extends Fragment implements AlarmListener {

    public static final String TAG = AlarmFragment.class.getSimpleName();
    /**
     * Shared with the note callbacks so each new message can cancel the one still showing.
     */
    Toast toast;

    Event alarm;
    BriredexApi api;
    NotesAdapter adapter;
    /**
     * Created in onCreate, so the refresh calls rely on that having run first, as it does before
     * onResume and onPause.
     */
    private Handler handler;

    private final Runnable refreshTask = new RefreshRunnable(this);

    private void cancelRefresh() { handler.removeCallbacks(refreshTask); }

    private void scheduleRefresh(final boolean immediate) {
        // Removing any pending run first keeps at most one refresh queued at a time.
        cancelRefresh();
        // only while the fragment is added, shown and its view is attached and visible
        if (isAdded() && !mHidden && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE) {
            if (immediate) {
                handler.post(refreshTask);
            } else {
                // Delay in milliseconds: 30000 is 30 seconds between a finished load and the next
                // fetch.
                handler.postDelayed(refreshTask, 30000);
            }
        }
    }

    public static AlarmFragment newInstance(Event alarmEvent) {
        AlarmFragment alarmFragment = new AlarmFragment();
        Bundle args = new Bundle();
        args.putParcelable("alarm", alarmEvent);
        alarmFragment.setArguments(args);
        return alarmFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_alarm, parent, false);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setHasFixedSize(true);
        list.setAdapter(adapter);

        return view;
    }

    @Override
    public final void showLoading() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = BriredexApi.getInstance(mActivity.getApplicationContext());
        Bundle args = mArguments;
        // Must use the same key newInstance wrote; the adapter is built from this event, so this
        // read comes first.
        alarm = args.getParcelable("alarm");
        adapter = new NotesAdapter(mActivity, alarm, this);
        handler = new Handler();
    }

    @Override
    public final void onItemClick(View view, int layoutPosition) {
        if (view.getId() == R.id.add_note) {
            final View dialogView = View.inflate(mActivity, R.layout.note_form, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.LightDialog);

            // Setting the builder's params directly gives the dialog the inflated form as its
            // content view with no extra spacing.
            builder.P.mView = dialogView;
            builder.P.mViewLayoutResId = 0;
            builder.P.mViewSpacingSpecified = false;

            String cancel = getResources().getString(R.string.cancel);
            builder.P.mNegativeButtonText = cancel;
            // A null listener leaves the cancel button just closing the dialog.
            builder.P.mNegativeButtonListener = null;

            AlertDialog dialog = builder.setPositiveButton(R.string.send_note, new SendNoteClickListener(this, dialogView)).create();

            Window dialogWindow = dialog.getWindow();
            // Clearing these flags lets the form's text field take focus and bring up the
            // keyboard, which the next line asks to show on opening.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.show();
        }
    }

    @Override
    public final void showError(Exception error) {
        scheduleRefresh(false);
    }

    @Override
    public final void updateEmptyState() {
        scheduleRefresh(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        scheduleRefresh(true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        cancelRefresh();
    }
}
