package com.quanonix.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for DMIMsgParam. The untyped Creator methods delegate to the typed helpers.
 */
final class DMIMsgParamCreator implements Parcelable.Creator {

	public DMIMsgParam createMsgParam(Parcel source) {
		return new DMIMsgParam(source);
	}

	public DMIMsgParam[] createMsgParamArray(int size) {
		return new DMIMsgParam[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {

		return createMsgParam(source);
	}

	@Override
	public Object[] newArray(int size) {

		return createMsgParamArray(size);
	}

}
