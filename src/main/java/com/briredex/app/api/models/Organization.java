/*
 * Wraps an organization's JSON properties and exposes its id, name, currency symbol and time zone,
 * each read by key through Model's getProperty. Failures are logged through BriredexApi.Log and
 * rethrown as an undeclared checked Exception. OrganizationCreator rebuilds instances from a
 * Parcel through the Parcel constructor at the end of the class.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends Model {
    public Organization(JSONObject object) {
        super(object);
    }

    @Override
    public int getId() {
        try {
            // The id is read as text and parsed, so a non-numeric organizationId throws
            // NumberFormatException, which is not caught here.
            return Integer.valueOf(getProperty("organizationId").toString());
        } catch (JSONException e) {
            BriredexApi.Log("Organization Id Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Organization Id"));
        }
    }

    public String getName() {
        try {
            return getProperty("organizationName").toString();
        } catch (JSONException e) {
            BriredexApi.Log("Organization Name Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Organization name"));
        }
    }

    public String getCurrencySymbol() {
        try {
            return getProperty("currencySymbol").toString();
        } catch (JSONException e) {
            BriredexApi.Log("Currency Symbol Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Currency Symbol"));
        }
    }

    public TimeZone getTimeZone() {
        try {
            String timezone = getProperty("timeZone").toString();
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad name
            // yields GMT rather than an error. This catch takes any Exception, so a failed lookup
            // and a failed parse are both rethrown.
            return TimeZone.getTimeZone(timezone);
        } catch (Exception e) {
            BriredexApi.Log("Organization Timezone Error: " + e.getMessage());
            throw sneakyThrow(new Exception("Could not retrieve Organization Timezone"));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where this is called, so a checked Exception passes
        // without a throws clause; the method never returns.
        throw (T) thrown;
    }

    /**
     * Parcelable lookup finds this field by name, so its name and public static final modifiers
     * must stay.
     */
    public static final Parcelable.Creator CREATOR = new OrganizationCreator();

    /**
     * Used by OrganizationCreator to restore an instance written to a Parcel.
     */
    public Organization(Parcel in) {
        super(in);
    }
}
