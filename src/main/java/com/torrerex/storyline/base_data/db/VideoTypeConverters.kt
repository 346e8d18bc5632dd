/*
 * Lets Room store List<String> columns as JSON text through Gson and read them back; a null value
 * passes through as null both ways.
 */
package com.torrerex.storyline.base_data.db

import androidx.room.TypeConverter
import com.google.common.reflect.TypeToken
import com.google.gson.Gson

/**
 * Room 类型转换器
 * 将 List<String> 与 JSON 字符串互转
 */
class VideoTypeConverters {
    private val gson = Gson()

    @TypeConverter
    fun listToString(list: List<String>?): String? {
        return list?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun stringToList(json: String?): List<String>? {
        return json?.let {
            // The anonymous subclass keeps the element type, so Gson builds a List<String> instead
            // of a raw list.
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson(it, type)
        }
    }
}
