/*
 * Converts between string-keyed maps and Android Bundles. mapToBundle checks each value's runtime
 * type and calls the matching typed put method, handing object arrays and ArrayLists to helpers
 * that choose a typed put from the element type. bundleToMap copies each key's value back into a
 * map. Unsupported map values throw IllegalArgumentException. The object holds no state.
 */
package com.torrerex.dependencies.track

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

internal object MapBundleUtils {

    /**
     * isArrayOf tests the array's declared component type, not its contents, so an Array<Any>
     * holding only strings matches no branch and throws. String is tested before CharSequence
     * because a String array passes both checks. Boxed number and Boolean arrays are unboxed into
     * primitive arrays.
     */
    private fun handleArray(bundle: Bundle, key: String, array: Array<*>) {
        when (array) {
            is Array<*> -> when {
                array.isArrayOf<String>() -> bundle.putStringArray(key, array as Array<String>)
                array.isArrayOf<CharSequence>() -> bundle.putCharSequenceArray(key, array as Array<CharSequence>)
                array.isArrayOf<Parcelable>() -> bundle.putParcelableArray(key, array as Array<Parcelable>)

                array.isArrayOf<Int>() -> bundle.putIntArray(key, (array as Array<Int>).toIntArray())
                array.isArrayOf<Long>() -> bundle.putLongArray(key, (array as Array<Long>).toLongArray())
                array.isArrayOf<Float>() -> bundle.putFloatArray(key, (array as Array<Float>).toFloatArray())
                array.isArrayOf<Double>() -> bundle.putDoubleArray(key, (array as Array<Double>).toDoubleArray())
                array.isArrayOf<Boolean>() -> bundle.putBooleanArray(key, (array as Array<Boolean>).toBooleanArray())

                else -> throw IllegalArgumentException("Unsupported array type for key: $key")
            }
        }
    }

    private fun handleArrayList(bundle: Bundle, key: String, arrayList: ArrayList<*>) {
        if (arrayList.isNotEmpty()) {
            // The list type is taken from element 0 alone, so ["a", 1] is stored as a string list.
            // A null first element falls through to putSerializable.
            when (arrayList[0]) {
                is String -> bundle.putStringArrayList(key, arrayList as ArrayList<String>)
                is Int -> bundle.putIntegerArrayList(key, arrayList as ArrayList<Int>)
                is Parcelable -> bundle.putParcelableArrayList(key, arrayList as ArrayList<Parcelable>)
                is CharSequence -> bundle.putCharSequenceArrayList(key, arrayList as ArrayList<CharSequence>)
                else -> bundle.putSerializable(key, arrayList)
            }
        } else {
            // An empty list has no element to inspect, so it is stored as a Serializable
            // ArrayList.
            bundle.putSerializable(key, arrayList)
        }
    }

    fun bundleToMap(bundle: Bundle): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        for (key in bundle.keySet()) {
            // Values are read with the untyped Bundle get, so each keeps its stored runtime type.
            val value = bundle[key]
            val extData = if (value is String || value is Int || value is Long || value is Float || value is Double || value is Boolean || value is Byte || value is Short || value is Char || value is CharSequence
                || value is IntArray || value is LongArray || value is FloatArray || value is DoubleArray || value is BooleanArray || value is ByteArray || value is ShortArray || value is CharArray
                || value is Array<*> || value is Parcelable || value is Bundle || value is Serializable || value is ArrayList<*>
            ) {
                value
            } else {
                // Reached for values of none of the listed types, including null. getSerializable
                // is tried, and a thrown exception or a null result falls back to the raw value,
                // so a null entry stays null.
                runCatching {
                    bundle?.getSerializable(key)
                }.getOrNull() ?: value
            }
            map[key] = extData
        }
        return map
    }

    fun mapToBundle(map: Map<String, Any?>): Bundle {
        val bundle = Bundle()

        // Blank keys, such as "" or "  ", are skipped without error.
        map.forEach { (key, value) ->
            if (key.isBlank()) return@forEach

            when (value) {
                null -> {
                    // A null value is kept as a null string entry, so the key still appears in the
                    // bundle.
                    bundle.putString(key, null)
                }

                // 基础类型（包装类）
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Byte -> bundle.putByte(key, value)
                is Short -> bundle.putShort(key, value)
                is Char -> bundle.putChar(key, value)
                is CharSequence -> bundle.putCharSequence(key, value)

                // 基础类型数组
                is IntArray -> bundle.putIntArray(key, value)
                is LongArray -> bundle.putLongArray(key, value)
                is FloatArray -> bundle.putFloatArray(key, value)
                is DoubleArray -> bundle.putDoubleArray(key, value)
                is BooleanArray -> bundle.putBooleanArray(key, value)
                is ByteArray -> bundle.putByteArray(key, value)
                is ShortArray -> bundle.putShortArray(key, value)
                is CharArray -> bundle.putCharArray(key, value)

                // 对象数组和列表
                is Array<*> -> {
                    // Arrays and ArrayLists are matched before Serializable so that they get typed
                    // array and list entries.
                    handleArray(bundle, key, value)
                }

                is java.util.ArrayList<*> -> handleArrayList(bundle, key, value)

                // 复杂对象 - 关键是处理 Parcelable
                is Parcelable -> {
                    // Tested before Serializable, so an object that implements both is stored as a
                    // Parcelable.
                    bundle.putParcelable(key, value)
                }

                // 已经是 Bundle
                is Bundle -> {
                    bundle.putBundle(key, value)
                }

                // 其他可序列化对象
                is Serializable -> {
                    bundle.putSerializable(key, value)
                }

                // 处理其他情况
                else -> {
                    // Throwing here stops the whole conversion, and the partly filled bundle is
                    // never returned.
                    throw IllegalArgumentException("Unsupported data type: ${value::class.java.simpleName} for key: $key")
                }
            }
        }

        return bundle
    }
}
