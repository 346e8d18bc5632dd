/*
 * Tracks the current app type and keeps a per-task record: a VTaskInfo keyed by task id, holding
 * the task's type, alive flag, activity count and picture-in-picture state. updateCurrentByTask
 * drives the flow. It picks a type for the activity's task and applies it through updateAppType,
 * which saves the previous type for reporting and may refresh a deep link. setTaskParams then
 * records the type for that task. The counter and PiP methods change only records that already
 * exist.
 */
package com.torrerex.dependencies.page

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.torrerex.dependencies.utils.LogUtils

class AppType : CpAppParams<String> {
    companion object {
        const val TAG = "AppType"

        const val KEY_APP_TYPE = "app_type"
        const val APP_TYPE_IQY = "iqiyi"

        const val APP_TYPE_MGO = "mgo"

        const val APP_TYPE_PLAYLET = "mi_playlet"

        const val APP_TYPE_MIGU = "migu"

        const val APP_TYPE_MI_VIDEO = "mi_video"
    }

    /**
     * Read only by onTypeChange; while true, switching back to APP_TYPE_MI_VIDEO leaves the deep
     * link untouched.
     */
    var background = false


    private var isInMultiWindowMode = false
    private var isInPictureInPictureMode = false

    /**
     * Task that last entered picture-in-picture, or -1 when there is none.
     */
    private var lastPipTask = -1
    /**
     * Type chosen by the previous updateCurrentByTask call; used as the fallback when the task has
     * no stored type.
     */
    private var lastAppType: String = ""
    private var mLastAppTypeForReport: String = ""
    var appType: String = APP_TYPE_MI_VIDEO
        get() {
            for (i in 0 until taskInfoMap.size()) {
                if (taskInfoMap.valueAt(i) != null) {

                }
            }
            return field
        }
        set(value) {
            field = value
        }

    /**
     * SparseArray keeps its keys sorted, so index scans visit tasks in ascending id order.
     */
    private val taskInfoMap = SparseArray<VTaskInfo>()


    var lastAppTypeForReport: String
        get() = mLastAppTypeForReport
        set(appType) {
            mLastAppTypeForReport = appType
        }

    /**
     * Receives the old type as field and the new type as value; only a foreground change to
     * APP_TYPE_MI_VIDEO passes the old type to updateDpLink as back_from.
     */
    private fun onTypeChange(field: String, value: String) {
        if (APP_TYPE_MI_VIDEO == value && !background) PageUtils.getInstance().updateDpLink("back_from", field)
    }


    override fun parseParams(
        intent: Intent?,
        from: TypeUpdate,
        activity: Activity?
    ) {
        LogUtils.d(TAG, "parseParams ${from.name}")
    }

    /**
     * Setting the same value again skips both onTypeChange and the save, so mLastAppTypeForReport
     * keeps its earlier value.
     */
    private fun updateAppType(appTypeNew: String) {
        if (appType != appTypeNew) {
            onTypeChange(appType, appTypeNew);
            mLastAppTypeForReport = appType//保存之前的值
        }
        appType = appTypeNew
    }

    /**
     * Creates a record with zero active activities or fills an empty lightAppType; a non-empty
     * stored type is never overwritten.
     */
    override fun setTaskParams(current: Activity?) {
        if (current != null) {
            val currentTaskinfo = taskInfoMap[current.taskId]
            LogUtils.d(TAG, "setTaskParams : currentTaskinfo: $currentTaskinfo,appType = $appType")
            if (taskInfoMap[current.taskId] == null) {
                LogUtils.d(TAG, "setTaskParams : taskId = " + current.taskId + ",appType = " + appType)
                val taskInfo = VTaskInfo()
                taskInfo.taskId = current.taskId
                taskInfo.lightAppType = appType
                taskInfo.activeActNum = 0
                taskInfoMap.put(current.taskId, taskInfo)
            } else if (TextUtils.isEmpty(taskInfoMap[current.taskId].lightAppType)) {
                LogUtils.d(TAG, "setTaskParams : taskId = " + current.taskId + ",appType = " + appType)
                val taskInfo = taskInfoMap[current.taskId]
                taskInfo.lightAppType = appType
            }
        }
        LogUtils.d(TAG, "setTaskParams : current = $current")

    }

