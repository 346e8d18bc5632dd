/*
 * Contract for reading type parameters from intents and keeping per-task records tied to
 * activities.
 */
package com.torrerex.dependencies.page

import android.app.Activity
import android.content.Intent

interface CpAppParams<T> {
    fun parseParams(intent: Intent?, from: TypeUpdate, current: Activity? = null)
    fun setTaskParams(current: Activity?)

    /**
     * 根据代码创建的taskId，来更新当前的appType
     */
    fun updateCurrentByTask(current: Activity?)
}
