/*
 * Mutable record of a task's state; activeActNum and alive are volatile, so a write on one thread
 * is seen by reads on others.
 */
package com.torrerex.dependencies.page

class VTaskInfo {
    var taskId = -1
    var lightAppType = "mi_video"
    var hasEnterPipe = false

    @Volatile
    var activeActNum = 0

    var isInPip = false

    @Volatile
    var alive = true

    override fun toString(): String {
        return "taskId: $taskId \n " +
            "lightAppType: $lightAppType \n " +
            "activeActNum： $activeActNum\n " +
            "isInPip: $isInPip \n " +
            "alive: $alive " +
            ""
    }
}
