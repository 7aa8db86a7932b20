/*
 * Describes a binder interface for reading and changing the state of a device's video outputs,
 * plus two implementations of it. Callers can get the output count, the available outputs, and
 * each output's type, port type, status, capability, level and supported modes. They can also set
 * flags, an option or params on an output, and register a VideoOutputsListener. Stub is the
 * receiving side: onTransact turns each numbered transaction into a call on one abstract method.
 * It reads int arguments from the data parcel in order and writes an exception header, then any
 * result, into the reply. Default answers every query with 0 or null and ignores every setter.
 */
package tv.mirada.iris.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Some methods take a parameter named outputIndex (getOutputType, getPortType) and others one
 * named outputType, so a caller can get from an index to the value the type-based methods expect.
 */
public interface DisplayInterface extends IInterface {
    int[] getAvailableOutputs();

    int getCapability(int outputType);

    int getCount();

    int getOutputLevel(int outputType);

    int getOutputType(int outputIndex);

    int getPortType(int outputIndex);

    int getStatus(int outputType);

    int[] getSupportedModes(int outputType);

    void registerOutputsListener(VideoOutputsListener videoOutputsListener);

    void setOutputFlags(int outputType, int flags);

    void setOutputOption(int outputType, int mode);

    void setOutputParams(int outputType, int mode);

    /**
     * A subclass implements the twelve interface methods. Because asBinder returns this, the
     * object is its own binder, and calls from other processes reach those methods through
     * onTransact.
     */
    abstract class Stub extends Binder implements DisplayInterface {
        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answering the interface transaction with the descriptor string lets a client learn
            // which interface this binder implements.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("tv.mirada.iris.device.DisplayInterface");
                return true;
            }
            // Codes map as follows: 1 registerOutputsListener, 2 getAvailableOutputs, 3
            // getCapability, 4 getCount, 5 getSupportedModes, 6 setOutputParams, 7 getPortType, 8
            // getStatus, 9 setOutputFlags, 10 getOutputLevel, 11 setOutputOption, 12
            // getOutputType. Codes 7 to 12 are matched here and 1 to 6 in the nested switch. Any
            // caller must use this same numbering.
            switch (code) {
                case 7:
                    // enforceInterface checks the token that the caller wrote with
                    // writeInterfaceToken and throws SecurityException if it names another
                    // interface. Every case runs this check before reading its arguments.
                    data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                    int _result = getPortType(data.readInt());
                    // The exception header goes before the result because the reading side checks
                    // it first. Writing the int before it would shift every later read.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 8:
                    data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                    int _result2 = getStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case 9:
                    data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                    // Java evaluates arguments left to right, so the first int read is the output
                    // type and the second is the flags. The sender must write them in that order,
                    // as it must for cases 11 and 6.
                    setOutputFlags(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                    int _result3 = getOutputLevel(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case 11:
                    data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                    setOutputOption(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                    int _result4 = getOutputType(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                default:
                    switch (code) {
                        case 1: {
                            data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                            // A null binder becomes a null listener, and that null is still passed
                            // to registerOutputsListener.
                            IBinder binder = data.readStrongBinder();
                            VideoOutputsListener listener;
                            if (binder == null) {
                                listener = null;
                            } else {
                                // If the listener lives in this process, queryLocalInterface
                                // returns the object itself and it is used directly. Otherwise the
                                // remote binder is wrapped in VideoOutputsListener.Stub.Proxy.
                                IInterface localInterface = binder.queryLocalInterface("tv.mirada.iris.device.VideoOutputsListener");
                                listener = localInterface instanceof VideoOutputsListener ? (VideoOutputsListener) localInterface
                                        : new VideoOutputsListener.Stub.Proxy(binder);
                            }
                            registerOutputsListener(listener);
                            reply.writeNoException();
                            return true;
                        }
                        case 2:
                            data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                            int[] _result5 = getAvailableOutputs();
                            reply.writeNoException();
                            // Parcel.writeIntArray accepts null and writes a length of -1, so a
                            // null array from the implementation still travels.
                            reply.writeIntArray(_result5);
                            return true;
                        case 3:
                            data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                            int _result6 = getCapability(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(_result6);
                            return true;
                        case 4:
                            data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                            // getCount takes no argument, so nothing is read after the interface
                            // token.
                            int _result7 = getCount();
                            reply.writeNoException();
                            reply.writeInt(_result7);
                            return true;
                        case 5:
                            data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                            int[] _result8 = getSupportedModes(data.readInt());
                            reply.writeNoException();
                            reply.writeIntArray(_result8);
                            return true;
                        case 6:
                            data.enforceInterface("tv.mirada.iris.device.DisplayInterface");
                            setOutputParams(data.readInt(), data.readInt());
                            reply.writeNoException();
                            return true;
                        default:
                            // Codes outside 1 to 12 go to Binder.onTransact, which returns false
                            // for codes it does not know.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        // Holds no remote binder: asBinder() returns null and every call throws a NullPointerException.
        public static class Proxy implements DisplayInterface {

            @Override
            public final IBinder asBinder() {
                return null;
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final void registerOutputsListener(VideoOutputsListener listener) {
                // In each method the finally block recycles both pooled parcels, including when
                // the body throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    // A null listener is written as a null binder, which matches the null check in
                    // case 1 of onTransact.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int[] getAvailableOutputs() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int getCapability(int outputType) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputType);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int getCount() {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int[] getSupportedModes(int outputType) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputType);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final void setOutputParams(int outputType, int outputMode) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputType);
                    _data.writeInt(outputMode);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int getPortType(int outputIndex) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputIndex);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int getStatus(int outputType) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputType);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final void setOutputFlags(int outputType, int flags) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputType);
                    _data.writeInt(flags);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int getOutputLevel(int outputType) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputType);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final void setOutputOption(int outputType, int option) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputType);
                    _data.writeInt(option);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // tv.mirada.iris.device.DisplayInterface
            public final int getOutputType(int outputIndex) {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("tv.mirada.iris.device.DisplayInterface");
                    _data.writeInt(outputIndex);
                    throw null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation. Its asBinder returns null, so it cannot be passed across processes.
     */
    class Default implements DisplayInterface {
        @Override // tv.mirada.iris.device.DisplayInterface
        public final int getCount() {
            return 0;
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final int[] getSupportedModes(int outputType) {
            // Callers of getSupportedModes and getAvailableOutputs must expect null here, not an
            // empty array.
            return null;
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final void setOutputParams(int outputType, int mode) {
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final int getStatus(int outputType) {
            return 0;
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final void setOutputFlags(int outputType, int flags) {
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final void registerOutputsListener(VideoOutputsListener listener) {
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final void setOutputOption(int outputType, int mode) {
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final int getOutputLevel(int outputType) {
            return 0;
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final int getCapability(int outputType) {
            return 0;
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final int getPortType(int outputIndex) {
            return 0;
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final int getOutputType(int outputIndex) {
            return 0;
        }

        @Override // tv.mirada.iris.device.DisplayInterface
        public final int[] getAvailableOutputs() {
            return null;
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return null;
        }
    }
}
