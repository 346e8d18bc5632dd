/*
 * Holds a multi-window flag and one weakly held listener; each addMultiWindowListener call
 * replaces the previous listener.
 */
package com.torrerex.dependencies.page

import java.lang.ref.WeakReference

/**
 * 多窗口的状态
 * 不要做业务控制！！！
 */
@Deprecated("")
class MultiWindow {

    var isInMultiWindow = false

    var listenerRef: WeakReference<MultiWindowListener>? = null

    interface MultiWindowListener {
        fun onExitMultiWindow()
    }

    fun addMultiWindowListener(l: MultiWindowListener) {
        listenerRef = WeakReference(l)
    }
}
