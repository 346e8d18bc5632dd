// Shared part of the push stand-ins (mipush, vivo, heytap, honor, huawei): tokens, and the app's manifest-declared receivers and services.
package standin.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PushDelivery {
    private PushDelivery() {
    }

    /** One token per vendor and install, made on first registration and kept. */
    public static synchronized String token(Context context, String vendor) {
        SharedPreferences prefs = context.getSharedPreferences("standin.push", Context.MODE_PRIVATE);
        String token = prefs.getString(vendor, null);
        if (token == null) {
            // The token is made here on the device, unlike the vendor push SDKs, which get their
            // tokens from the vendor's push servers.
            token = vendor + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(vendor, token).commit();
        }
        return token;
    }

    /** The app's receivers (or services) declared in its manifest for action, each a new instance of type. */
    public static <T> List<T> components(Context context, String action, Class<T> type, boolean services) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> found = services ? pm.queryIntentServices(intent, 0) : pm.queryBroadcastReceivers(intent, 0);
        List<T> out = new ArrayList<>();
        for (ResolveInfo info : found) {
            String name = services ? info.serviceInfo.name : info.activityInfo.name;
            try {
                Class<?> cls = Class.forName(name, true, context.getClassLoader());
                if (type.isAssignableFrom(cls)) {
                    out.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return out;
    }
}
