/*
 * Device wraps a channel's JSON record and can be linked to the Hardware that hosts it.
 * Hardware.isHostingDevice makes the link: it compares a meter's MAC with getMacAddress, then
 * calls setHardware and setHardwareId on a match. HardwareReadingsQuery later keeps only
 * accessible devices, groups them by getHardware and uses getHardwareId as the meter id. Only the
 * JSON goes into a Parcel, so a parcelled copy keeps the stored hardwareId but loses its Hardware
 * link.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.briredex.app.api.BriredexApi;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class Device extends Model {

	public static final Parcelable.Creator CREATOR = new DeviceCreator();

    /**
     * In-memory link to the hosting Hardware. Null until isHostingDevice finds a match. It is not
     * part of the JSON, so writeToParcel does not carry it.
     */
    protected Hardware hardware;

	public Device(Parcel in) {
		super(in);
	}
	
	public Device(JSONObject data) {
		super(data);
	}
	
    /**
     * Returns true for any displayedPhase other than "pulse", compared without regard to case. For
     * "PULSE", a pulseEnergyRatio of "0.5" gives true and "0" gives false. Non-numeric ratio text
     * throws NumberFormatException, which is not caught here.
     */
    @SneakyThrows
    public boolean canDisplayEnergy() {
        try {
            String displayedPhase       = this.getProperty("displayedPhase").toString();
            // The pulse energy ratio is only read for pulse channels
            return (!displayedPhase.equalsIgnoreCase("pulse") || Float.valueOf(this.getProperty("pulseEnergyRatio").toString()) > 0);
        } catch (JSONException e) {                                                                         // JSON Exception
            BriredexApi.Log("Device ParentId Error: " + e.getMessage());                                      // Log Generic Exception
            throw new Exception("Could not retrieve Device ParentId");                                        // Throw Generic Exception
        }
    }

	/**
	 * Reads deviceId. This is a different key from the dataChannelId returned by getId, so the two
	 * ids can differ.
	 */
	@SneakyThrows
	public int getDeviceId() {
		try {
			return Integer.valueOf(this.getProperty("deviceId").toString());                                 // Return Device Id
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Device DeviceId Error: " + e.getMessage());                                      // Log Generic Exception
			throw new Exception("Could not retrieve Device DeviceId");                                        // Throw Generic Exception
		}
	}

    /**
     * Throws a plain exception when no Hardware has been linked. Callers check isAccessible first
     * to avoid that.
     */
    @SneakyThrows
    public Hardware getHardware() {
        if (this.hardware == null) {
            throw new Exception("IP Address not set");
        } else {
            return this.hardware;
        }
    }

    /**
     * Returns the hardwareId value as text. setHardwareId(7) makes this return "7".
     */
    @SneakyThrows
    public String getHardwareId() {
        try {
            return this.getProperty("hardwareId").toString();                                               // Return Hardware Id
        } catch (JSONException e) {                                                                         // JSON Exception
            BriredexApi.Log("Device Hardware Id Error: " + e.getMessage());                                 // Log Generic Exception
            throw new Exception("Could not retrieve Device Hardware Id");                                   // Throw Generic Exception
        }
    }

	/**
	 * The Model id of a Device comes from dataChannelId. ReadingsQuery puts it in each query path,
	 * for example "/42/?action=…".
	 */
	@SneakyThrows
	@Override public int getId() {
		try {
			return Integer.valueOf(this.getProperty("dataChannelId").toString());                                 // Return Device Id
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Device Id Error: " + e.getMessage());                                            // Log Generic Exception
			throw new Exception("Could not retrieve Device Id");                                              // Throw Generic Exception
		}
	}

	/**
	 * Reads the uuId key. Hardware.isHostingDevice compares this value with meter MACs that have
	 * had their colons removed and been upper-cased, so it must be in that form to match.
	 */
	@SneakyThrows
	public String getMacAddress() {
		try {
			return this.getProperty("uuId").toString();                                                      // Return Mac Address
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Device Name Error: " + e.getMessage());                                          // Log Generic Exception
			throw new Exception("Could not retrieve Device Name");                                            // Throw Generic Exception
		}
	}

	@SneakyThrows
	public String getName() {
		try {
			return this.getProperty("channelName").toString();                                           // Return Device Name
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Device Name Error: " + e.getMessage());                                          // Log Generic Exception
			throw new Exception("Could not retrieve Device Name");                                            // Throw Generic Exception
		}
	}

    /**
     * True exactly when setHardware has been given a non-null Hardware. HardwareReadingsQuery uses
     * this to skip devices with no host.
     */
    public boolean isAccessible() {
        return (this.hardware != null);
    }

	/**
	 * A JSON null parentId prints as "null", so it counts as top level. A literal string "null"
	 * counts the same way.
	 */
	@SneakyThrows
	public boolean isTopLevel() {
		try {
			return this.getProperty("parentId").toString().equals("null");                              // Device is a Top Level Device
		} catch (JSONException e) {                                                                         // JSON Exception
			BriredexApi.Log("Device ParentId Error: " + e.getMessage());                                      // Log Generic Exception
			throw new Exception("Could not retrieve Device ParentId");                                        // Throw Generic Exception
		}
	}

    public void setHardware(Hardware hardware) {
        this.hardware = hardware;
    }

    /**
     * Stores the id as a JSON int inside the record, so unlike the Hardware link it survives
     * parcelling.
     */
    @SneakyThrows
    public void setHardwareId(int hardwareId) {
        try {
            this.setProperty("hardwareId", hardwareId);                                                         // Set Hardware Id
        } catch (JSONException e) {                                                                         // JSON Exception
            BriredexApi.Log("Device Hardware Id Error: " + e.getMessage());                                   // Log Generic Exception
            throw new Exception("Could not set Device Hardware Id");                                          // Throw Generic Exception
        }
    }

}
