/*
 * Keeps one lazily built Media3 DownloadManager for the app, backed by a SimpleCache in a
 * "downloads" folder with no eviction, and runs start, pause, resume and remove by a string key
 * that is also the request id and the cache key. Each status query first searches the manager's
 * current downloads, then its persistent index, and treats any lookup failure as "not found".
 * Events go to a shared list of global listeners. notifyProgress feeds a per-key SpeedTracker,
 * whose last speed drives the remaining-time estimate. Main-thread progress jobs are stored by key
 * but stopped by the key's hashCode, which is also the id sent with EpisodeKey callbacks.
 */
package com.torrerex.storyline.biz_video.cache.impl.media3

import android.annotation.SuppressLint
import android.app.Application
import android.net.Uri
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Media3 Download Manager
 *
 * 共享下载 Cache
 * 最大并发下载数为 MAX_THREAD，当最大并发容量小于task数量时,会自动排队
 *
 * 关键方法说明：
 * start(key: String, url: String) - 启动下载任务
 * pause(key: String) - 暂停下载任务
 * resume(key: String) - 恢复下载任务
 * remove(key: String) - 删除下载任务
 * getDownloadProgress(key: String): Float - 获取下载进度（ 百分比，0-100 ）
 * getDownloadState(key: String): Int - 获取下载状态
 * getDownloadError(key: String): String? - 获取下载错误信息
 *
 * API:
 * getDownloadState(key: String): Int
 * getDownloadError(key: String): String?
 * getDownloadProgress(key: String): Float
 * isDownloading(key: String): Boolean
 * isDownloadCompleted(key: String): Boolean
 * hasSufficientStorage(requiredBytes: Long): Boolean
 *
 */
@SuppressLint("UnsafeOptInUsageError")
object Media3DownloadManager {
    private const val TAG = "Media3DownloadManager"
    // 最大并发下载数
    private const val MAX_THREAD = 4

    // ========== 字段定义 ==========
    private var databaseProvider: StandaloneDatabaseProvider? = null
    /**
     * Held so every caller of getDownloadCache gets the same SimpleCache instance, because Media3
     * allows only one SimpleCache per cache folder.
     */
    private var downloadCache: SimpleCache? = null
    /**
     * Built once by getDownloadManager, which holds the object's lock while it checks and creates
     * it.
     */
    private var downloadManager: DownloadManager? = null

    // 全局监听器列表（监听所有下载任务）
    private val globalListeners = mutableListOf<Listener>()

    // 下载速度跟踪
    class SpeedTracker {
        // lastBytes and lastTime are the baseline of the last accepted sample, and lastTime 0
        // means no sample yet; speed is the last computed rate in bytes per second and keeps its
        // value between samples.
        var lastBytes: Long = 0
        var lastTime: Long = 0
        var speed: Long = 0

        // 重置数据
        fun reset() {
            lastBytes = 0
            lastTime = 0
            speed = 0
        }

        // 更新数据
        fun update(currentBytes: Long) {
            val now = System.currentTimeMillis()
            // The first call after creation or reset only records a baseline, so speed stays 0
            // until a second sample arrives at least 500 ms later.
            if (lastTime > 0) {
                val timeDiff = now - lastTime
                // Calls closer than 500 ms to the baseline change nothing, so the speed is
                // averaged over at least half a second and does not jitter on every progress tick.
                if (timeDiff >= 500) { // 每500ms计算一次速度
                    val bytesDiff = currentBytes - lastBytes
                    // If the byte count went down, the old speed is kept but the baseline still
                    // moves forward, so the next interval is measured from the lower count.
                    if (bytesDiff >= 0) {
                        // Example: 600,000 new bytes over 750 ms gives 600,000 × 1000 / 750 =
                        // 800,000 B/s.
                        speed = (bytesDiff * 1000) / timeDiff
                    }
                    lastTime = now
                    lastBytes = currentBytes
                }
            } else {
                lastTime = now
                lastBytes = currentBytes
            }
        }
    }

    /**
     * One tracker per key, created in notifyProgress and read by getDownloadSpeedAndRemainingTime.
     */
    internal val speedTrackers = ConcurrentHashMap<String, SpeedTracker>()

