/*
 * Pad key event: adds a key code, an action and a float value to the timestamp and index from
 * BaseEvent, and crosses processes through PadCallback's key transaction using the CREATOR below.
 */
package com.obvotor.pad;

import android.os.Parcel;
import android.os.Parcelable;

public class PadKeyEvent extends BaseEvent implements Parcelable {
    public static final Creator<PadKeyEvent> CREATOR = new PadKeyEventCreator();
    final int action;
    final int keyCode;
    final float value;

    public PadKeyEvent(long timestamp, int index, int keyCode, int action, float value) {
        super(timestamp, index);
        this.keyCode = keyCode;
        this.action = action;
        this.value = value;
    }

    /**
     * super reads the base fields first, then this constructor reads keyCode, action and value in
     * the order writeToParcel writes them after the base fields.
     */
    PadKeyEvent(Parcel parcel) {
        super(parcel);
        this.keyCode = parcel.readInt();
        this.action = parcel.readInt();
        this.value = parcel.readFloat();
    }

    public final int getAction() {
        return this.action;
    }

    public final int getKeyCode() {
        return this.keyCode;
    }

    public final float getValue() {
        return this.value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // super must write first, because the Parcel constructor reads the base timestamp and
        // index before the fields of this class.
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.keyCode);
        parcel.writeInt(this.action);
        parcel.writeFloat(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class PadKeyEventCreator implements Creator {
        @Override
        public final Object[] newArray(int size) {
            return new PadKeyEvent[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new PadKeyEvent(parcel);
        }

    }
}
