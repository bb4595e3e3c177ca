package com.quanonix.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for DMIPhone. The untyped Creator methods delegate to the typed helpers.
 */
final class DMIPhoneCreator implements Parcelable.Creator {

	public DMIPhone createPhone(Parcel source) {
		return new DMIPhone(source);
	}

	public DMIPhone[] createPhoneArray(int size) {
		return new DMIPhone[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createPhone(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createPhoneArray(size);
	}

}
