/*
 * Pad state event: adds a buttons value, a battery value and a mutable state string to BaseEvent's
 * timestamp and index, and travels through PadCallback's state transaction.
 */
package com.obvotor.pad;

import android.os.Parcel;
import android.os.Parcelable;

public class PadStateEvent extends BaseEvent implements Parcelable {
    public static final Creator<PadStateEvent> CREATOR = new PadStateEventCreator();
    final int battery;
    protected String state;

    /**
     * state starts as an empty string here and can be replaced later with setState; it is the only
     * field that can change after construction.
     */
    public PadStateEvent(long time, int index, int buttons, int battery) {
        super(time, index);
        this.state = "";
        this.buttons = buttons;
        this.battery = battery;
    }

    /**
     * After the base fields this constructor reads buttons, battery and then state, the same order
     * writeToParcel uses. The empty default is overwritten by whatever string was written, which
     * is null if setState(null) ran before writing.
     */
    PadStateEvent(Parcel parcel) {
        super(parcel);
        this.state = "";
        this.buttons = parcel.readInt();
        this.battery = parcel.readInt();
        this.state = parcel.readString();
    }

    public final int getButtons() {
        return this.buttons;
    }

    public final String getState() {
        return this.state;
    }

    public final void setState(String newState) {
        this.state = newState;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.buttons);
        parcel.writeInt(this.battery);
        parcel.writeString(this.state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final class PadStateEventCreator implements Creator {
        @Override
        public final Object[] newArray(int size) {
            return new PadStateEvent[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new PadStateEvent(parcel);
        }
    }
    final int buttons;
}
