/*
 * Builds Article objects and arrays from a Parcel for Android's Parcelable machinery, using
 * Article's Parcel constructor.
 */
package com.briredex.app.api.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ArticleCreator implements Parcelable.Creator {
    @Override
    public final Article createFromParcel(Parcel in) {
        return new Article(in);
    }
    @Override
    public final Article[] newArray(int size) {
        return new Article[size];
    }
}
