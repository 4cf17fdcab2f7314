/*
 * Interval holds the resolution in seconds that ReadingsQuery sends as res; FifteenMinutes sends
 * 900.
 */
package com.briredex.app.api.query;

public enum Interval {

    OneMinute       (60),
    TenMinutes      (600),
    FifteenMinutes  (900),
    ThirtyMinutes   (1800),
    OneHour         (3600),
    OneDay          (86400);

    final Integer seconds;

    private Interval(Integer seconds) {
        this.seconds = seconds;
    }

}
