/*
 * ReadingProperty lists the reading fields that queries request, each with the short label used
 * both as the query field name and as the key inside a Reading. category sorts each property into
 * the merge rule that ReadingsQuery.mergeReadings applies. Average-type values are combined as a
 * running mean, sum-type values are added, and alarms are combined so that any non-zero value
 * gives 1. toString supplies the label wherever a property is joined into a URL.
 */
package com.briredex.app.api.query;

import java.util.Arrays;

public enum ReadingProperty {

    Timestamp                   ("ts"),
    Sys_Energy                  ("E"),
    Sys_Power                   ("P"),
    Sys_Apparent_Power          ("S"),
    Sys_Reactive_Power          ("Q"),
    Sys_Voltage                 ("V"),
    Sys_Line_Voltage            ("U"),
    Sys_PowerFactor             ("PF"),
    Sys_Current                 ("I"),
    Sys_Cost                    ("cost"),
    Sys_Carbon                  ("carbon"),
    Sys_Carbon_Short            ("carb"),
    Phase_1_Energy              ("E1"),
    Phase_1_Power               ("P1"),
    Phase_1_Apparent_Power      ("S1"),
    Phase_1_Reactive_Power      ("Q1"),
    Phase_1_Voltage             ("V1"),
    Phase_1_Line_Voltage        ("U1"),
    Phase_1_PowerFactor         ("PF1"),
    Phase_1_Current             ("I1"),
    Phase_2_Energy              ("E2"),
    Phase_2_Power               ("P2"),
    Phase_2_Apparent_Power      ("S2"),
    Phase_2_Reactive_Power      ("Q2"),
    Phase_2_Voltage             ("V2"),
    Phase_2_Line_Voltage        ("U2"),
    Phase_2_PowerFactor         ("PF2"),
    Phase_2_Current             ("I2"),
    Phase_3_Energy              ("E3"),
    Phase_3_Power               ("P3"),
    Phase_3_Apparent_Power      ("S3"),
    Phase_3_Reactive_Power      ("Q3"),
    Phase_3_Voltage             ("V3"),
    Phase_3_Line_Voltage        ("U3"),
    Phase_3_PowerFactor         ("PF3"),
    Phase_3_Current             ("I3"),
    Alarm                       ("al");

    /**
     * Wire label, for example "PF1" for Phase_1_PowerFactor.
     */
    private final String label;

    private ReadingProperty(String label) {
        this.label = label;
    }

    /**
     * Gets the aggregation category of a ReadingProperty for processing
     * in Query Responses
     * @important Add New Properties to this list
     */
    public final static int category(ReadingProperty property) {
        // Voltages, line voltages and power factors give AVERAGE; Timestamp gives TIMESTAMP; Alarm
        // gives ALARM; null gives NONE; every other property, such as energy, power, current, cost
        // or carbon, gives SUM. mergeReadings has no case for TIMESTAMP, so a merge leaves the
        // first reading's timestamp unchanged.
        return (property != null) ?
             (Arrays.asList(
                ReadingProperty.Sys_Voltage, ReadingProperty.Phase_1_Voltage, ReadingProperty.Phase_2_Voltage, ReadingProperty.Phase_3_Voltage,
                ReadingProperty.Sys_Line_Voltage, ReadingProperty.Phase_1_Line_Voltage, ReadingProperty.Phase_2_Line_Voltage, ReadingProperty.Phase_3_Line_Voltage,
                ReadingProperty.Sys_PowerFactor, ReadingProperty.Phase_1_PowerFactor, ReadingProperty.Phase_2_PowerFactor, ReadingProperty.Phase_3_PowerFactor)
                .contains(property)) ? Category.AVERAGE :                                                                             // Return Average Category
                ((property == ReadingProperty.Timestamp) ? Category.TIMESTAMP :  // Return Timestamp Category
                ((property == ReadingProperty.Alarm) ? Category.ALARM :           // Return Alarm Category
                Category.SUM))                                                                                                        // Return Sum Category
        : Category.NONE;
    }

    /**
     * Returns the label, so TextUtils.join and String.format emit "I2" for Phase_2_Current.
     */
    @Override public final String toString() {
        return this.label;
    }

}
