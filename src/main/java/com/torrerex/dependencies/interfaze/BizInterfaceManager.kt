/*
 * Process-wide registry keyed by interface Class. register stores an implementation, get looks it
 * up and casts it back, and unregister and clear drop entries. Registering the same class again
 * replaces the earlier implementation.
 */
package com.torrerex.dependencies.interfaze

import androidx.collection.ArrayMap

object BizInterfaceManager {
    private val mArrayMap = ArrayMap<Class<*>, Any>()

    fun <T : Any> register(interfaceClass: Class<T>, interfaceImpl: T?) {
        // A null implementation fails here first, because isInstance(null) is false.
        require(interfaceClass.isInstance(interfaceImpl)) { "interfaceImpl must be an instance of interfaceClass" }
        requireNotNull(interfaceImpl) { "interfaceImpl cannot be null" }
        mArrayMap[interfaceClass] = interfaceImpl
    }

    operator fun <T> get(interfaceClass: Class<T>): T? {
        val interfaceImpl = mArrayMap[interfaceClass]
        return if (null == interfaceImpl) null else interfaceClass.cast(interfaceImpl)
    }

    fun <T> unregister(interfaceClass: Class<T>) {
        mArrayMap.remove(interfaceClass)
    }

    fun clear() {
        mArrayMap.clear()
    }
}
