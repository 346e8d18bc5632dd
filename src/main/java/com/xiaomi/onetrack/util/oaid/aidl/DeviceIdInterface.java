/*
 * Binder glue for a remote device-id service with three calls: fetch the OAID, ask whether the
 * service is supported, and fetch an id for a given package name. DeviceIdStub.asInterface picks
 * between a local implementation and DeviceIdProxy. The proxy marshals each call into a Parcel and
 * sends it over the IBinder. The stub's onTransact is the receiving side: it unpacks the same
 * layout and calls the abstract methods. Both sides must agree on the descriptor string, the
 * transaction codes (1, 3 and 4) and the order of values written and read, or calls fail or values
 * are misread.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdInterface extends IInterface {
    // 获取oaid的字符串
    String getOaid();

    boolean isSupported();
    String getIdForPackage(String packageName);

    abstract class DeviceIdStub extends Binder implements DeviceIdInterface {
        /**
         * Returns the local implementation if the binder has one, otherwise a proxy over it.
         */
        public static DeviceIdInterface asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            IInterface iInterface =
                    service.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            // A same-process object is returned as is, so its calls skip parceling.
            if(iInterface != null && iInterface instanceof DeviceIdInterface){
                return (DeviceIdInterface) iInterface;
            }
            return new DeviceIdProxy(service);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor that the proxy
                // writes as its token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.zui.deviceidservice.IDeviceidInterface");
                    return true;
                case 1:
                    // Throws SecurityException if the incoming parcel lacks the matching interface
                    // token.
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    String oaid = getOaid();
                    reply.writeNoException();
                    reply.writeString(oaid);
                    return true;
                case 3:
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    boolean isSupport = isSupported();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, because the proxy reads it with
                    // readInt.
                    reply.writeInt(isSupport?1:0);
                    return true;
                case 4:
                    data.enforceInterface("com.zui.deviceidservice.IDeviceidInterface");
                    String packageName = data.readString();
                    String id = getIdForPackage(packageName);
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                default:
                    // Unknown codes, including 2, fall through to Binder's default handling.
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class DeviceIdProxy implements DeviceIdInterface {
            private IBinder remote;

            public DeviceIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public String getOaid(){
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // FIRST_CALL_TRANSACTION equals 1, matching case 1 in onTransact.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                }finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return null;
            }

            @Override
            public boolean isSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean isSupport = false;
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // Any nonzero value means supported; if the call throws, the flag stays false.
                    isSupport = reply.readInt() !=0 ;
                    reply.recycle();
                    data.recycle();
                } catch (Throwable th) {
                    reply.recycle();
                    data.recycle();
                }
                return isSupport;
            }
            @Override
            public String getIdForPackage(String packageName){
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // The package name must follow the token, because onTransact reads it right
                    // after enforceInterface.
                    data.writeString(packageName);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                }finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return null;
            }
        }
    }
}
