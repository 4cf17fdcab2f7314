/*
 * Builds Hardware objects and arrays from a Parcel for Android's Parcelable machinery, using
 * Hardware's Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class HardwareCreator implements Parcelable.Creator {
    @Override
    public final Hardware createFromParcel(Parcel in) {
        return new Hardware(in);
    }
    @Override
    public final Hardware[] newArray(int size) {
        return new Hardware[size];
    }
}
