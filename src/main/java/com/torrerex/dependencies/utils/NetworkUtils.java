/*
 * Tracks and queries the device's network connection for the rest of the utilities.
 * checkNetworkState asks ConnectivityManager for the active network and records the result in the
 * shared static mNetworkType as one of the TYPE_* strings. isNetworkConnected and
 * isMobileNetworkConnected refresh that value before reading it. isWapNetwork, getNetworkType,
 * getNetworkLevel, getIpAddress and isWifiNetWorkConnected only read what the last check stored,
 * so checkNetworkState has to run first for their answers to be current. checkConnected and
 * isFreeNetworkConnected query the system directly and never touch the cached type.
 */
package com.torrerex.dependencies.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    private static final String TYPE_MOBILE_WAP = "WAP";
    private static final String TYPE_MOBILE_NET = "NET";
    private static final String TYPE_WIFI = "WIFI";
    private static final String TYPE_NULL = "NULL";
    private static final String TYPE_UNKNOWN = "UNKNOWN";
    private static final String TYPE_MOBILE = "MOBILE";
    /**
     * Shared cached network type, written only by checkNetworkState and resetNetworkType; it stays
     * TYPE_NULL until the first check or after a reset.
     */
    private static String mNetworkType = TYPE_NULL;

    /**
     * True for any cached type other than UNKNOWN after the refresh, which includes NULL when the
     * context is null or the active network is neither mobile nor Wi-Fi.
     */
    public static boolean isNetworkConnected(Context context) {
        checkNetworkState(context);
        return !TYPE_UNKNOWN.equals(mNetworkType);
    }

    public static boolean isMobileNetworkConnected(Context context) {
        checkNetworkState(context);
        return TYPE_MOBILE_WAP.equals(mNetworkType) || TYPE_MOBILE_NET.equals(mNetworkType);
    }

    /**
     * Reads the cached type without refreshing it.
     */
    public static boolean isWapNetwork() {
        return TYPE_MOBILE_WAP.equals(mNetworkType);
    }

    public static void resetNetworkType() {
        mNetworkType = TYPE_NULL;
    }

    public static String getNetworkType() {
        return mNetworkType;
    }

    /**
     * Returns true only when this call records MOBILE_NET, or switches the cached type to WIFI
     * from some other value. A Wi-Fi network that was already cached, or an available network of
     * another type, falls through to false and leaves the cached type unchanged.
     */
    public static boolean checkNetworkState(Context mContext) {
        if(mContext == null) {
            return false;
        }
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A null active network is treated like an unavailable one: the type becomes UNKNOWN.
        if (null == mActiveNetworkInfo) {
            LogUtils.i(TAG, "mActiveNetworkInfo is null");
            mNetworkType = TYPE_UNKNOWN;
            return false;
        } else if (mActiveNetworkInfo.isAvailable()) {
            LogUtils.i(TAG, "mActiveNetworkInfo.isAvailable(),mActiveNetworkInfo.getTypeName() is " + mActiveNetworkInfo.getTypeName());
            // Type names are compared case-insensitively, so "mobile" and "MOBILE" both map to
            // MOBILE_NET.
            if (mActiveNetworkInfo.getTypeName().equalsIgnoreCase(TYPE_MOBILE)) {
                mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                mNetworkType = TYPE_MOBILE_NET;
                return true;
            } else if (mActiveNetworkInfo.getTypeName().equalsIgnoreCase(TYPE_WIFI)) {
                if (!TYPE_WIFI.equals(mNetworkType)) {
                    mNetworkType = TYPE_WIFI;
                    return true;
                }
            }
        } else {
            mNetworkType = TYPE_UNKNOWN;
            return false;
        }
        return false;
    }

    /**
     * Checks the live connection state each time and does not update mNetworkType.
     */
    public static boolean checkConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mActiveNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            return mActiveNetworkInfo != null && mActiveNetworkInfo.isConnected();
        }
    }

    /**
     * @return the Wi-Fi RSSI, or 0 when not on Wi-Fi or no connection info is available
     */
    public static int getNetworkLevel(Context context) {
        int rssi = 0;
        // Depends on the cached type, so the result is 0 unless a previous check recorded WIFI.
        if (NetworkUtils.TYPE_WIFI == mNetworkType) {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                rssi = wifiInfo.getRssi();
            }
        }
        return rssi;
    }

    /**
     * On cached Wi-Fi the address comes from WifiInfo. Otherwise it is the first non-loopback IPv4
     * address found across all interfaces, in enumeration order. Returns "" when nothing matches
     * or enumeration throws.
     */
    public static String getIpAddress(Context context) {
        if (TYPE_WIFI.equals(mNetworkType)) {
            WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            int ipAddress = wifiInfo.getIpAddress();

            return getIntToIp(ipAddress);
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();

                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                LogUtils.catchException(TAG, ex);
            }
        }
        return "";
    }

    private static String getIntToIp(int addr) {
        return  (addr & 0xFF) + "." +
                ((addr >> 8) & 0xFF) + "." +
                ((addr >> 16) & 0xFF) + "." +
                (addr >> 24 & 0xFF);
    }

    public static int getIpToInt(String ipAddress) {
        try {
            int[] ip = new int[4];
            int position1 = ipAddress.indexOf(".");
            int position2 = ipAddress.indexOf(".", position1 + 1);
            int position3 = ipAddress.indexOf(".", position2 + 1);
            ip[0] = Integer.parseInt(ipAddress.substring(0, position1));
            ip[1] = Integer.parseInt(ipAddress.substring(position1 + 1,
                    position2));
            ip[2] = Integer.parseInt(ipAddress.substring(position2 + 1,
                    position3));
            ip[3] = Integer.parseInt(ipAddress.substring(position3 + 1));
            return (ip[3] << 24) + (ip[2] << 16) + (ip[1] << 8) + ip[0];
        } catch (Exception e) {
            LogUtils.catchException(TAG, e);
        }
        return 0;
    }

    /**
     * True only when the active network is unmetered and connected. The context is used directly
     * here, not its application context.
     */
    public static boolean isFreeNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (!connectivityManager.isActiveNetworkMetered()) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Reads only the cached type. It is true only after a check recorded WIFI.
     */
    public static boolean isWifiNetWorkConnected()
    {
        boolean isWifiNetWork = false ;
        try
        {
            LogUtils.closedFunctionLog(TAG, "isWifiNetWorkConnected : "+mNetworkType);
            if(TYPE_WIFI.equals(mNetworkType)){
                isWifiNetWork = true;
            }

        }
        catch(Exception e)
        {
            LogUtils.catchException(TAG, e);
        }

        return isWifiNetWork ;
    }
}
