package com.quanonix.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for DMIMessage. The untyped Creator methods delegate to the typed helpers.
 */
final class DMIMessageCreator implements Parcelable.Creator {

	public DMIMessage createMessage(Parcel source) {
		return new DMIMessage(source);
	}

	public DMIMessage[] createMessageArray(int size) {
		return new DMIMessage[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createMessage(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createMessageArray(size);
	}

}
