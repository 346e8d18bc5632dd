/*
 * Builds a dynamic proxy of interface T whose every method does nothing and returns null.
 */
package com.torrerex.storyline.biz_video

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

inline fun <reified T> noOpDelegate(): T = Proxy.newProxyInstance(
    T::class.java.classLoader,
    arrayOf<Class<*>>(T::class.java),
    InvocationHandler { _, _, _ -> }
) as T
