/*
 * Tracks how the app was launched and which activities are alive, and works out a distribution
 * channel name. The channel is resolved in a fixed order. First come a stored setting or a hidden
 * marker entry in the public Downloads directory for two named channels, then a MIUI channel path
 * read by reflection, then a registered SuspendTask implementation, then a fixed fallback.
 * setWeiGuanChannel writes the setting and the marker once, and later getChannel calls pick them
 * up.
 */
package com.torrerex.dependencies.utils

import android.app.Activity
import android.os.Environment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import app.services.ServiceRegistry
import task.SuspendTask
import java.io.File

object SourceUtil {

    /**
     * Holds each added activity until removeActivity is called; activities returns this same list
     * typed as a read-only List.
     */
    private val mAliveActivities = mutableListOf<Activity>()

    var appStartSource = "icon"
        /**
         * The setter is renamed for the JVM because its default name would clash with
         * setAppStartSource(String) below.
         */
        @JvmName("appStartSource") set

    // Callers use both the property and the setter form.
    fun setAppStartSource(source: String) {
        appStartSource = source
    }

    var isMainAlive = false

    val activities: List<Activity> get() = mAliveActivities

    private fun createWeiGuanChannelFile(channel: String) {
        var file: File? = null
        // The weiguanquick channel uses the fixed prefix .qc_wg; any other channel uses
        // .<channel>_wg, so xiaomi40w maps to .xiaomi40w_wg.
        if (channel.startsWith("weiguanquick")) {
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloadDir?.listFiles()?.forEach { tempFile ->
                if (tempFile.name.startsWith(".qc_wg")) {
                    file = tempFile
                    // return@forEach only moves to the next entry, so scanning goes on and file
                    // ends as the last match; only its null check is used below.
                    return@forEach
                }
            }
            if (file == null && downloadDir != null) {
                val weiguanChannelFile = File(downloadDir, ".qc_wg")
                // The marker is created as a directory, and the log records whether mkdir
                // succeeded.
                LogUtils.d("createWeiGuanChannelFile ${weiguanChannelFile.mkdir()}")
            }
        } else {
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloadDir?.listFiles()?.forEach { tempFile ->
                if (tempFile.name.startsWith(".${channel}_wg")) {
                    file = tempFile
                    return@forEach
                }
            }
            if (file == null && downloadDir != null) {
                val weiguanChannelFile = File(downloadDir, ".${channel}_wg")
                LogUtils.d("createWeiGuanChannelFile ${weiguanChannelFile.mkdir()}")
            }
        }
    }

    private fun isChannel(channel: String): Boolean {

        // A channel matches when it equals the stored channel setting or when its marker entry
        // exists in Downloads.
        return (SettingUtils.getString("channel", "") == channel) || weiGuanChannelFile(channel) != null
    }

    /**
     * 查找下载目录中的微观渠道标记文件
     */
    private fun weiGuanChannelFile(channel: String): File? {
        var file: File? = null
        if (channel.startsWith("weiguanquick")) {
            // If Downloads is missing or cannot be listed, listFiles yields null and the function
            // returns null.
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloadDir?.listFiles()?.forEach { tempFile ->
                if (tempFile.name.startsWith(".qc_wg")) {
                    file = tempFile
                    // Because forEach is inline, this return leaves weiGuanChannelFile itself and
                    // yields the first matching entry.
                    return file
                }
            }
        } else {
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloadDir?.listFiles()?.forEach { tempFile ->
                if (tempFile.name.startsWith(".${channel}_wg")) {
                    file = tempFile
                    return file
                }
            }

        }
        return file
    }

    fun addActivity(activity: Activity) {
        mAliveActivities.add(activity)
    }

    val channel: String
        @JvmName("channel") get() = getChannel()

    fun getChannel(): String {
        // When no branch matches, the SuspendTask implementation names the channel, with xiaomi
        // used when that lookup yields null.
        return when {
            // Order matters: weiguanquick wins over xiaomi40w when both match, and either wins
            // over the MIUI check.
            isChannel("weiguanquick") -> "weiguanquick"
            isChannel("xiaomi40w") -> "xiaomi40w"
            try {
                // The reflective lookup throws where the MIUI class is absent; the exception is
                // logged and counts as false. A non-empty String result selects xiaomirom.
                val getMiuiChannelPath = Class.forName("miui.os.MiuiInit").getMethod("getMiuiChannelPath", String::class.java)
                getMiuiChannelPath.invoke(null, (Utils.getApp().packageName)).let {
                    (it is String) && it.isNotEmpty()
                }
            } catch (e: Exception) {
                LogUtils.eTag("SourceUtil", "getChannelPath", e)
                false
            } -> "xiaomirom"
            else -> ServiceRegistry.getImplementation(SuspendTask::class.java)?.getChannelName() ?: "xiaomi"
        }
    }

    fun getChannelFilePath(): String {
        return try {
            val getMiuiChannelPath = Class.forName("miui.os.MiuiInit").getMethod("getMiuiChannelPath", String::class.java)
            // A null or non-String result makes the cast throw, which is caught like a missing
            // class and yields an empty string.
            getMiuiChannelPath.invoke(null, (Utils.getApp().packageName)) as String
        } catch (e: Exception) {
            LogUtils.eTag("SourceUtil", "getChannelPath", e)
            ""
        }
    }

    fun removeActivity(activity: Activity) {
        mAliveActivities.remove(activity)
    }

    fun setWeiGuanChannel(channel: String) {
        // Only a call made while the stored channel is empty takes effect; later calls leave the
        // setting and the marker unchanged.
        if (SettingUtils.getString("channel", "").isEmpty()) {
            SettingUtils.put("channel", channel)
            createWeiGuanChannelFile(channel)
        }
    }
}