    /**
     * Priority order: the task's non-empty stored type, then lastAppType, then APP_TYPE_MI_VIDEO.
     * For example, if task 7 stores mgo while appType is mi_video, appType becomes mgo,
     * mLastAppTypeForReport becomes mi_video, and lastAppType ends as mgo.
     */
    override fun updateCurrentByTask(current: Activity?) {
        if (current != null) {
            val info = taskInfoMap[current.taskId]
            val taskType = if (info != null) info.lightAppType else null
            val appTypeNew: String

            if (!TextUtils.isEmpty(taskType)) {
                LogUtils.d(TAG, "updateCurrentByTask taskID")
                appTypeNew = taskType!!
            } else if (!TextUtils.isEmpty(lastAppType)) {
                appTypeNew = lastAppType
            } else {
                appTypeNew = APP_TYPE_MI_VIDEO
            }
            updateAppType(appTypeNew)
            LogUtils.d(TAG, "set from updateCurrentByTask")
            setTaskParams(current)
            lastAppType = appType
        }
    }

    fun increaseTaskActCount(taskId: Int) {
        if ((taskInfoMap[taskId]) == null) {
            return
        }
        val taskInfo = taskInfoMap[taskId]
        taskInfo?.activeActNum = taskInfo!!.activeActNum + 1
    }

    /**
     * There is no lower bound; findActiveTask treats a count of zero or less as inactive.
     */
    fun decreaseTaskActCount(taskId: Int) {
        val taskInfo = taskInfoMap[taskId]
        if (null != taskInfo) taskInfo.activeActNum = taskInfo.activeActNum - 1
    }

    fun clearTaskActCount(taskId: Int) {
        val taskInfo = taskInfoMap[taskId]
        if (null != taskInfo) taskInfo.activeActNum = 0
    }


    /**
     * Returns the lowest-id task that is alive, has this type and a positive count, or null.
     */
    fun findActiveTask(appType: String): VTaskInfo? {
        for (i in 0 until taskInfoMap.size()) {
            val task = taskInfoMap.valueAt(i)
            if (null != task && task.alive && task.lightAppType == appType && task.activeActNum > 0) {
                return task
            }
        }
        return null
    }

    fun findTaskById(id: Int): VTaskInfo? {
        for (i in 0 until taskInfoMap.size()) {
            val task = taskInfoMap.valueAt(i)
            if (null != task && task.taskId == id) {
                return task
            }
        }
        return null

    }

    fun restoreAppType(appType: String) {
        Log.d(TAG, "restoreAppType: ")
    }
//    更新画中画状态
    fun updatePipStatus(taskId: Int, enterOrExit: Boolean) {
        // Exiting with taskId -1 targets lastPipTask and clears only isInPip, so hasEnterPipe
        // stays true. For example, enter(12) followed by exit(-1) updates task 12 and resets
        // lastPipTask to -1.
        LogUtils.d(TAG, "updatePipStatus taskId: $taskId , enterOrExit: $enterOrExit")
        if (enterOrExit) {
            lastPipTask = taskId
            val taskInfo = taskInfoMap[taskId]
            if (null != taskInfo) {
                taskInfo.isInPip = true
                taskInfo.hasEnterPipe = true
            }
        } else {
            val targetTaskId = if (taskId == -1) lastPipTask else taskId
            val taskInfo = taskInfoMap[targetTaskId]
            if (null != taskInfo) {
                taskInfo.isInPip = false
            }
            lastPipTask = -1
        }
    }

    private var multiWindow = MultiWindow()

    @Deprecated("")
    @Suppress("NAME_SHADOWING", "NAME_SHADOWING", "KDocMissingDocumentation")
    fun addMultiWindowListener(l: MultiWindow.MultiWindowListener) =
        multiWindow.addMultiWindowListener(l)

    @Deprecated("")
    @Suppress("KDocMissingDocumentation")
    var isInMultiWindow: Boolean
        get() = multiWindow.isInMultiWindow
        set(freeFormWindow) {
            multiWindow.isInMultiWindow = freeFormWindow
        }
}
