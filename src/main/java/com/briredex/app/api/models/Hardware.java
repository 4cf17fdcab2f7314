/*
 * Hardware wraps a meter host's JSON record and adds a network address and optional port that the
 * scanner sets through setters. isHostingDevice searches the host's meters list for an entry whose
 * MAC matches a Device; on a match it records the link on that Device. HardwareReadingsQuery then
 * builds one readings URL per Hardware from getIPAddress and getPort. The address and port are
 * fields only, so writeToParcel does not include them.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.scanner.NetworkHardware;

import java.net.InetAddress;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hardware extends Model implements NetworkHardware {

	public static final Parcelable.Creator CREATOR = new HardwareCreator();

    /**
     * Set with setIPAddress. getIPAddress throws until it has been set.
     */
    protected InetAddress address;
	/**
	 * Optional port. When it is null, HardwareReadingsQuery leaves the port out of the URL.
	 */
	protected Integer port;
	
	public Hardware(Parcel in) {
		super(in);
	}
	
	public Hardware(JSONObject data) {
		super(data);
	}
	
    @SneakyThrows
    @Override public InetAddress getIPAddress() {
        if (this.address == null) {
            throw new Exception("IP Address not set");
        } else {
            return this.address;
        }
    }

	/**
	 * Reads macAddress and parses it as an int through Integer.valueOf. Text that does not parse
	 * throws NumberFormatException, which escapes the JSONException catch.
	 */
	@SneakyThrows
	@Override public int getId() {
		try {
			return Integer.valueOf(this.getProperty("macAddress").toString());                              // Return Hardware Id
		} catch (JSONException e) {                                                                         // JSON Exception
			throw new Exception("Could not retrieve Hardware Id");                                   // Throw Generic Exception
		}
	}

	@SneakyThrows
	@Override public String getMacAddress() {
		try {
			return this.getProperty("macAddress").toString();                                               // Return Mac Address
		} catch (JSONException e) {                                                                         // JSON Exception
			throw new Exception("Could not retrieve Hardware Mac Address");                                   // Throw Generic Exception
		}
	}

	/**
	 * Casts meters to JSONArray. A value of any other type throws ClassCastException, which is not
	 * caught here.
	 */
	@SneakyThrows
	public JSONArray getMeters() {
		try {
			return (JSONArray)this.getProperty("meters");                                                   // Return Array of Meters
		} catch (JSONException e) {                                                                         // JSON Exception
			throw new Exception("Could not retrieve Hardware Meters");                                        // Throw Generic Exception
		}
	}

	/**
	 * May return null if setPort was never called.
	 */
	public Integer getPort() {
		return this.port;																					// Return Port Number
	}
	
	@SneakyThrows
	public String getTimeZone() {
		try {
			return this.getProperty("timeZone").toString();                                                 // Return Time Zone
		} catch (JSONException e) {                                                                         // JSON Exception
			throw new Exception("Could not retrieve Hardware Meters");                                        // Throw Generic Exception
		}
	}
	
	/**
	 * Returns false for any failure, including a missing meters key, a meter with no "mac" or
	 * "id", or an id that is not an integer, and logs the message. A failure inside setHardwareId
	 * can leave the device linked even though false is returned.
	 */
	@Override public boolean isHostingDevice(Device channel) {
		try {
            // getMeters reads the array from the JSON again on each pass and for each element.
            // This relies on the stored meters array not being replaced during the loop.
            for (int index = 0; index < this.getMeters().length(); index++) {           		// Loop Available Meter Channels
                JSONObject channelData = (JSONObject)this.getMeters().get(index);                                    // Grab Channel Data as JSON Object
                // Normalises the meter MAC before comparing: "00:1a:2b" becomes "001A2B". The
                // comparison is exact against the device's uuId, so its form must match.
                if (channelData.get("mac").toString().replace(":", "").toUpperCase().equals(channel.getMacAddress())) {    // Meter Matches Current Device
                    BriredexApi.Log("Hardware Meter Match found: " + channel.getMacAddress());
                    // The link is set before the id, and the first matching meter wins: the method
                    // returns at once.
                    channel.setHardware(this);
                    channel.setHardwareId(Integer.parseInt(channelData.get("id").toString()));
                    return true;
                }
            }
            return false;
        }catch (Exception e) {                                                                              // Generic Exception (Consider Meter is Not Hosted)
            BriredexApi.Log("Hardware Meter Match Error: " + e.getMessage());
            return false;
        }
	}
	
	public void setIPAddress(InetAddress address) {
		this.address = address;
	}
	
	public void setPort(Integer portNumber) {
		this.port = portNumber;
	}

}
