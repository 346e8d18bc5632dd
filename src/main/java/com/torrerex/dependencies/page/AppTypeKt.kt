/*
 * Returns true only for an activity whose simple class name is EntranceActivity; null gives false.
 */
@file:JvmName("AppTypeKt")

package com.torrerex.dependencies.page

import android.app.Activity

fun ignoreIntentActivity(current: Activity?): Boolean {
    if (current == null) {
        return false
    }
    return "EntranceActivity" == current.javaClass.simpleName
}
