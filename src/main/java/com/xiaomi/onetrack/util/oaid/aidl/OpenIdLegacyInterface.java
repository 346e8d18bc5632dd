/*
 * A second binder client for the same open-id descriptor as OpenIdInterface, with the same call
 * layout: token, then package name, apply and type strings, sent as transaction 1, with one string
 * back. The interface declares no methods, so getOpenId needs the OpenIdLegacyProxy type.
 */
package com.xiaomi.onetrack.util.oaid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface OpenIdLegacyInterface extends IInterface {
    abstract class OpenIdLegacyStub extends Binder implements OpenIdLegacyInterface {
        public static OpenIdLegacyInterface asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            IInterface iInterface = service.queryLocalInterface("com.heytap.openid.IOpenID");
            // Both interfaces query the same descriptor. This instanceof check keeps a local
            // object of the other type from being returned; such a binder gets a proxy instead.
            if (iInterface != null && iInterface instanceof OpenIdLegacyInterface) {
                return (OpenIdLegacyInterface) iInterface;
            }
            return new OpenIdLegacyProxy(service);
        }

        public static class OpenIdLegacyProxy implements OpenIdLegacyInterface {
            public IBinder remote;

            public OpenIdLegacyProxy(IBinder service) {
                remote = service;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getOpenId(String packageName, String apply, String type) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String openId = null;
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(packageName);
                    data.writeString(apply);
                    data.writeString(type);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    openId = reply.readString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return openId;
            }
        }
    }
}
