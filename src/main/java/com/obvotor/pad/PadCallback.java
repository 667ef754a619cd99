/*
 * Defines the binder interface that delivers pad key, motion and state events, with a Stub that
 * receives transactions and a Proxy that sends them. A sender holding a remote IBinder gets a
 * Proxy from asInterface. Each Proxy method writes the descriptor token, a presence flag and the
 * event, then makes a blocking transact call. On the receiving side Stub.onTransact checks the
 * token, rebuilds the event through its CREATOR and dispatches to the matching abstract method.
 * Transaction codes 1, 2 and 3 link key, motion and state events on both sides.
 */
package com.obvotor.pad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PadCallback extends IInterface {
    void onKeyEvent(PadKeyEvent e) throws RemoteException;

    void onMotionEvent(PadMotionEvent e) throws RemoteException;

    void onStateEvent(PadStateEvent e) throws RemoteException;

    public abstract class Stub extends Binder implements PadCallback {
        /**
         * Registers this object under the descriptor so that queryLocalInterface in the same
         * process returns it instead of a proxy.
         */
        public Stub() {
            this.attachInterface(this, "com.obvotor.pad.IPadCallback");
        }

        /**
         * Returns null for a null binder and the local implementation when the binder lives in
         * this process. Otherwise it returns a Proxy that marshals every call through transact.
         */
        public static PadCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.obvotor.pad.IPadCallback");
                return (localInterface == null || !(localInterface instanceof PadCallback)
                        ? new Proxy(iBinder)
                        : (PadCallback) localInterface);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
                throws RemoteException {
            // Each case must mirror the Proxy method with the same code: the descriptor token
            // first, then an int that is 0 for a null event, then the event's fields.
            switch (code) {
                case 1:
                    data.enforceInterface("com.obvotor.pad.IPadCallback");
                    PadKeyEvent padEvent;
                    // A zero marker means the sender passed null, so the callback is invoked with
                    // null rather than reading fields that were never written.
                    if (data.readInt() != 0) {
                        padEvent = PadKeyEvent.CREATOR.createFromParcel(data);
                    } else {
                        padEvent = null;
                    }

                    this.onKeyEvent(padEvent);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.obvotor.pad.IPadCallback");
                    PadMotionEvent padMotionEvent;
                    if (data.readInt() != 0) {
                        padMotionEvent = PadMotionEvent.CREATOR
                                .createFromParcel(data);
                    } else {
                        padMotionEvent = null;
                    }

                    this.onMotionEvent(padMotionEvent);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.obvotor.pad.IPadCallback");
                    PadStateEvent stateEvent;
                    if (data.readInt() != 0) {
                        stateEvent = PadStateEvent.CREATOR.createFromParcel(data);
                    } else {
                        stateEvent = null;
                    }

                    this.onStateEvent(stateEvent);
                    reply.writeNoException();
                    return true;
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.obvotor.pad.IPadCallback");
                    return true;
                // Codes outside this interface fall through to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flag);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements PadCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onKeyEvent(PadKeyEvent padEvent) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCallback");
                    if (padEvent != null) {
                        parcel.writeInt(1);
                        padEvent.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }

                    // Flag 0 makes this a two-way call that blocks until the receiver's onTransact
                    // finishes, and readException rethrows any exception the receiver reported.
                    this.mRemote.transact(1, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onMotionEvent(PadMotionEvent padMotionEvent) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCallback");
                    if (padMotionEvent != null) {
                        parcel.writeInt(1);
                        padMotionEvent.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }

                    // Code 2 must match the motion case in Stub.onTransact; with any other code
                    // the event would be decoded as the wrong type.
                    this.mRemote.transact(2, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onStateEvent(PadStateEvent stateEvent) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCallback");
                    if (stateEvent != null) {
                        parcel.writeInt(1);
                        stateEvent.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }

                    this.mRemote.transact(3, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
