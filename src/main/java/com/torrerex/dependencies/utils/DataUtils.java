/*
 * Keeps named, process-wide key-object stores. A static concurrent map holds one lazily created
 * instance per name. Each instance holds a plain HashMap whose add, get and remove calls are
 * synchronized on that instance.
 */
package com.torrerex.dependencies.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @des 仅app范围内用到的对象可使用此工具类，用于在代码中传递数据
 */
public class DataUtils {
    private static ConcurrentHashMap<String, DataUtils> mInstance = new ConcurrentHashMap<>();

    private Map<String, Object> mData;

    private static final String TAG = "DataUtils";

    /**
     * mData is always null here, so a new empty map is created and the clear removes nothing.
     */
    public DataUtils() {
        if (mData == null) {
            mData = new HashMap<>();
        }
        mData.clear();
    }

    public static DataUtils getInstance() {
        return getInstance("mainApp");
    }

    /**
     * Rejects a null key or value with false; an existing key is overwritten.
     */
    public synchronized boolean addData(String key, Object obj) {
        if (key != null && obj != null) {
            Log.d(TAG, "addData key= " + key + "  obj= " + obj);
            mData.put(key, obj);
            return true;
        }
        return false;

    }

    public synchronized Object getData(String key) {
        Object obj = mData.get(key);
        Log.d(TAG, "getData key= " + key + "  obj= " + obj);
        return obj;
    }
    /**
     * Clears the registry of every name, not this instance's data. Holders of old instances keep
     * their maps, while later getInstance calls create new empty ones.
     */
    public void release(){
        if(mInstance!=null){
            mInstance.clear();
        }
    }
    /**
     * Synchronized, like addData and getData, so it does not race with them on the HashMap.
     */
    public synchronized Object removeData(String key) {
        Object obj = mData.remove(key);
        Log.d(TAG, "removeData key= " + key + "  obj= " + obj);
        return obj;
    }

    /**
     * The double check under the class lock keeps two threads from each creating an instance for
     * the same name.
     */
    public static DataUtils getInstance(String name) {
        if (mInstance.get(name) == null) {
            synchronized (DataUtils.class) {
                if (mInstance.get(name) == null) {//双重判空
                    mInstance.put(name, new DataUtils());
                }
            }
        }
        return mInstance.get(name);
    }
}
