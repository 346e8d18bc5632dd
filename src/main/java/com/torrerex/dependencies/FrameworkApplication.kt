/*
 * Application subclass that stores itself in mAppContext and passes it, with APP_NAME, to
 * FrameworkConfig.initBase at startup; getAppContext returns FrameworkConfig's appContext.
 */
package com.torrerex.dependencies

import android.app.Application
import android.content.Context

class FrameworkApplication: Application() {


    companion object{
        const val APP_NAME = "DuoHua"
        const val TAG = "FrameworkApplication"

        fun getAppContext() : Context{
            return FrameworkConfig.getInstance().appContext
        }
    }

    var mAppContext: Context? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        mAppContext = this
    }

    override fun onCreate() {
        super.onCreate()
        // Android calls attachBaseContext before onCreate, so mAppContext is already set here.
        FrameworkConfig.getInstance().initBase(mAppContext, 0, APP_NAME, false, false)
    }
}
