/*
 * Shows one alarm event's notes between a header with the event's details and a footer with the
 * add-note button. Notes arrive here as the API callback. loadAccounts gathers their distinct
 * authors and requests each account, and AccountLoadCallback merges the notes into the list once
 * all accounts have replied, so rows can show each author's name and avatar. With no authors the
 * notes are shown at once. Failures only go to the listener, which reschedules the refresh.
 */
package com.briredex.app.ui.alarms;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.models.Account;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Event;
import com.briredex.app.api.models.Note;
import com.briredex.app.ui.callback.AlarmListener;
import com.briredex.app.ui.image.AvatarLoadTask;
import com.briredex.app.ui.views.GravatarImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NotesAdapter
        extends RecyclerView.Adapter
        implements ObjectCallback {

    /**
     * Null until the first load; row i of the adapter shows entry i - 1 of this list.
     */
    List notes;
    /**
     * Account per author id, or null where the lookup failed; replaced on each load.
     */
    SparseArray accounts;
    final BriredexApi api;
    private static final String TAG = NotesAdapter.class.getSimpleName();
    final Event event;
    final AlarmListener listener;

    public NotesAdapter(Context context, Event alarm, AlarmListener alarmListener) {
        listener = alarmListener;
        event = alarm;
        api = BriredexApi.getInstance(context.getApplicationContext());
    }

    public final void loadAccounts(List objectNotes) {
        // Started empty on each load, since its size is compared with this batch's author count to
        // know when all replies are in.
        accounts = new SparseArray();
        ArrayList userIds = new ArrayList();
        Iterator it = objectNotes.iterator();

        while (it.hasNext()) {
            Note note = (Note) it.next();

            try {
                int userId = note.getCreatedBy();
                // Ids are boxed, so indexOf compares them by value; notes whose author can't be
                // read are left out of the lookups.
                if (userIds.indexOf(userId) == -1) userIds.add(userId);
            } catch (Exception e) {
            }
        }

        it = userIds.iterator();

        while (it.hasNext()) {
            int userId = (Integer) it.next();
            // One request per distinct author, each with its own callback sharing the same id list
            // and notes.
            api.loadUserAccount(userId, new AccountLoadCallback(this, userId, userIds, objectNotes));
        }

        // With no authors no account is loaded, so the notes are taken as they are here and the
        // listener is told, which keeps the refresh going.
        if (userIds.isEmpty()) {
            // A copy, so later merges change the adapter's list and not the caller's.
            notes = new ArrayList(objectNotes);
            notifyDataSetChanged();
            listener.updateEmptyState();
        }
    }

    @Override
    public final void onError(Exception error) {
        listener.showError(error);
    }

    @Override
    public final void onSuccess(Object obj) {
        List notes = (List) obj;
        loadAccounts(notes);
    }

    @Override
    public int getItemCount() { return notes != null ? notes.size() + 2 : 2; }

    @Override
    public int getItemViewType(int position) {
        // Example with three notes: five rows, of types 0, 1, 1, 1, 2. Position 0 is checked
        // first, so the header is never taken for the footer.
        if (position == 0) return 0;
        else if (position == getItemCount() - 1) return 2;
        else return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder class, not the position, picks what to bind; the footer holder needs no
        // binding here.
        if (viewHolder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) viewHolder;

            try {
                Date date = event.getEventDate();

                SimpleDateFormat dayFormatter = new SimpleDateFormat("d MMM yyyy", Locale.UK);
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.UK);

                try {
                    TimeZone timeZone = api.getSelectedLocation().getTimeZone();
                    timeFormatter.setTimeZone(timeZone);
                    dayFormatter.setTimeZone(timeZone);
                } catch (Exception error) { /* ignore time-zone errors */ }

                String dateString = dayFormatter.format(date);
                String timeString = timeFormatter.format(date);

                header.dateView.setText(dateString);
                header.timeView.setText(timeString);
            } catch (Exception error) {
                // Hidden but kept in layout, so the header keeps its shape when the event's date
                // can't be read.
                header.dateView.setVisibility(View.INVISIBLE);
                header.timeView.setVisibility(View.INVISIBLE);
            }

            List<Device> devices = api.getAvailableDevices();

            // Every device is checked, so the last one matching the event's resource id sets the
            // meter name; with no match the text is left as it was.
            if (devices != null) for (Device device : devices) {
                try {
                    int eventDeviceId = event.getResourceId();
                    int deviceId = device.getDeviceId();
                    if (eventDeviceId == deviceId) {
                        header.meterNameView.setText(device.getName());
                    }
                } catch(Exception e) { }
            }

            try {
                header.titleView.setText(event.getName());
            } catch (Exception error) {
                header.titleView.setText("Unknown Event Title");
            }

            try {
                header.descriptionView.setText(event.getDescription());
            } catch (Exception error) {
                header.descriptionView.setText("Unknown Event Description");
            }
        } else if (viewHolder instanceof NoteHolder) {
            // Minus one for the header row at position 0.
            Note note = (Note) notes.get(position - 1);
            NoteHolder noteHolder = (NoteHolder) viewHolder;

            try {
                noteHolder.noteView.setText(note.getContent());
            } catch (Exception error) {
                noteHolder.noteView.setText("Unable to Load Note");
            }

            try {
                // A reused holder shows the author again, in case an earlier note hid it.
                noteHolder.userView.setVisibility(View.VISIBLE);
                noteHolder.avatarView.setVisibility(View.VISIBLE);
                int userId = note.getCreatedBy();

                // Thrown to reach the catch, which hides the author for notes whose account failed
                // to load or was never requested.
                if (accounts.get(userId) == null) throw new Exception("No Account");

                Account account = (Account) accounts.get(userId);
                noteHolder.userView.setText(account.getName());

                GravatarImageView avatar = noteHolder.avatarView;
                String email = account.getEmail();

                // ready and the email it loaded stop the same avatar loading again when the holder
                // is bound again; a holder reused for another author loads that author's.
                if (!avatar.ready || !email.equals(avatar.getTag())) {
                    new AvatarLoadTask(avatar.avatarView, avatar.progressBar).execute(email);
                    avatar.ready = true;
                    avatar.setTag(email);
                }
            } catch (Exception error) {
                noteHolder.userView.setVisibility(View.GONE);
                noteHolder.avatarView.setVisibility(View.GONE);
            }

            try {
                noteHolder.dateView.setVisibility(View.VISIBLE);
                Date date = note.getDate();

                // One pattern with the time first, in 24-hour form, and UK month names. It uses
                // the location's zone when that can be read, else the device's.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm d MMM yyyy", Locale.UK);

                try {
                    TimeZone timeZone = api.getSelectedLocation().getTimeZone();
                    formatter.setTimeZone(timeZone);
                } catch (Exception e) { /* ignore time-zone errors */ }

                String timeStamp = formatter.format(date);
                noteHolder.dateView.setText(timeStamp);
            } catch (Exception error) {
                // The view is shown again at the top of the next bind, so hiding it here does not
                // stick to a reused holder.
                noteHolder.dateView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        // View types match getItemViewType: 0 header, 1 note, 2 footer with the add-note button
        // wired to the listener.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_header, parent, false);
                viewHolder = new HeaderHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_note, parent, false);
                viewHolder = new NoteHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_footer, parent, false);
                viewHolder = new AddNoteHolder(view, listener);
                break;

            default:
        }

        return viewHolder;
    }
}
