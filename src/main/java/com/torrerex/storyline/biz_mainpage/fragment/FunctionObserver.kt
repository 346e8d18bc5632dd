/*
 * Adapts a lambda into a lifecycle Observer, so each changed value, possibly null, is passed
 * straight to it.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import androidx.lifecycle.Observer

/**
 * 函数式Observer实现类
 *
 * @param function onChanged方法的函数式实现
 */
internal class FunctionObserver<T : Any?>(private val function: (T?) -> Unit) : Observer<T?> {
    override fun onChanged(value: T?) {
        function(value)
    }
}
