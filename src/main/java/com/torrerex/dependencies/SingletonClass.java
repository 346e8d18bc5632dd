/*
 * Contract for objects that SingletonManager creates and then initializes with its stored Context.
 */
package com.torrerex.dependencies;

import android.content.Context;

public interface SingletonClass
{
    void init(Context context);
}
