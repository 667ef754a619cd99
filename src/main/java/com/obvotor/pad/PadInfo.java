/*
 * Parcelable value for one pad. writeToParcel and the Parcel constructor must use the same field
 * order (index, mac, name, battery), or the values read back land in the wrong fields.
 */
package com.obvotor.pad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One connected pad, as getPadList returns it: its player index, id, name and battery level.
 */
public class PadInfo implements Parcelable {
    /**
     * Parcel rebuilds instances through this public static field, which must be named CREATOR.
     */
    public static final Creator<PadInfo> CREATOR = new Creator<PadInfo>() {
        @Override
        public PadInfo createFromParcel(Parcel parcel) {
            return new PadInfo(parcel);
        }

        @Override
        public PadInfo[] newArray(int size) {
            return new PadInfo[size];
        }
    };
    final int index;
    /**
     * Holds the id passed to the constructor.
     */
    final String mac;
    final String name;
    final int battery;

    public PadInfo(int index, String mac, String name, int battery) {
        this.index = index;
        this.mac = mac;
        this.name = name;
        this.battery = battery;
    }

    PadInfo(Parcel parcel) {
        this.index = parcel.readInt();
        this.mac = parcel.readString();
        this.name = parcel.readString();
        this.battery = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.index);
        parcel.writeString(this.mac);
        parcel.writeString(this.name);
        parcel.writeInt(this.battery);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }
}
