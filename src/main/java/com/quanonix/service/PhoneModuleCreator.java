package com.quanonix.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for DMIPhone.DMIPhoneModule.
 */
final class PhoneModuleCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new DMIPhone.DMIPhoneModule(source);
	}

	@Override
	public Object[] newArray(int size) {
		return new DMIPhone.DMIPhoneModule[size];
	}

}
