package com.briredex.app.api.query;

import android.text.TextUtils;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Reading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Collects the date range, interval, aggregation, properties and devices needed to build one query
 * string per device, then merges the returned readings.
 */
public class ReadingsQuery {

    protected DateRange dateRange;
    protected Interval interval;
    protected Aggregation aggregation;

    protected List properties;
    protected List devices;

    protected List readings;
    /**
     * How many responses have been merged, so an average weighs every device alike.
     */
    protected int mergedCount = 0;

    protected JSONObject json;

    /**
     * Builds the Query Strings from the supplied list of devices
     *
     * @return Query String ArrayList
     */
    public List buildQueries() {

        // Init
        List queries = new ArrayList();
        // Joining with this separator repeats the fields[] key for each property, so P and E give
        // "P&fields[]=E" after the first fields[]=. A query with no added properties leaves the
        // list null.
        String properties = TextUtils.join("&fields[]=", this.properties);

        // Loop Devices
        for (Device device : (List<Device>)this.devices) {
            // A device whose id cannot be read is logged and skipped, so the result can hold fewer
            // queries than there are devices.
            try {

                // Add Device Query String
                queries.add(String.format("/%d/?action=%s&daterange=%s&res=%s&fields[]=%s",
                        device.getId(), this.aggregation.toString(), this.dateRange, this.interval.seconds, properties));

            } catch (Exception e) {

                // Log Error
                BriredexApi.Log("Error adding device query: " + e.getMessage());

            }
        }

        // Return Results
        return queries;

    }

    /**
     * Sets the Date Range for this Query
     *
     * @param dateRange
     */
    public final void setDateRange(DateRange dateRange) {
        // Must be set before buildQueries(), which reads dateRange, aggregation and interval for
        // every device.
        this.dateRange = dateRange;
    }

    /**
     * Adds a Property to Query Results for
     *
     * @param property
     */
    public final void addProperty(ReadingProperty property) {
        if (this.properties == null) this.properties = new ArrayList();                 // Create Property List
        this.properties.add(property);                                                           // Add Property
    }

    /**
     * Sets the Query Aggregation Mode
     *
     * @param aggregation
     */
    public final void setAggregation(Aggregation aggregation) {
        this.aggregation = aggregation;
    }

    /**
     * Sets the Query Resolution
     *
     * @param interval
     */
    public final void setInterval(Interval interval) {
        this.interval = interval;
    }

    /**
     * Adds a Device to Query Results from
     *
     * @param device
     */
    public final void addDevice(Device device) {
        if (this.devices == null) this.devices = new ArrayList();                       // Create Device List
        this.devices.add(device);                                                                // Add Device
    }

    /*
        Appends the Readings to the current Query
     */
    @SuppressWarnings("unchecked")
    public final void mergeReadings(List incomingReadings) {
        this.mergedCount++;
        if (this.readings == null) {
            // The first response is kept as the list itself, so later merges change that list in
            // place.
            this.readings = incomingReadings;                                              // Assign Readings
        }else {
            // Walks the stored readings by index as far as both lists go; extra incoming readings
            // are ignored.
            for (int index = 0; index < this.readings.size() && index < incomingReadings.size(); index++) { // Loop Current Readings
                if (incomingReadings.get(index) != null) {                                   // Check Incoming Readings
                    Reading currentReading = (Reading)this.readings.get(index);              // Get Current Reading
                    Reading incomingReading = (Reading)incomingReadings.get(index);          // Get Incoming Reading
                    for (ReadingProperty property : (List<ReadingProperty>)this.properties) { // Loop Properties to Compare
                        Double currentValue = null, incomingValue = null;                    // Init Values
                        // A missing or non-numeric value leaves the variable null instead of
                        // throwing.
                        try {currentValue = Double.parseDouble(currentReading.getProperty(property.toString()).toString());} catch (Exception e) {}    // Get Current Property Value
                        try {incomingValue = Double.parseDouble(incomingReading.getProperty(property.toString()).toString());} catch (Exception e) {}  // Get Incoming Property Value
                        // A value present only in the incoming reading is summed onto 0, and an
                        // average takes the incoming value as it is.
                        if ((currentValue == null) && (incomingValue != null)) currentValue = (ReadingProperty.category(property) == Category.AVERAGE) ? incomingValue : 0.0D; // Null Current Reading Fix
                        if ((currentValue != null) && (incomingValue != null)) {                         // Value is not Null
                            try {switch (ReadingProperty.category(property)) {                                              // Switch Properties Category
                                case Category.AVERAGE: currentReading.setProperty(property.toString(), currentValue + (incomingValue - currentValue) / this.mergedCount); break;   // Store as Running Average
                                case Category.SUM: currentReading.setProperty(property.toString(), currentValue + incomingValue); break;                // Store as Summation
                                // The alarm becomes 1 if either side is positive, so 0 and 1 give
                                // 1.
                                case Category.ALARM: currentReading.setProperty(property.toString(), ((currentValue + incomingValue) > 0) ? 1 : 0); break;    // Short Circuit Alarm Values
                            }}catch (Exception e) {}      // Property has an Invalid Value
                        }
                    }
                }
            }
        }
    }

    /*
        Sets the Query JSON Response
     */
    public final void setJson(JSONObject json) {
        this.json = json;
    }

    public final List getProperties() {
        return this.properties;
    }

    public final List getDevices() {
        return this.devices;
    }

    public final List<Reading> getReadings() {
        return this.readings;
    }

}
