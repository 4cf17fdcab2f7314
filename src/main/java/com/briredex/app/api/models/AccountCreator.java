/*
 * Builds Account objects and arrays from a Parcel for Android's Parcelable machinery, using
 * Account's Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountCreator implements Parcelable.Creator {
    @Override
    public final Account createFromParcel(Parcel in) {
        return new Account(in);
    }
    @Override
    public final Account[] newArray(int size) {
        return new Account[size];
    }
}
