/*
 * Casts the producer's result to ViewModelStoreOwner on every call; a null or non-owner result
 * makes the cast throw.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerLambda(
    private val producer: () -> Any?,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        @Suppress("UNCHECKED_CAST")
        return producer.invoke() as ViewModelStoreOwner
    }
}
