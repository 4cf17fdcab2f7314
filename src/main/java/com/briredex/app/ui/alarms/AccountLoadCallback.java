/*
 * Receives one user-account reply per distinct note author and, once every author has replied,
 * merges the freshly fetched notes into the list NotesAdapter shows. Each instance stores its
 * reply, or null on failure, in the adapter's shared accounts array. The call that brings that
 * array's size up to the number of authors does the merge: it removes shown notes absent from the
 * fetch, inserts new ones, then asks the listener to update, which reschedules the refresh. The
 * onError and onSuccess paths differ only in what they store.
 */
package com.briredex.app.ui.alarms;

import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.models.Account;
import com.briredex.app.api.models.Note;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AccountLoadCallback implements ObjectCallback {
    final NotesAdapter adapter;
    final int userId;
    /**
     * All distinct author ids of this fetch, shared by every callback of it; its size is the count
     * of replies to wait for.
     */
    final ArrayList userIds;
    /**
     * The notes just fetched, in the order the merge copies new ones in.
     */
    final List notes;


    AccountLoadCallback(NotesAdapter notesAdapter, int userID, ArrayList userIDs, List objectNotes) {
        adapter = notesAdapter;
        userId = userID;
        userIds = userIDs;
        notes = objectNotes;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onError(Exception error) {
        // A failed lookup still stores a key, so it counts towards the total and the merge is not
        // held up; the null makes the note rows hide the author.
        adapter.accounts.put(userId, null);
        // Example: notes by users 7, 7 and 9 give two ids, so only the second of the two replies,
        // whichever arrives last, runs the merge.
        if (adapter.accounts.size() == userIds.size()) {

            if (adapter.notes == null) {
                adapter.notes = new ArrayList();
            }

            int j = 0;
            Iterator it1 = adapter.notes.iterator();

            while (it1.hasNext()) {
                Note shownNote = (Note) it1.next();

                boolean found = false;
                Iterator it2 = notes.iterator();

                while (it2.hasNext()) {
                    Note incomingNote = (Note) it2.next();

                    try {
                        boolean idsMatch = incomingNote.getId() == shownNote.getId();
                        if (idsMatch) {
                            found = true;
                            break;
                        }
                    } catch (Exception ignored) { /* skip notes whose id can't be read */ }
                }

                if (!found) {
                    it1.remove();
                    // Positions are offset by one because the header row sits at adapter position
                    // 0; j counts only kept notes, so it is the removed note's current index.
                    adapter.notifyItemRemoved(j + 1);
                } else {
                    j++;
                }
            }

            j = 0;
            it1 = notes.iterator();

            while (it1.hasNext()) {
                Note incomingNote = (Note) it1.next();

                boolean found = false;
                Iterator it2 = adapter.notes.iterator();

                while (it2.hasNext()) {
                    Note shownNote = (Note) it2.next();

                    try {
                        boolean idsMatch = incomingNote.getId() == shownNote.getId();
                        if (idsMatch) {
                            found = true;
                            break;
                        }
                    } catch (Exception ignored) { /* skip notes whose id can't be read */ }
                }

                if (!found) {
                    // j is the incoming note's index, so new notes land where they sit in the
                    // fetch: shown A, C and fetched A, B, C put B at index 1 and notify position
                    // 2.
                    adapter.notes.add(j, incomingNote);
                    adapter.notifyItemInserted(j + 1);
                }

                j++;
            }

            adapter.listener.updateEmptyState();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSuccess(Object obj) {
        Account account = (Account) obj;
        adapter.accounts.put(userId, account);
        if (adapter.accounts.size() == userIds.size()) {

            if (adapter.notes == null) {
                adapter.notes = new ArrayList();
            }

            int j = 0;
            Iterator it1 = adapter.notes.iterator();

            while (it1.hasNext()) {
                Note shownNote = (Note) it1.next();

                boolean found = false;
                Iterator it2 = notes.iterator();

                while (it2.hasNext()) {
                    Note incomingNote = (Note) it2.next();

                    try {
                        boolean idsMatch = incomingNote.getId() == shownNote.getId();
                        if (idsMatch) {
                            found = true;
                            break;
                        }
                    } catch (Exception ignored) { /* skip notes whose id can't be read */ }
                }

                if (!found) {
                    it1.remove();
                    adapter.notifyItemRemoved(j + 1);
                } else {
                    j++;
                }
            }

            j = 0;
            it1 = notes.iterator();

            while (it1.hasNext()) {
                Note incomingNote = (Note) it1.next();

                boolean found = false;
                Iterator it2 = adapter.notes.iterator();

                while (it2.hasNext()) {
                    Note shownNote = (Note) it2.next();

                    try {
                        boolean idsMatch = incomingNote.getId() == shownNote.getId();
                        if (idsMatch) {
                            found = true;
                            break;
                        }
                    } catch (Exception ignored) { /* skip notes whose id can't be read */ }
                }

                if (!found) {
                    adapter.notes.add(j, incomingNote);
                    adapter.notifyItemInserted(j + 1);
                }

                j++;
            }

            adapter.listener.updateEmptyState();
        }
    }
}
