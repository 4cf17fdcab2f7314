/*
 * Model is the shared base for the JSON-backed API records. It keeps one JSONObject with generic
 * get, has and put access, and subclasses add typed getters over it. The same JSON text is written
 * out both by Android parcelling and by Java serialization, through writeObject and readObject,
 * and each path rebuilds the object from that text.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Model implements Parcelable, Serializable {

	/**
	 * Backing record for every getter. It stays null if the Parcel constructor fails to parse, and
	 * later property calls then fail.
	 */
	protected JSONObject data;
		
	/**
	 * Reads the single string written by writeToParcel. A parse failure is logged and not
	 * rethrown.
	 */
	public Model(Parcel in) {
		try {
			this.data = new JSONObject(in.readString());
		} catch (Exception e) {
			BriredexApi.Log("Error Loading Class: " + e.getMessage());
		}
	}

	Model(JSONObject data) {
		this.data = data;
	}
	
	/**
	 * Throws JSONException if the key is absent. A JSON null comes back as JSONObject.NULL, whose
	 * text is "null".
	 */
	public Object getProperty(String property) throws JSONException {
		return this.data.get(property);
	}

	public boolean hasProperty(String property) {
		return this.data.has(property);
	}

	@Override public int describeContents() {
        return 0;
    }

	/**
	 * Each subclass chooses which JSON key supplies its id.
	 */
	public abstract int getId();

	/**
     * Because JSONObject is not Serializable, we set and get properties via our own defined Serialization methods.
     */
	private void readObject(ObjectInputStream in) throws IOException {
		try {
			this.data = new JSONObject(in.readUTF());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(this.data.toString());
	}
	
	public void setProperty(String property, Object value) throws JSONException {
		this.data.put(property, value);
	}

	/**
	 * The record is written as one string, matching the single readString in the Parcel
	 * constructor.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data.toString());
    }

}
