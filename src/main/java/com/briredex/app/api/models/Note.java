/*
 * Wraps a note's JSON properties, read through Model's getProperty, and exposes its id, text,
 * author id and creation time. Each getter logs through BriredexApi.Log and rethrows an undeclared
 * checked Exception when the property lookup raises JSONException. A Note can also be rebuilt from
 * a Parcel through NoteCreator, which calls the Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Note extends Model {
    public Note(JSONObject properties) {
        super(properties);
    }

    public Note(Parcel in) {
        super(in);
    }

    @Override
    public int getId() {
        try {
            // noteId is read as text and then parsed, so a value that is not an integer throws
            // NumberFormatException, which this catch does not handle.
            return Integer.valueOf(getProperty("noteId").toString());
        } catch (JSONException e) {
            BriredexApi.Log("Note Id Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Note Id"));
        }
    }

    public String getContent() {
        try {
            return getProperty("note").toString();
        } catch (JSONException e) {
            BriredexApi.Log("Note Content Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Note content"));
        }
    }

    public int getCreatedBy() {
        try {
            // createdBy is parsed the same way as noteId, so it too must be an integer string.
            return Integer.valueOf(getProperty("createdBy").toString());
        } catch (JSONException e) {
            BriredexApi.Log("Note Created By Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Note CreatedBy"));
        }
    }

    /**
     * Get Date Note Created
     * @return  Date
     * @throws Exception  Couldn't retrieve creation time of Note
     */
    public Date getDate() {
        try {
            Long epoch = Long.valueOf(getProperty("createdTs").toString());
            // createdTs holds seconds since the epoch, but Date takes milliseconds, so 1500000000
            // becomes 1500000000000.
            return new Date(epoch * 1000);
        } catch (JSONException e) {
            BriredexApi.Log("Note CreatedTs Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Note CreatedTs"));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the checked
        // Exception without a throws clause. The throw written before each call only satisfies the
        // compiler, since this method never returns.
        throw (T) thrown;
    }

    /**
     * Parcelable lookup finds this field by name, so its name and public static final modifiers
     * must stay.
     */
    public static final Parcelable.Creator CREATOR = new NoteCreator();
}
