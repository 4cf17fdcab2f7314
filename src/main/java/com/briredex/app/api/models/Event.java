/*
 * Event wraps an event's JSON record and reads its name, description, id, start time, related
 * resource id and whether it carries notes. Each getter looks up one key through
 * Model.getProperty. A missing key makes the getter pass a message to BriredexApi.Log and then
 * throw a plain Exception, which @SneakyThrows lets escape.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;

import java.util.Date;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event extends Model {

	public static final Parcelable.Creator CREATOR = new EventCreator();

	public Event(Parcel in) {
		super(in);
	}

	public Event(JSONObject data) {
		super(data);
	}

	/**
	 * Returns eventDescription as text. A JSON null becomes the string "null".
	 */
	@SneakyThrows
	public String getDescription() {
		try {
			return this.getProperty("eventDescription").toString();                                        // Return Event Description
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Event Description Error: " + e.getMessage());                                    // Log Generic Exception
			throw new Exception("Could not retrieve Event description");                                      // Throw Generic Exception
		}
	}

	/**
	 * eventStartTs holds seconds since the Unix epoch, while java.util.Date expects milliseconds.
	 */
	@SneakyThrows
	public Date getEventDate() {
		try {
			final long timeStamp = Long.valueOf(this.getProperty("eventStartTs").toString());               // Get Timestamp
			// Converts seconds to milliseconds: a timestamp of 1000 gives a Date 1,000,000 ms
			// after the epoch. The long arithmetic keeps large second counts from overflowing.
			return new Date(timeStamp * 1000);                                                              // Return Date
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Event Ts Error: " + e.getMessage());                                             // Log Generic Exception
			throw new Exception("Could not retrieve Event Start Ts");                                         // Throw Generic Exception
		}
	}

	/**
	 * Parses eventId as an int. Non-numeric text throws NumberFormatException, which passes
	 * through uncaught.
	 */
	@SneakyThrows
	@Override public int getId() {
		try {
			return Integer.valueOf(this.getProperty("eventId").toString());                                 // Return Event Id
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Event Id Error: " + e.getMessage());                                             // Log Generic Exception
			throw new Exception("Could not retrieve Event Id");                                               // Throw Generic Exception
		}
	}

	@SneakyThrows
	public String getName() {
		try {
			return this.getProperty("eventName").toString();                                           // Return Event Name
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Event Name Error: " + e.getMessage());                                           // Log Generic Exception
			throw new Exception("Could not retrieve Event name");                                             // Throw Generic Exception
		}
	}

	/**
	 * Maps a JSON null resourceId to 0, so 0 means that no resource is linked.
	 */
	@SneakyThrows
	public int getResourceId() {
		try {
			String resourceId = this.getProperty("resourceId").toString();                      		// Get Resource Id
			// For example, "15" gives 15 and null gives 0. Any other non-numeric text throws
			// NumberFormatException.
			return resourceId.equals("null") ? 0 : Integer.valueOf(resourceId);								// Return resourceId
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Event resourceId Error: " + e.getMessage());                                     // Log Generic Exception
			throw new Exception("Could not retrieve Event resourceId");                                       // Throw Generic Exception
		}
	}

	/**
	 * A missing notes key throws an exception rather than returning false.
	 */
	@SneakyThrows
	public boolean hasResponses() {
		try {
			// Only the type is checked, so an empty notes array still returns true, while a JSON
			// null or any non-array value returns false.
			return (this.getProperty("notes") instanceof JSONArray);                                        // Return True if notes exist
		} catch (JSONException e) {                                                                             // JSON Exception
			BriredexApi.Log("Event Notes Error: " + e.getMessage());                                          // Log Generic Exception
			throw new Exception("Could not retrieve Event Notes List");                                       // Throw Generic Exception
		}
	}

}
