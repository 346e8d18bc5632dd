/*
 * Player and reflection helpers. awaitPlaying polls a Player until it reports playing or the
 * timeout runs out. noOpDelegate builds a proxy whose calls do nothing.
 */
@file:JvmName("PlayerKt")

package com.torrerex.storyline.biz_video.ktx

import com.torrerex.storyline.biz_video.Player
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * 以 [checkIntervalMs] 为间隔，最多等待 [timeoutMs] 直到播放器开始播放
 */
suspend fun Player.awaitPlaying(checkIntervalMs: Long = 16L, timeoutMs: Long = 20000L): Boolean {
    // Turns the timeout into a number of polls, e.g. 20000 / 16 gives 1250 checks. checkIntervalMs
    // must be nonzero.
    val count = (timeoutMs / checkIntervalMs).toInt()
    repeat(count) {
        coroutineContext.ensureActive()
        if (withContext(Dispatchers.Main.immediate) { isPlaying() }) return true
        kotlinx.coroutines.delay(checkIntervalMs)
    }
    return false
}

/**
 * 创建一个空的 [T] 类型对象，调用该对象的任何方法都不会有任何效果
 */
inline fun <reified T> noOpDelegate(): T {
    val javaClass = T::class.java
    // The proxy implements only T, so T must be an interface.
    return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(javaClass), object : InvocationHandler {
        override fun invoke(proxy: Any, method: Method, args: Array<out Any>?) {
            return
        }
    }) as T
}
