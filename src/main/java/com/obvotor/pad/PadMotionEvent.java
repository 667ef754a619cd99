/*
 * Pad motion event: adds a source id and X and Y offsets to BaseEvent's timestamp and index, and
 * the CREATOR below rebuilds it on the receiving side of PadCallback's motion transaction.
 */
package com.obvotor.pad;

import android.os.Parcel;
import android.os.Parcelable;

public class PadMotionEvent extends BaseEvent implements Parcelable {
    public static final Creator<PadMotionEvent> CREATOR = new PadMotionEventCreator();
    final float offsetX;
    final float offsetY;
    final int source;

    public PadMotionEvent(long timestamp, int index, int source, float offsetX, float offsetY) {
        super(timestamp, index);
        this.source = source;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Reads source, then offsetX, then offsetY after the base fields; the order must match
     * writeToParcel exactly or the floats land in the wrong fields.
     */
    PadMotionEvent(Parcel parcel) {
        super(parcel);
        this.source = parcel.readInt();
        this.offsetX = parcel.readFloat();
        this.offsetY = parcel.readFloat();
    }

    public final int getSource() {
        return this.source;
    }

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.source);
        parcel.writeFloat(this.offsetX);
        parcel.writeFloat(this.offsetY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable creator used by PadCallback.Stub; newArray produces a PadMotionEvent[] so
     * typed-array reads get the right element type.
     */
    static final class PadMotionEventCreator implements Creator {
        @Override
        public final Object[] newArray(int size) {
            return new PadMotionEvent[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new PadMotionEvent(parcel);
        }

    }
}
