/*
 * Builds Event objects and arrays from a Parcel for Android's Parcelable machinery, using Event's
 * Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class EventCreator implements Parcelable.Creator {
    @Override
    public final Event createFromParcel(Parcel in) {
        return new Event(in);
    }
    @Override
    public final Event[] newArray(int size) {
        return new Event[size];
    }
}