    // 进度更新任务
    private val progressJobs = ConcurrentHashMap<String, Job>()
    /**
     * Progress jobs launched here run on the main thread, so their listener callbacks also run on
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    // ========== 下载监听器 ==========
    // A listener overrides only the callbacks it needs; the EpisodeKey ones carry the parsed key
    // and the task id (the key's hashCode).
    interface Listener {
        fun onStart(key: String) {}
        fun onPause(key: String) {}
        fun onResume(key: String) {}
        fun onProgress(key: String, progress: Float) {}
        fun onComplete(key: String) {}
        fun onError(key: String, error: Exception) {}
        fun onRemove(key: String) {}
        fun onProgress(key: EpisodeKey, episodeId: Int, fraction: Float) {}
        fun onState(key: EpisodeKey, episodeId: Int, state: DownloadState) {}
    }

    // ========== 公共工具方法 ==========


    /**
     * 获取应用实例
     */
    private val application: Application get() = Utils.getApp()

    /**
     * 获取 DatabaseProvider（懒加载）
     */
    fun getDatabaseProvider(): StandaloneDatabaseProvider {
        if (databaseProvider == null) {
            // Created on first use and then reused, so the cache and the DownloadManager share one
            // database.
            databaseProvider = StandaloneDatabaseProvider(application)
        }
        return databaseProvider!!
    }

    /**
     * 获取下载存储目录
     */
    fun getDownloadDirectory(): File {
        // Uses app-specific external storage, or internal storage when getExternalFilesDir returns
        // null because external storage is unavailable.
        return application.getExternalFilesDir(null) ?: application.filesDir
    }

    /**
     * 获取 DownloadCache (SimpleCache)
     */
    fun getDownloadCache(): SimpleCache {
        if (downloadCache == null) {
            val downloadDirectory = File(getDownloadDirectory(), "downloads")
            // NoOpCacheEvictor never deletes content on its own, so downloaded data stays on disk
            // until a download is removed.
            downloadCache = SimpleCache(
                downloadDirectory,
                NoOpCacheEvictor(),
                getDatabaseProvider()
            )
        }
        return downloadCache!!
    }

    /**
     * 获取 DownloadManager（懒加载）
     */
    @Synchronized
    fun getDownloadManager(): DownloadManager {
        // On the first call this wires the shared cache, an OkHttp data source and a pool of
        // MAX_THREAD threads. Later calls return the same instance.
        if (downloadManager == null) {
            val cache = getDownloadCache()
            val dataSourceFactory = OkHttpDataSource.Factory(OkHttpClient())
            val downloadExecutor = Executors.newFixedThreadPool(MAX_THREAD)

            // With maxParallelDownloads = 4, a fifth added download waits in STATE_QUEUED until
            // one of the four finishes or stops.
            downloadManager = DownloadManager(
                application,
                getDatabaseProvider(),
                cache,
                dataSourceFactory,
                downloadExecutor
            ).apply {
                // 设置最大并发下载数量
                maxParallelDownloads = MAX_THREAD
            }

            // 添加下载监听器
            downloadManager?.addListener(Media3DownloadManagerGetDownloadManagerClosure())
        }
        return downloadManager!!
    }

    /**
     * The listener list is copied first, so a callback can add or remove listeners. An exception
     * from one listener is logged and the others are still called. key is used only in the log
     * message.
     */
    internal fun notifyListeners(key: String, action: (Listener) -> Unit) {
        // 复制列表避免并发修改异常
        ArrayList(globalListeners).forEach { listener ->
            try {
                action(listener)
            } catch (e: Exception) {
                LogUtils.eTag(TAG, "Error notifying global listener for key: $key", e)
            }
        }
    }

    /**
     * The returned id is key.hashCode(). A second call for a key that already has a job returns
     * the same id and starts no new job.
     */
    internal fun startPeriodicProgressUpdate(key: String, intervalMs: Long = 500): Int {
        val taskId = key.hashCode()

        if (progressJobs.containsKey(key)) {
            return taskId
        }

        val job = scope.launch(block = Media3DownloadManagerStartPeriodicProgressUpdateJobClosure(key, intervalMs))
        progressJobs[key] = job
        return taskId
    }

    internal fun stopPeriodicProgressUpdate(taskId: Int) {
        // 通过 taskId 查找对应的 key
        val key = progressJobs.keys.firstOrNull { it.hashCode() == taskId }
        if (key != null) {
            progressJobs[key]?.cancel()
            progressJobs.remove(key)
        }
    }

