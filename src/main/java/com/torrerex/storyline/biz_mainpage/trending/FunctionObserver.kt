/*
 * Adapts a plain Kotlin function into a LiveData Observer whose identity is the wrapped function,
 * so a second adapter around the same function compares equal and hashes alike.
 */
package com.torrerex.storyline.biz_mainpage.trending

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) {
        function(value)
    }

    // Equal to any observer adapter wrapping the same function
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        // Matches equals, which compares only the delegate.
        return getFunctionDelegate().hashCode()
    }
}
