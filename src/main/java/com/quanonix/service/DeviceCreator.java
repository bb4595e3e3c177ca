/*
 * Parcelable creator that rebuilds DMIBTDevice objects from a Parcel. The untyped interface
 * methods delegate to the typed createDevice and createDeviceArray.
 */
package com.quanonix.service;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceCreator implements Parcelable.Creator
{
    public DMIBTDevice createDevice(Parcel parcel)
    {
        return new DMIBTDevice(parcel);
    }

    public DMIBTDevice[] createDeviceArray(int i)
    {
        return new DMIBTDevice[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return createDevice(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return createDeviceArray(i);
    }
}
