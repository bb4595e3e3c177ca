/*
 * Parcelable creator that rebuilds ViewSelectDataType.AccountData objects from a Parcel and
 * allocates typed arrays; the untyped interface methods delegate to the typed helpers, so both
 * paths give the same results.
 */
package com.quanonix.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class AccountDataCreator implements Parcelable.Creator {
    public ViewSelectDataType.AccountData createAccount(Parcel source) {
        return new ViewSelectDataType.AccountData(source);
    }

    public ViewSelectDataType.AccountData[] newAccountArray(int size) {
        return new ViewSelectDataType.AccountData[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createAccount(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newAccountArray(i);
    }
}
