/*
 * Defines the binder interface a client uses to drive pads: listing them, querying keys, setting
 * lights, vibration, motors, mode and name, sending raw commands and byte payloads, and
 * registering PadCallback listeners. The Proxy serialises each call's arguments in a fixed order
 * under a numeric transaction code. Stub.onTransact reads them back in that same order and calls
 * the abstract method on the service implementation. Results come back after the no-exception
 * header: an int for execCommand, 1 or 0 for the boolean methods, and a typed array for
 * getPadList. Codes 1 to 11 and the descriptor string must agree on both sides.
 */
package com.obvotor.pad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface PadCommand extends IInterface {
    int execCommand(int padId, String command, byte[] data) throws RemoteException;

    PadInfo[] getPadList() throws RemoteException;

    boolean isKeysDown(int padId, int[] keys) throws RemoteException;

    boolean ota(String version, byte[] newversion) throws RemoteException;

    void registerCallback(PadCallback padCallback, String filter) throws RemoteException;

    boolean setLight(int padId, byte c1, byte c2, byte c3) throws RemoteException;

    boolean setMode(String padIdentify, byte mode) throws RemoteException;

    boolean setMotor(int motorIdx, int motorCount, int strength) throws RemoteException;

    boolean setName(String padName, byte[] ownerName) throws RemoteException;

    boolean setVibrate(int padId, float v1, float v2) throws RemoteException;

    void unRegisterCallback(PadCallback padCallback, String filter) throws RemoteException;

    public abstract class Stub extends Binder implements PadCommand {
        /**
         * Attaching the descriptor lets asInterface hand callers in the same process this object
         * directly, bypassing parcels.
         */
        public Stub() {
            this.attachInterface(this, "com.obvotor.pad.IPadCommand");
        }

        /**
         * Null in gives null out. A binder backed by a local PadCommand is returned as it is, and
         * any other binder is wrapped in a Proxy.
         */
        public static PadCommand asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.obvotor.pad.IPadCommand");
                return (localInterface == null || !(localInterface instanceof PadCommand)
                        ? new Proxy(iBinder)
                        : (PadCommand) localInterface);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
                throws RemoteException {
            // Every interface case starts with enforceInterface, which rejects a parcel whose
            // leading token is not this descriptor, and then reads the arguments in exactly the
            // order the Proxy wrote them.
            switch (code) {
                case 1:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    // The callback arrives as a raw binder. asInterface turns it into a
                    // PadCallback proxy, or returns null if the client passed null, so the
                    // implementation can later call back into the client's process. The filter
                    // string follows the binder in the parcel.
                    this.registerCallback(PadCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    // A fresh Proxy wraps the binder on each call, so the PadCallback passed here
                    // is not the object that registerCallback received; the client is identified
                    // by the binder from asBinder(), not by the wrapper.
                    this.unRegisterCallback(PadCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    // The code parameter is reused to hold the int result, and the case returns
                    // right after, so the original code is no longer needed. Example: if
                    // execCommand returns 5, the reply holds the no-exception header followed by
                    // 5.
                    code = this.execCommand(data.readInt(), data.readString(),
                            data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(code);
                    return true;
                case 4:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    PadInfo[] padInfo = this.getPadList();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells each PadInfo it is being written as a
                    // return value. writeTypedArray also handles a null array, which the Proxy's
                    // createTypedArray turns back into null.
                    reply.writeTypedArray(padInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case 5:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    // Booleans travel as ints: flag is reused to hold 1 for true and 0 for false,
                    // and the Proxy maps any nonzero int back to true. The same pattern repeats
                    // for codes 6 through 11.
                    flag = this.isKeysDown(data.readInt(), data.createIntArray()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(flag);
                    return true;
                case 6:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    flag = this.setName(data.readString(), data.createByteArray()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(flag);
                    return true;
                case 7:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    flag = this.ota(data.readString(), data.createByteArray()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(flag);
                    return true;
                case 8:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    // Three ints are read in the order motorIdx, motorCount, strength, matching
                    // Proxy.setMotor; unlike setLight and setVibrate, this call carries no pad id.
                    flag = this.setMotor(data.readInt(), data.readInt(), data.readInt()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(flag);
                    return true;
                case 9:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    flag = this
                            .setVibrate(data.readInt(), data.readFloat(), data.readFloat()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(flag);
                    return true;
                case 10:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    // setMode identifies the pad by a string rather than by an int id, followed by
                    // one mode byte.
                    flag = this.setMode(data.readString(), data.readByte()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(flag);
                    return true;
                case 11:
                    data.enforceInterface("com.obvotor.pad.IPadCommand");
                    // Three single bytes follow the pad id. For example, setLight(2, 10, 20, 30)
                    // is read as int 2 and then bytes 10, 20 and 30, before the 1 or 0 result is
                    // written.
                    flag = this.setLight(data.readInt(), data.readByte(), data.readByte(),
                            data.readByte()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(flag);
                    return true;
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.obvotor.pad.IPadCommand");
                    return true;
                // Unmatched codes go to Binder's default handling; flag still holds the caller's
                // original value here because no case that reuses it reaches this line.
                default:
                    return super.onTransact(code, data, reply, flag);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation used when the service is in another process. Every method
         * obtains two pooled parcels, writes the descriptor and arguments, transacts synchronously
         * and recycles both parcels in finally.
         */
        private static final class Proxy implements PadCommand {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void registerCallback(PadCallback padCallback, String filter)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    IBinder callbackBinder;
                    // A null callback is written as a null binder, which the Stub side turns back
                    // into null through asInterface.
                    if (padCallback != null) {
                        callbackBinder = padCallback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    // writeStrongBinder sends a reference to the callback's Binder, so the service
                    // can invoke it while the object stays in this process.
                    parcel.writeStrongBinder(callbackBinder);
                    parcel.writeString(filter);
                    this.mRemote.transact(1, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void unRegisterCallback(PadCallback padCallback, String filter)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    IBinder callbackBinder;
                    if (padCallback != null) {
                        callbackBinder = padCallback.asBinder();
                    } else {
                        callbackBinder = null;
                    }

                    parcel.writeStrongBinder(callbackBinder);
                    parcel.writeString(filter);
                    this.mRemote.transact(2, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final int execCommand(int padId, String command, byte[] data)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeInt(padId);
                    parcel.writeString(command);
                    parcel.writeByteArray(data);
                    // Flag 0 makes the call block until the service replies. readException must
                    // come before the result because the Stub writes the no-exception header
                    // first, and it rethrows any exception the service reported.
                    this.mRemote.transact(3, parcel, reply, 0);
                    reply.readException();
                    // result is assigned only on the success path; if transact or readException
                    // throws, the exception leaves the method after finally and nothing is
                    // returned.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return result;
            }

            @Override
            public final PadInfo[] getPadList() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                PadInfo[] info;
                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    this.mRemote.transact(4, parcel, reply, 0);
                    reply.readException();
                    // createTypedArray reads the length and one PadInfo per entry through
                    // PadInfo.CREATOR, mirroring writeTypedArray on the Stub side.
                    info = reply.createTypedArray(PadInfo.CREATOR);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return info;
            }

            @Override
            public final boolean isKeysDown(int padId, int[] keys) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean bResult = false;

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeInt(padId);
                    // writeIntArray writes the length before the elements, so the Stub's
                    // createIntArray can rebuild an array of the same size, or null for a null
                    // array.
                    parcel.writeIntArray(keys);
                    this.mRemote.transact(5, parcel, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true; the Stub writes only 1 or 0, so a reply of 1
                    // returns true and 0 leaves the false default.
                    if (reply.readInt() != 0) {
                        bResult = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return bResult;
            }

            @Override
            public final boolean setName(String padName, byte[] ownerName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean bResult = false;

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeString(padName);
                    // The byte array is written with its length after the name, and the Stub reads
                    // them back with readString and then createByteArray.
                    parcel.writeByteArray(ownerName);
                    this.mRemote.transact(6, parcel, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        bResult = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return bResult;
            }

            @Override
            public final boolean ota(String version, byte[] newversion) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean bResult = false;

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeString(version);
                    // The whole byte array goes into a single transaction parcel, so its size is
                    // bounded by the binder transaction buffer.
                    parcel.writeByteArray(newversion);
                    this.mRemote.transact(7, parcel, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        bResult = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return bResult;
            }

            @Override
            public final boolean setMotor(int motorIdx, int motorCount, int strength)
                    throws RemoteException {
                boolean bResult = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeInt(motorIdx);
                    parcel.writeInt(motorCount);
                    parcel.writeInt(strength);
                    this.mRemote.transact(8, parcel, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        bResult = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return bResult;
            }

            @Override
            public final boolean setVibrate(int padId, float v1, float v2) throws RemoteException {
                boolean bResult = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeInt(padId);
                    // v1 and then v2 are written as floats, read back in the same order by the
                    // Stub's two readFloat calls.
                    parcel.writeFloat(v1);
                    parcel.writeFloat(v2);
                    this.mRemote.transact(9, parcel, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        bResult = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return bResult;
            }

            @Override
            public final boolean setMode(String padIdentify, byte mode) throws RemoteException {
                boolean bResult = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeString(padIdentify);
                    // The mode byte follows the identifying string, matching case 10's readString
                    // and then readByte.
                    parcel.writeByte(mode);
                    this.mRemote.transact(10, parcel, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        bResult = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return bResult;
            }

            @Override
            public final boolean setLight(int padId, byte c1, byte c2, byte c3)
                    throws RemoteException {
                boolean bResult = false;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    parcel.writeInterfaceToken("com.obvotor.pad.IPadCommand");
                    parcel.writeInt(padId);
                    parcel.writeByte(c1);
                    parcel.writeByte(c2);
                    parcel.writeByte(c3);
                    // Code 11 here and case 11 in onTransact must stay in step; changing either
                    // one routes the call to a different method with a misread argument layout.
                    this.mRemote.transact(11, parcel, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        bResult = true;
                    }
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }

                return bResult;
            }
        }
    }
}
