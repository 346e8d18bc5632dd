/*
 * Handles any proxied method call by doing nothing and ignoring its arguments.
 */
package com.torrerex.storyline.biz_mainpage.download.viewmodel

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

object NoOpInvocationHandler : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?) {
    }
}
