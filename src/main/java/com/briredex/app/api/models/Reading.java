/*
 * Wraps one sensor reading held as JSON: a timestamp plus numeric fields looked up by
 * ReadingProperty. Every getter reads through Model's getProperty, logs through BriredexApi.Log
 * and rethrows lookup failures as an undeclared checked Exception. ReadingCreator restores
 * instances from a Parcel through the Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.query.ReadingProperty;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Reading extends Model {
    public Reading(JSONObject object) {
        super(object);
    }

    @Override
    public int getId() {
        try {
            // The timestamp doubles as the id, so ts must be an integer string that fits an int,
            // or NumberFormatException is thrown.
            return Integer.valueOf(getProperty("ts").toString());
        } catch (JSONException e) {
            BriredexApi.Log("Reading Id Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Reading Id"));
        }
    }

    /**
     * Get Date Reading Taken
     * @return  Date
     * @throws Exception  Couldn't retrieve time of Reading
     */
    public Date getDate() {
        try {
            // ts is in epoch seconds, so it is scaled to milliseconds for Date: 1500000000 becomes
            // 1500000000000.
            Long epoch = Long.valueOf(getProperty("ts").toString());
            return new Date(epoch * 1000);
        } catch (JSONException e) {
            BriredexApi.Log("Reading Field TS Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Reading TS"));
        }
    }

    public Float getField(ReadingProperty name) {
        try {
            // The property's toString gives the JSON key, and the value is parsed as a float, so a
            // non-numeric value throws NumberFormatException.
            return Float.valueOf(getProperty(name.toString()).toString());
        } catch (JSONException e) {
            BriredexApi.Log("Reading Field (" + name.toString() + ") Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Reading Field: " + name.toString()));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, letting a checked Exception through
        // undeclared; it never returns.
        throw (T) thrown;
    }

    /**
     * Parcelable lookup finds this field by name, so its name and public static final modifiers
     * must stay.
     */
    public static final Parcelable.Creator CREATOR = new ReadingCreator();

    public Reading(Parcel in) {
        super(in);
    }

    protected JSONObject units;

    /**
     * Replaces any units object stored earlier.
     */
    public void addUnits(JSONObject units) {
        this.units = units;
    }

}
