/*
 * Parcelable parameter set that carries a type code, a text, a string list and a list of phone
 * modules. Reading must follow writeToParcel's order: type, text, strings, then modules.
 */
package com.quanonix.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DMIMsgParam implements Parcelable {
    public String text = "";
    public ArrayList<String> strings = new ArrayList<String>();
    public ArrayList<DMIPhone.DMIPhoneModule> modules = new ArrayList<DMIPhone.DMIPhoneModule>();
    public int type = 0;

    public DMIMsgParam() {
    }

    public DMIMsgParam(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        type = in.readInt();
        text = in.readString();
        // These calls fill the lists created by the field initializers, which have already run by
        // the time the Parcel constructor body runs.
        in.readStringList(strings);
        in.readTypedList(modules, DMIPhone.DMIPhoneModule.CREATOR);
    }

    public static final Parcelable.Creator CREATOR = new DMIMsgParamCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeStringList(strings);
        dest.writeTypedList(modules);
    }
}
