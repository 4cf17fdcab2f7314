/*
 * Aggregation gives the action value sent in ReadingsQuery URLs through toString; Standard sends
 * "summarise".
 */
package com.briredex.app.api.query;

public enum Aggregation {

    Standard    ("summarise"),
    Average     ("average");

    private final String value;

    private Aggregation(String value) {
        this.value = value;
    }

    @Override public final String toString() {
        return this.value;
    }

}
