/*
 * Builds Device objects and arrays from a Parcel for Android's Parcelable machinery, using
 * Device's Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceCreator implements Parcelable.Creator {
    @Override
    public final Device createFromParcel(Parcel in) {
        return new Device(in);
    }
    @Override
    public final Device[] newArray(int size) {
        return new Device[size];
    }
}
