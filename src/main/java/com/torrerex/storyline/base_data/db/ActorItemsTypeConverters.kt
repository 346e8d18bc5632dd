package com.torrerex.storyline.base_data.db

import androidx.room.TypeConverter
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.torrerex.storyline.base_data.main.entity.ActorInfo

/**
 * Room 类型转换器
 * 将 List<ActorInfo> 与 JSON 字符串互转
 */
class ActorItemsTypeConverters {
    private val gson = Gson()

    @TypeConverter
    fun listToString(list: List<ActorInfo>?): String? {
        // Null stays null in both directions, so a null column reads back as a null list.
        return list?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun stringToList(json: String?): List<ActorInfo>? {
        return json?.let {
            // The TypeToken keeps the ActorInfo element type that erasure drops. Without it, Gson
            // would not know to build ActorInfo objects.
            val type = object : TypeToken<List<ActorInfo>>() {}.type
            gson.fromJson(it, type)
        }
    }
}
