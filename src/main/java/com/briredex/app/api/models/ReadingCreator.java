/*
 * Builds Reading objects and arrays from a Parcel for Android's Parcelable machinery, using
 * Reading's Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ReadingCreator implements Parcelable.Creator {
    @Override
    public final Reading createFromParcel(Parcel in) {
        return new Reading(in);
    }
    @Override
    public final Reading[] newArray(int size) {
        return new Reading[size];
    }
}
