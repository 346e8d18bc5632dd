/*
 * Binder glue for a remote id service with one call, getOaid. SamsungIdStub registers itself under
 * the service descriptor when constructed, so a same-process lookup through asInterface finds it.
 * asInterface wraps any other binder in SamsungIdProxy, which sends transaction 1 with the
 * descriptor as token and reads one string back.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface SamsungIdInterface extends IInterface {
    String getOaid();

    abstract class SamsungIdStub extends Binder implements SamsungIdInterface{
        /**
         * attachInterface makes queryLocalInterface on this binder return this object for the
         * descriptor.
         */
        public SamsungIdStub(){
            attachInterface(this,"com.samsung.android.deviceidservice.IDeviceIdService");
        }
        /**
         * Returns the local implementation when the binder has one for this descriptor, otherwise
         * wraps the binder from another process in a proxy.
         */
        public SamsungIdInterface asInterface(IBinder service) {
            if(service == null){
                return null;
            }
            IInterface iInterface = service.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
            // instanceof is false for null, so no separate null check is needed.
            if(iInterface instanceof SamsungIdInterface){
                return (SamsungIdInterface) iInterface;
            }
            return new SamsungIdProxy(service);
        }
    }

    class SamsungIdProxy implements SamsungIdInterface {
        private IBinder remote;

        public SamsungIdProxy(IBinder service) {
            remote = service;
        }

        @Override
        public String getOaid() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String oaid = null;
            try {
                data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (Throwable th) {
                th.printStackTrace();
                oaid = null;
            }
            reply.recycle();
            data.recycle();
            return oaid;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
