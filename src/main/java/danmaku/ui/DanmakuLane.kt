package danmaku.ui

/**
 * 单个弹幕车道的时间状态：nextAvailableTime 之前不再放入新弹幕，lastExitTime 为车道上最后一条弹幕离场的时间。
 */
class DanmakuLane {
    var nextAvailableTime: Long = 0L
    var lastExitTime: Long = 0L

    /**
     * Moves only nextAvailableTime; syncTo moves only lastExitTime.
     */
    fun resetTo(time: Long) {
        nextAvailableTime = time
    }

    fun syncTo(time: Long) {
        lastExitTime = time
    }
}
