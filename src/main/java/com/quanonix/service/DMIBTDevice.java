/*
 * Parcelable holder for a Bluetooth device with its display name and address, so it can be passed
 * through Binders and Bundles. The Parcel constructor reads the fields in the order writeToParcel
 * writes them: name, address, then device.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class DMIBTDevice implements Parcelable {
    public String address;
    public String name;
    public BluetoothDevice device;

    public DMIBTDevice(BluetoothDevice dev, String nm, String addr) {
        super();
        device = dev;
        name = nm;
        address = addr;
    }

    DMIBTDevice(Parcel in) {
        name = in.readString();
        address = in.readString();
        // A null class loader makes readParcelable use the default loader.
        device = (BluetoothDevice) in.readParcelable(null);
    }

    public static final Parcelable.Creator CREATOR = new DeviceCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the address, ignoring case, name and device. An argument that
        // is not a DMIBTDevice throws ClassCastException, and null throws NullPointerException.
        DMIBTDevice dev = (DMIBTDevice) o;
        return dev.address.equalsIgnoreCase(address);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeParcelable(device, flags);
    }

}
