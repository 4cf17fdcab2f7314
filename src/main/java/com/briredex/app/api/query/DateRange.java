/*
 * DateRange gives the daterange value in ReadingsQuery URLs. Formatting with %s calls toString, so
 * Last7Days sends "7days".
 */
package com.briredex.app.api.query;

public enum DateRange {

    Today           ("today"),
    Yesterday       ("yesterday"),
    ThisWeek        ("thisweek"),
    LastWeek        ("lastweek"),
    ThisMonth       ("thismonth"),
    LastMonth       ("lastmonth"),
    Last7Days       ("7days"),
    Last28Days      ("28days");

    private final String value;

    private DateRange(String value) {
        this.value = value;
    }

    @Override public final String toString() {
        return this.value;
    }

}
