package com.torrerex.dependencies.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.Locale

object MarketUtils {
    /**
     * These values are compared exactly against the upper-cased ROM name in startMarket. A ROM
     * name that matches none of them yields no store.
     */
    object BRAND {
        const val HUAWEI_BRAND: String = "HUAWEI"
        const val OPPO_BRAND: String = "OPPO"
        const val VIVO_BRAND: String = "VIVO"
        const val XIAOMI_BRAND: String = "XIAOMI"
        const val HONOR_BRAND: String = "HONOR"
    }

    /**
     * Lists the candidate store packages for each brand. startMarket tries them in list order, so
     * the first installed candidate that launches wins.
     */
    object PACKAGE_NAME {
        val OPPO_PACKAGE_NAME: List<String> =
            listOf<String>("com.heytap.market", "com.oppo.market")
        val VIVO_PACKAGE_NAME: List<String> = listOf<String>("com.bbk.appstore")
        val HUAWEI_PACKAGE_NAME: List<String> = listOf<String>("com.huawei.appmarket")
        val HONOR_PACKAGE_NAME: List<String> = listOf<String> ("com.hihonor.appmarket")
        val XIAOMI_PACKAGE_NAME: List<String> = listOf<String> ("com.xiaomi.market")
    }

    val schemaUrl: String = "market://details?id="

    var tools: MarketUtils? = null


    /**
     * 获取应用市场包名
     * @param brandName
     */
    private fun getBrandName(brandName: String): List<String>? {
        // Any brand not listed returns null, which makes startMarket give up.
        return when (brandName) {
            BRAND.HUAWEI_BRAND -> PACKAGE_NAME.HUAWEI_PACKAGE_NAME
            BRAND.OPPO_BRAND -> PACKAGE_NAME.OPPO_PACKAGE_NAME
            BRAND.VIVO_BRAND -> PACKAGE_NAME.VIVO_PACKAGE_NAME
            BRAND.XIAOMI_BRAND -> PACKAGE_NAME.XIAOMI_PACKAGE_NAME
            BRAND.HONOR_BRAND -> PACKAGE_NAME.HONOR_PACKAGE_NAME
            else -> null
        }
    }

