/*
 * Builds Organization objects and arrays from a Parcel for Android's Parcelable machinery, using
 * Organization's Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class OrganizationCreator implements Parcelable.Creator {
    @Override
    public final Organization createFromParcel(Parcel in) {
        return new Organization(in);
    }
    @Override
    public final Organization[] newArray(int size) {
        return new Organization[size];
    }
}
