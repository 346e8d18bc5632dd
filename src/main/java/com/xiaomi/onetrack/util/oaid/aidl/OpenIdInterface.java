/*
 * Binder client for a remote open-id service. The interface itself declares no methods, so
 * getOpenId is reachable only through the OpenIdProxy type. OpenIdStub.asInterface builds that
 * proxy when the binder has no local object for the descriptor.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface OpenIdInterface extends IInterface {
    abstract class OpenIdStub extends Binder implements OpenIdInterface{
        /**
         * Returns null for a null binder, the local object when it implements this interface, and
         * otherwise a new proxy.
         */
        public static OpenIdInterface asInterface(IBinder service){
            if(service == null){
                return null;
            }
            IInterface iInterface = service.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iInterface != null && iInterface instanceof OpenIdInterface) {
                return (OpenIdInterface) iInterface;
            }
            return new OpenIdProxy(service);
        }

        public static class OpenIdProxy implements OpenIdInterface {
            public IBinder remote;

            public OpenIdProxy(IBinder service) {
                remote = service;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getOpenId(String packageName,String apply,String type){
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String openId = null;
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // The three strings go after the token in this order and are sent as
                    // transaction 1; the reply is read as one string.
                    data.writeString(packageName);
                    data.writeString(apply);
                    data.writeString(type);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    openId = reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    data.recycle();
                    reply.recycle();
                }
                return openId;
            }
        }
    }
}