    /**
     * 从url中下载Apk
     * @param downloadUrl APK下载链接
     * @param fileName 保存的文件名
     * @param title 下载通知标题
     * @param description 下载通知描述
     */
    fun downloadAndInstallApk(
        context: Context,
        downloadUrl: String,
        fileName: String = "update.apk",
        title: String = "下载更新",
        description: String = "正在下载应用更新...",
    ) {
        // Any exception while building or enqueueing the request, or while registering the
        // receiver, is logged and swallowed. The caller gets no failure signal.
        try {
            // 创建下载请求
            val request = DownloadManager.Request(downloadUrl.toUri()).apply {
                // 设置通知栏可见
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // 设置下载标题和描述
                setTitle(title)
                setDescription(description)
                // 设置保存路径 - 使用外部文件目录
                setDestinationInExternalFilesDir(context, "", fileName)
            }

            // 获取DownloadManager实例
            val downloadManager =
                Utils.getApp().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // 将请求加入下载队列
            val downloadId = downloadManager.enqueue(request)

            // 创建下载完成广播接收器
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver hears every download-complete broadcast. The default of -1
                    // means a broadcast without an ID never matches.
                    val receivedDownloadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // Completions of other downloads are ignored, and the receiver stays
                    // registered until its own download finishes.
                    if (receivedDownloadId == downloadId) {
                        // 查询下载状态
                        val query = DownloadManager.Query().setFilterById(downloadId)
                        val cursor = downloadManager.query(query)
                        // An empty cursor skips installation but still reaches the close and
                        // unregister steps below.
                        if (cursor.moveToFirst()) {
                            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                            val status = cursor.getInt(statusIndex)

                            when (status) {
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    // 下载成功，安装APK
                                    val localUriIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                                    val localUri = cursor.getString(localUriIndex)
                                    if (!localUri.isNullOrEmpty()) {
                                        // The local URI is a file URI. Its path part becomes the
                                        // File that is passed to installApkFile.
                                        val file = localUri.toUri().path?.let { File(it) }
                                        if (file != null) {
                                            installApkFile(context, file)
                                        }
                                    }
                                }

                                else -> {
                                    // 下载未成功
                                    Log.e("MarketUtils", "下载失败，状态: $status")
                                }
                            }
                        }
                        // Closing and unregistering happen only for the matching ID, so the
                        // install step runs at most once per call.
                        cursor.close()

                        // 取消注册广播接收器
                        context.unregisterReceiver(this)
                    }
                }
            }

            // 注册广播接收器监听下载完成事件

            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (e: Exception) {
            Log.e("MarketUtils", "下载APK失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Resolves this app's label through its resource ID. A label with no resource ID (labelRes 0),
     * or any failed lookup, throws. The exception is caught and null is returned.
     */
    fun getAppName(context: Context): String? {
        try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            val labelRes = packageInfo.applicationInfo!!.labelRes
            return context.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 安装APK文件
     * @param context 上下文
     * @param file 要安装的APK文件
     */
    fun installApkFile(context: Context, file: File) {
        try {
            // 创建安装意图
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val version = Build.VERSION.SDK_INT
            // The authority is the package name plus ".fileprovider". It must match a declared
            // FileProvider whose paths cover the file, otherwise getUriForFile throws and the
            // catch below logs it.
            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )
            // The grant flags let the installer open the content URI, which it could not read
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")

            if (version >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // SDK 35 及以上
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            // 确保有应用可以处理此意图
            val packageManager = context.packageManager

            val queryIntentActivities =
                packageManager.queryIntentActivities(intent, 0)
            // startActivity runs only when at least one activity resolves the intent. This avoids
            // the ActivityNotFoundException it would otherwise throw.
            val isIntentSafe = queryIntentActivities.size > 0

            if (isIntentSafe) {
                // 启动应用安装界面
                context.startActivity(intent)
            } else {
                Log.e("MarketUtils", "没有应用可以处理APK安装")
            }
        } catch (e: Exception) {
            Log.e("MarketUtils", "安装APK失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 检测鸿蒙系统版本。
     */
    fun isHarmonyOSNEXT(): Boolean {
        // Reads Build.BRAND and checks only the two listed brands. Any other brand returns false
        // at once.
        val manufacturer: String = Build.BRAND
        if ("HUAWEI".equals(manufacturer, true) || "HONOR".equals(
                manufacturer,
                ignoreCase = true
            )
        ) {
            // The check is a case-sensitive prefix test on the display build string.
            return Build.DISPLAY.startsWith("System")
        } else {
            return false
        }
    }

    /**
     * 判断包名是否安装
     * @param pkgName 包名
     */
    fun isInstalled(pkgName: String?, context: Context): Boolean {
        // A null or blank name, such as "  ", returns false without querying the package manager.
        if (pkgName == null || pkgName.isBlank()) {
            return false
        }
        var info: PackageInfo? = null
        try {
            // A package that cannot be found throws NameNotFoundException, so info stays null and
            // the result is false.
            info = context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return info != null
    }

    /**
     * @param uri 应用详情页地址
     * @param marketPkg 应用市场包名
     * @return true 启动成功，false 启动失败
     */
    fun launchAppDetail(context: Context, uri: String?, marketPkg: String?): Boolean {
        try {
            // A null or empty uri returns false before any intent is built. Any exception from
            // startActivity, such as no matching activity, is caught and also gives false.
            if (TextUtils.isEmpty(uri)) return false

            val detailUri = if (uri != null) uri.toUri() else null
            val intent = Intent(Intent.ACTION_VIEW, detailUri)
            // Without marketPkg, the intent is left open to any app that handles the URI.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            // NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun startMarket(mContext: Context) {
        // Opens the store page for this app itself and discards the Boolean result.
        startMarket(mContext,mContext.packageName)
    }

    fun startMarket(mContext: Context,packageName: String?): Boolean {
        // Returns false immediately when isHarmonyOSNEXT is true, before any ROM lookup.
        if (isHarmonyOSNEXT())return false
        try {
            // Upper-casing lets the ROM name match the BRAND constants. For example, "xiaomi"
            // becomes "XIAOMI".
            val name: String = RomUtils.getRomInfo().getName().uppercase(Locale.getDefault())
            if (TextUtils.isEmpty(name)) return false

            val packageNameList = getBrandName(name)
            if (packageNameList == null) return false
            // If an installed store fails to launch, the loop falls through to the next candidate.
            for (marketPackageName in packageNameList) {
                if (isInstalled(marketPackageName, mContext)) {
                    val startMarket = startMarket(mContext, packageName, marketPackageName)
                    if (startMarket) {
                        return true
                    }
                }
            }
        } catch (ignored: java.lang.Exception) {
        }
        // Reached when the brand is unknown, no candidate store is installed, every launch failed,
        // or an exception was swallowed.
        return false
    }

    /**
     * Aims the intent at one specific store. A failed launch returns false so the calling loop can
     * try the next store.
     */
    private fun startMarket(mContext: Context, packageName: String?, marketPackageName: String?): Boolean {
        if (TextUtils.isEmpty(marketPackageName)) return false
        try {
            val uri = (schemaUrl + packageName).toUri()
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(marketPackageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(intent)
            return true
        } catch (e: java.lang.Exception) {
        }
        return false
    }
}