    /**
     * 更新下载速度并通知进度（0-1）
     */
    fun notifyProgress(key: String) {
        // Unknown keys are ignored silently: no tracker is created and no listener is called.
        val download = getDownload(key) ?: return

        // 更新速度跟踪
        val speedTracker = speedTrackers.computeIfAbsent(key) {
            SpeedTracker()
        }
        speedTracker.update(download.bytesDownloaded)

        // Media3 reports 0–100, and listeners get a 0–1 fraction; for example, 42.5 becomes 0.425.
        val progress = download.percentDownloaded / 100f
        notifyListeners(key) { it.onProgress(key, progress) }
        // The second overload carries key.hashCode(), the same id that startPeriodicProgressUpdate
        // returns for this key.
        notifyListeners(key) { it.onProgress(EpisodeKey.of(key), key.hashCode(), progress) }
    }


    /**
     * 获取下载任务
     */
    fun getDownload(key: String): Download? {
        return try {
            // The in-memory list holds active downloads (queued, stopped, downloading, removing or
            // restarting). Completed or failed ones are found in the persistent downloadIndex.
            val download = getDownloadManager().currentDownloads.find { it.request.id == key }

            // download.state: 0-队列中, 1-已暂停, 2-下载中, 3-已完成, 4-下载失败, 5-删除中, 7-重启中

            download ?: getDownloadManager().downloadIndex.getDownload(key)

        } catch (e: Exception) {
            // A failure is reported as null, so callers handle it the same way as a missing
            // download.
            LogUtils.eTag(TAG, "Error getting download: $key", e)
            null
        }
    }

    /**
     * 获取当前下载速度及剩余时间（毫秒）
     */
    fun getDownloadSpeedAndRemainingTime(key: String): Pair<Long, Long>? {
        val download = getDownload(key) ?: return null
        // Speed and time are given only while the transfer is running. Queued, stopped or finished
        // downloads return null.
        if (download.state != Download.STATE_DOWNLOADING) {
            return null
        }

        val totalBytes = download.contentLength
        val downloadedBytes = download.bytesDownloaded

        // This needs a known content length (Media3 uses -1 when the length is unknown) and at
        // least one downloaded byte.
        if (totalBytes > 0 && downloadedBytes > 0) {
            val remainingBytes = totalBytes - downloadedBytes
            val speed = speedTrackers[key]?.speed ?: 0L
            // Example: 8,000,000 remaining bytes at 2,000,000 B/s gives 4 × 1000 = 4000 ms.
            // Integer division cuts to whole seconds first, so 3,000,000 bytes also gives 1000 ms.
            // A speed of 0 gives -1, which formatRemainingTime shows as unknown.
            val remainingMs = if (speed > 0) (remainingBytes / speed) * 1000 else -1L
            return Pair(speed, remainingMs)
        }

        return null
    }


    /**
     * 获取下载状态
     */
    fun getDownloadState(key: String): Int {
        // A key that is not found is reported as STATE_REMOVING rather than as a separate
        // "missing" value.
        val download = getDownload(key) ?: return Download.STATE_REMOVING
        return download.state
    }

    /**
     * 获取下载错误信息
     */
    fun getDownloadError(key: String): String? {
        val download = getDownload(key) ?: return null
        // The numeric failure reason is returned as text, so a download with no failure gives "0",
        // not null.
        return download.failureReason.toString()
    }

    /**
     * 获取下载进度
     */
    fun getDownloadProgress(key: String): Float {
        // Returns -1 when the key is not found. Otherwise it uses Media3's 0–100 scale, not the
        // 0–1 fraction that notifyProgress sends.
        val download = getDownload(key) ?: return -1f
        return download.percentDownloaded
    }

    /**
     * 是否正在下载
     */
    fun isDownloading(key: String): Boolean {
        val download = getDownload(key) ?: return false
        return download.state == Download.STATE_DOWNLOADING
    }

    /**
     * 是否已完成下载
     */
    fun isDownloadCompleted(key: String): Boolean {
        val download = getDownload(key) ?: return false
        return download.state == Download.STATE_COMPLETED
    }

