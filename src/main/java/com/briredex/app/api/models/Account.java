/*
 * Account wraps an account's JSON record and reads its email, name and numeric id from it. Each
 * getter looks up one key through Model.getProperty and returns its text form. A missing key makes
 * the getter pass a message to BriredexApi.Log and then throw a plain Exception, which
 * @SneakyThrows lets escape without a throws clause.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends Model {

    /**
     * Parcel creator that Android uses to rebuild an Account from the JSON string written by
     * Model.writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new AccountCreator();

    public Account(Parcel in) {
        super(in);
    }

    public Account(JSONObject data) {
        super(data);
    }

    /**
     * Any JSON value under emailAddress is returned as its text, so a JSON null comes back as the
     * string "null".
     */
    @SneakyThrows
    public String getEmail() {
        try {
            return this.getProperty("emailAddress").toString();                                                          // Return Email Address
        } catch (JSONException e) {                                                                                      // JSON Exception
            BriredexApi.Log("Account Email Error: " + e.getMessage());                                                  // Log Generic Exception
            throw new Exception("Could not retrieve Account Email");                                                     // Throw Generic Exception
        }
    }

    /**
     * The accountId value may be a number or numeric text: 12 and "12" both give 12. Non-numeric
     * text throws NumberFormatException, which this catch does not handle.
     */
    @SneakyThrows
    @Override public int getId() {
        try {
            return Integer.valueOf(this.getProperty("accountId").toString());                                            // Return Account Id
        } catch (JSONException e) {                                                                                      // JSON Exception
            BriredexApi.Log("Account Id Error: " + e.getMessage());                                                     // Log Generic Exception
            throw new Exception("Could not retrieve Account Id");                                                        // Throw Generic Exception
        }
    }

    /**
     * Reads accountName. A missing key produces a generic exception, so callers cannot tell which
     * key was absent without the log.
     */
    @SneakyThrows
    public String getName() {
        try {
            return this.getProperty("accountName").toString();                                                           // Return Account Name
        } catch (JSONException e) {                                                                                      // JSON Exception
            BriredexApi.Log("Account Name Error: " + e.getMessage());                                                   // Log Generic Exception
            throw new Exception("Could not retrieve Account name");                                                      // Throw Generic Exception
        }
    }

}
