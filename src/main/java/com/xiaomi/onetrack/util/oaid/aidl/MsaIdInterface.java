/*
 * Client side of a remote id service. MsaIdProxy sends isSupported as transaction 2 and getOaid as
 * transaction 3 over the IBinder it wraps, writing the descriptor as the interface token;
 * isEnabled makes no call. The stub declares no asInterface or onTransact, so callers build the
 * proxy directly from a binder.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * MsaIdService 服务Interface
 */
public interface MsaIdInterface extends IInterface {
    boolean isSupported();

    String getOaid();

    boolean isEnabled();

    abstract class MsaIdStub extends Binder implements MsaIdInterface{

        public static class MsaIdProxy implements MsaIdInterface{
            private IBinder remote;
            public MsaIdProxy(IBinder iBinder){
                this.remote = iBinder;
            }

            @Override
            public boolean isSupported(){
                boolean isSupported = false;
                // Both parcels are recycled on success and on failure, whichever path runs.
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Any nonzero int means supported, as in DeviceIdProxy.
                    if (reply.readInt() != 0) {
                        isSupported = true;
                    }
                    reply.recycle();
                    data.recycle();
                } catch (Throwable th) {
                    reply.recycle();
                    data.recycle();
                    th.printStackTrace();
                }
                return isSupported;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public String getOaid(){
                Parcel data = Parcel.obtain();
                Parcel reply =  Parcel.obtain();
                String oaid = null;
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    // Code 3 here versus 2 in isSupported; each must match the service's own
                    // numbering.
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    oaid = reply.readString();
                } catch (Throwable th) {
                    // Any failure, including a remote exception rethrown by readException, yields
                    // null.
                    oaid = null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return oaid;
            }

            @Override
            public boolean isEnabled(){
                // Always false; no transaction is sent.
                return false;
            }
        }
    }
}
