/*
 * Carries the timestamp and index shared by every pad event and flattens them to and from a
 * Parcel, so subclasses can append their own fields after these two when events cross the binder
 * interfaces.
 */
package com.obvotor.pad;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseEvent implements Parcelable {
    public static final Creator<BaseEvent> CREATOR = new BaseEventCreator();
    final int index;
    final long timestamp;

    public BaseEvent(long timestamp, int index) {
        this.timestamp = timestamp;
        this.index = index;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, the long timestamp and then the int
     * index; changing one order without the other shifts every later read, including the subclass
     * fields.
     */
    BaseEvent(Parcel parcel) {
        this.timestamp = parcel.readLong();
        this.index = parcel.readInt();
    }

    public final int getIndex() {
        return this.index;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.timestamp);
        parcel.writeInt(this.index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class BaseEventCreator implements Creator {
        @Override
        public final Object[] newArray(int size) {
            return new BaseEvent[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new BaseEvent(parcel);
        }

    }
}
