package com.torrerex.storyline.base_data.video.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 视频播放历史记录数据类
 * 
 * 实现Parcelable接口，用于在组件间传递播放历史数据
 * 
 * @param number 播放历史记录的编号或索引
 * @param positionMap 存储播放位置信息的HashMap，key为整型索引，value为播放位置
 * 
 * @property number 整型，播放历史记录的编号
 * @property positionMap HashMap<Int, Long>，存储播放位置，key为整型索引，value为播放位置
 */
data class PlayHistory(
    val number: Int,
    val positionMap: HashMap<Int, Long>
) : Parcelable {
    
    /**
     * 从Parcel中构造PlayHistory对象
     * 用于实现Parcelable接口的反序列化
     * 
     * @param parcel Parcel对象，包含序列化的数据
     * 
     * 构造过程：
     * 1. 读取number（整型）
     * 2. 读取max（整型数量）
     * 3. 遍历读取每个键值对，构建HashMap
     */
    constructor(parcel: Parcel) : 
        this(
            parcel.readInt(), // 读取播放历史记录编号
            // 读取HashMap，通过循环读取每个键值对
            HashMap<Int, Long>().also { map ->
                val max = parcel.readInt() // 读取HashMap的大小
                // Reads pairs in the order writeToParcel wrote them, so field order must stay in
                // step with it; a count of 0 yields an empty map.
                repeat(max) { //循环读取每个key和value
                    // A key read twice keeps only its last position.
                    map[parcel.readInt()] = parcel.readLong()
                }
            }
        )

    /**
     * 描述Parcelable对象的特殊内容
     * @return 0，表示没有特殊内容
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * 将数据写入Parcel
     * 用于实现Parcelable接口的序列化
     * 
     * @param parcel Parcel对象，用于写入序列化后的数据
     * @param flags 序列化标志
     * 
     * 写入过程：
     * 1. 写入number（整型）
     * 2. 写入positionMap的大小（整型）
     * 3. 依次写入positionMap中的每个key-value对
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(number) // 写入播放历史记录编号
        // The count written here must equal the number of pairs that follow, since the Parcel
        // constructor reads exactly that many; a map of 3 entries writes 3, then six values.
        parcel.writeInt(positionMap.size) // 写入HashMap大小
        // 遍历并写入每个键值对
        positionMap.entries.forEach { entry ->
            parcel.writeInt(entry.key) // 写入索引
            // Key and value are written as one int then one long per entry; changing either type
            // breaks reading.
            parcel.writeLong(entry.value) // 写入播放位置
        }
    }

    /**
     * PlayHistory的伴生对象，实现Parcelable.Creator接口
     * 提供从Parcel创建对象和创建对象数组的方法
     */
    companion object CREATOR : Parcelable.Creator<PlayHistory> {
        /**
         * 从Parcel创建单个PlayHistory对象
         * 
         * @param parcel Parcel对象，包含序列化的数据
         * @return PlayHistory对象，从Parcel中恢复的数据
         */
        override fun createFromParcel(parcel: Parcel): PlayHistory {
            return PlayHistory(parcel)
        }

        /**
         * 创建PlayHistory对象数组
         * 
         * @param size 数组大小
         * @return 指定大小的PlayHistory数组
         */
        override fun newArray(size: Int): Array<PlayHistory?> {
            return arrayOfNulls(size)
        }
    }
}
