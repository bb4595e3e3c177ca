/*
 * Parcelable copy of an android.os.Message's what, arg1, arg2, obj, when and data, so events can
 * be sent across processes. copyFromMessage fills it from a Message. writeToParcel and
 * readFromParcel must keep the same field order, with an int flag before obj that says whether one
 * follows.
 */
package com.quanonix.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

public class DMIMessage implements Parcelable {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;

    Bundle data;

    /*package*/long when;

    public DMIMessage() {
    }

    public DMIMessage(Parcel in) {
        readFromParcel(in);
    }

    private final void readFromParcel(Parcel source) {
        what = source.readInt();
        arg1 = source.readInt();
        arg2 = source.readInt();
        // Flag 1 means a Parcelable obj follows. Flag 0 leaves obj untouched, which is null for an
        // instance built by the Parcel constructor.
        if (source.readInt() != 0) {
            obj = source.readParcelable(getClass().getClassLoader());
        }
        when = source.readLong();
        data = source.readBundle();
    }

    public void copyFromMessage(Message msg) {
        what = msg.what;
        arg1 = msg.arg1;
        arg2 = msg.arg2;
        obj = msg.obj;
        when = msg.getWhen();
        // Cloning keeps later changes to the source Message's Bundle map out of this copy;
        // Bundle.clone copies only the map, and its values are still shared.
        if (msg.getData() != null)
            data = (Bundle) msg.getData().clone();
        else
            data = null;
    }

    public static final Parcelable.Creator CREATOR = new DMIMessageCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(what);
        dest.writeInt(arg1);
        dest.writeInt(arg2);
        // A non-null obj must be Parcelable, or marshaling stops with a RuntimeException after
        // what, arg1 and arg2 are already written to dest.
        if (obj != null) {
            try {
                Parcelable p = (Parcelable) obj;
                dest.writeInt(1);
                dest.writeParcelable(p, flags);
            } catch (ClassCastException e) {
                throw new RuntimeException("Can't marshal non-Parcelable objects across processes.");
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeLong(when);
        dest.writeBundle(data);

    }

}
