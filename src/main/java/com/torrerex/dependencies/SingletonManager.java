/*
 * Caches one instance per class in a static map: get builds a missing one with the no-argument
 * constructor, calls init with the stored Context and keeps it until clean empties the map.
 */
package com.torrerex.dependencies;

import android.content.Context;

import java.util.HashMap;

public class SingletonManager
{
    private static Context mContext;

    /**
     * Call before get; it also replaces the map, dropping cached instances.
     */
    public static void init(Context context)
    {
        mContext = context.getApplicationContext();
        mSingletonList = new HashMap<Class<?>, SingletonClass>();
    }

    private SingletonManager(Context context)
    {
        mSingletonList = new HashMap<Class<?>, SingletonClass>();

        mContext = context;
    }

    private static HashMap<Class<?>, SingletonClass> mSingletonList = new HashMap<Class<?>, SingletonClass>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends SingletonClass> T get(Class<T> classInfo)
    {
        HashMap<Class<?>, SingletonClass> hashMap = mSingletonList;
        if (hashMap.containsKey(classInfo))
            return (T) hashMap.get(classInfo);

        T result = null;
        try
        {
            result = (T) classInfo.newInstance();
            result.init(mContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // A failed creation or init is cached too, as null or a partly set up object, so later
        // calls return it without retrying.
        hashMap.put(classInfo, result);

        return result;
    }

    public static synchronized void clean()
    {
        mSingletonList.clear();
    }

    public static Context getAppContext()
    {
        return mContext;
    }
}