    /**
     * 检查存储空间是否充足
     */
    fun hasSufficientStorage(requiredBytes: Long): Boolean {
        return try {
            val downloadDir = getDownloadDirectory()
            // freeSpace counts all free bytes on the partition that holds the download directory.
            val availableSpace = downloadDir.freeSpace
            // 预留20%空间作为缓冲
            val isSufficient = availableSpace > (requiredBytes * 1.2)
            LogUtils.dTag(
                TAG,
                "Storage check: required=${formatFileSize(requiredBytes)}, available=${
                    formatFileSize(
                        availableSpace
                    )
                }, sufficient=$isSufficient"
            )
            isSufficient
        } catch (e: Exception) {
            LogUtils.eTag(TAG, "Error checking storage", e)
            false
        }
    }

    /**
     * 格式化文件大小
     */
    fun formatFileSize(bytes: Long): String {
        return when {
            // Uses 1024-based units with two decimals in the default locale; for example, 1536
            // becomes "1.50 KB".
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> String.format("%.2f KB", bytes / 1024.0)
            bytes < 1024 * 1024 * 1024 -> String.format("%.2f MB", bytes / (1024.0 * 1024.0))
            else -> String.format("%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0))
        }
    }

    /**
     * 格式化速度（字节/秒）
     */
    fun formatSpeed(bytesPerSecond: Long): String {
        return when {
            bytesPerSecond < 1024 -> "$bytesPerSecond B/s"
            // Anything from 1,048,576 B/s up is shown in MB/s; there is no GB/s step.
            bytesPerSecond < 1024 * 1024 -> String.format("%.2f KB/s", bytesPerSecond / 1024.0)
            else -> String.format("%.2f MB/s", bytesPerSecond / (1024.0 * 1024.0))
        }
    }

    /**
     * 格式化剩余时间
     */
    fun formatRemainingTime(milliseconds: Long): String {
        // Each step truncates toward zero. Example: 3,725,000 ms → 3725 s → 62 min → "1小时".
        if (milliseconds < 0) {
            return "未知"
        }
        if (milliseconds < 1000) {
            return "小于1秒"
        }
        val seconds = milliseconds / 1000
        if (seconds < 60) {
            return "${seconds}秒"
        }
        val minutes = seconds / 60
        if (minutes < 60) {
            return "${minutes}分钟"
        }
        val hours = minutes / 60
        return "${hours}小时"
    }

    /**
     * 格式化进度百分比
     */
    fun formatProgress(progress: Float): String {
        // Expects a 0–1 fraction; 0.425 becomes "42.50%". A 0–100 value from getDownloadProgress
        // would be shown 100 times too large.
        return String.format("%.2f%%", progress * 100)
    }

    /**
     * 获取下载状态的中文描述
     */
    fun getStateString(state: Int): String {
        return when (state) {
            Download.STATE_QUEUED -> "等待下载"
            Download.STATE_DOWNLOADING -> "下载中"
            Download.STATE_COMPLETED -> "已完成"
            Download.STATE_FAILED -> "下载失败"
            Download.STATE_STOPPED -> "已暂停"
            Download.STATE_REMOVING -> "删除下载"
            Download.STATE_RESTARTING -> "重启下载"
            else -> "UNKNOWN"
        }
    }

    /**
     * 是否失败
     */
    fun isFailed(key: String): Boolean {
        val download = getDownload(key) ?: return false
        return download.state == Download.STATE_FAILED
    }

    // ========== 下载控制方法 ==========

    /**
     * 是否已暂停
     */
    fun isPaused(key: String): Boolean {
        val download = getDownload(key) ?: return false
        return download.state == Download.STATE_STOPPED
    }

    /**
     * 添加全局下载监听器（监听所有下载任务）
     */
    fun addGlobalListener(listener: Listener) {
        // The same listener added twice is stored twice and gets every callback twice.
        globalListeners.add(listener)
    }

    /**
     * 暂停所有下载
     */
    fun pauseDownloads() {
        // This pauses every download at manager level without setting per-download stop reasons.
        // Only resumeDownloads, which start also calls, undoes it.
        getDownloadManager().pauseDownloads()
    }

    /**
     * 移除下载
     */
    fun remove(key: String) {
        try {
            LogUtils.iTag(TAG, "remove download: $key")
            val download = getDownload(key)
            // For a key that is not found, onRemove is sent at once. For a key that is found, this
            // method only asks the manager to remove it and sends no callback itself.
            if (download == null) {
                LogUtils.wTag(TAG, "Download not found: $key")
                notifyListeners(key) { it.onRemove(key) }
                return
            }

            getDownloadManager().removeDownload(key)

        } catch (e: Exception) {
            LogUtils.eTag(TAG, "Error removing download: $key", e)
        }
    }

    /**
     * 移除全局监听器
     */
    fun removeGlobalListener(listener: Listener) {
        globalListeners.remove(listener)
    }

    // ========== 核心下载方法 ==========

    /**
     * 暂停下载
     */
    fun pause(key: String) {
        try {
            LogUtils.iTag(TAG, "pause download: $key")
            val download = getDownload(key)
            if (download == null) {
                LogUtils.wTag(TAG, "Download not found: $key")
                return
            }

            when (download.state) {
                // Any non-zero stop reason moves a queued or running download to STATE_STOPPED.
                // Listeners get onPause right away, before the manager has applied the change.
                Download.STATE_DOWNLOADING, Download.STATE_QUEUED -> {
                    getDownloadManager().setStopReason(key, Download.STOP_REASON_NONE + 1)
                    notifyListeners(key) { it.onPause(key) }
                }

                else -> {
                    LogUtils.wTag(TAG, "Cannot pause download with state: ${download.state}")
                }
            }
        } catch (e: Exception) {
            LogUtils.eTag(TAG, "Error pausing download: $key", e)
        }
    }

    /**
     * 恢复下载
     */
    fun resume(key: String) {
        try {
            LogUtils.iTag(TAG, "resume download: $key")
            val download = getDownload(key)
            if (download == null) {
                LogUtils.wTag(TAG, "Download not found: $key")
                return
            }

            when (download.state) {
                // Clearing the stop reason lets the manager continue from the bytes already in the
                // cache. This does not undo a global pauseDownloads.
                Download.STATE_STOPPED, Download.STATE_QUEUED -> {
                    // 恢复下载（DownloadManager 会继续未完成的下载）
                    getDownloadManager().setStopReason(key, Download.STOP_REASON_NONE)
                    notifyListeners(key) { it.onResume(key) }
                }

                else -> {
                    LogUtils.wTag(TAG, "Cannot resume download with state: ${download.state}")
                }
            }
        } catch (e: Exception) {
            LogUtils.eTag(TAG, "Error resuming download: $key", e)
        }
    }

    /**
     * 恢复所有下载
     */
    fun resumeDownloads() {
        // Any failure here is discarded without logging.
        runCatching {
            getDownloadManager().resumeDownloads()
        }
    }

    /**
     * 开始下载
     */
    @Synchronized
    fun start(key: String, url: String) {
        // Start runs under the object's lock, the same lock getDownloadManager uses, so two starts
        // for one key cannot both pass the existence check.
        try {
            LogUtils.iTag(TAG, "start download: key=$key, url=$url")

            // 检查是否已存在
            val existingDownload = getDownload(key)
            // Only failed or completed downloads are added again under the same id. A queued,
            // running or restarting download is left as it is.
            if (existingDownload != null &&
                existingDownload.state != Download.STATE_FAILED &&
                existingDownload.state != Download.STATE_COMPLETED
            ) {
                LogUtils.wTag(TAG, "Download already exists with state: ${existingDownload.state}")
                // Only a stopped download is resumed here; in every other state the call just
                // returns.
                if (existingDownload.state == Download.STATE_STOPPED) {
                    // 如果是暂停状态，恢复下载
                    resume(key)
                }
                return
            }

            // 创建下载请求
            val downloadRequest = DownloadRequest.Builder(key, Uri.parse(url))
                .setCustomCacheKey(key)
                .build()

            // 添加到下载队列
            getDownloadManager().addDownload(downloadRequest)

            // 开始下载
            getDownloadManager().resumeDownloads()

            // The custom cache key is the key rather than the URL. The resumeDownloads call also
            // clears any global pause. onStart fires once the request is queued, not when bytes
            // start to arrive.
            notifyListeners(key) { it.onStart(key) }

        } catch (e: Exception) {
            LogUtils.eTag(TAG, "Error starting download: key=$key, url=$url", e)
            // Failures are reported to listeners through onError and are not thrown to the caller.
            notifyListeners(key) { it.onError(key, e) }
        }
    }

}
