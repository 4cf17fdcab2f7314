/*
 * Builds Note objects and arrays from a Parcel for Android's Parcelable machinery, using Note's
 * Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class NoteCreator implements Parcelable.Creator {
    @Override
    public final Note createFromParcel(Parcel in) {
        return new Note(in);
    }
    @Override
    public final Note[] newArray(int size) {
        return new Note[size];
    }

}
