/*
 * Shows or clears the number on the app's launcher icon by picking one mechanism from the device
 * brand. Vivo gets a broadcast, Honor and Huawei get launcher content provider calls, and Oppo
 * gets a broadcast or a provider call. Every other device gets a posted notification that carries
 * the number. showBadge and clearBadge run the same brand checks in the same order. Clearing sets
 * a flag that blocks later showBadge calls. Tapping the notification opens a small activity that
 * forwards to a fixed view URI.
 */
package com.torrerex.storyline.biz_mainpage.main.common.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.net.toUri
import app.res.Mipmap
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import java.util.Locale

object LauncherBadge {

    /**
     * Set by clearBadge and never reset in this object. Once it is true, showBadge returns without
     * doing anything while this object lives, so a cleared badge is not brought back by later
     * counts.
     */
    var badgeCleared = false

    private fun createPendingIntent(context: Context): PendingIntent {

        //创建启动指定页面的意图
        val intent = Intent(context, LauncherBadgeActivity::class.java)

        //指定启动模式及Flag标志位
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same PendingIntent
        // slot instead of creating new ones. FLAG_IMMUTABLE is required when targeting Android 12
        // or higher.
        return PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // 检测响应Intent的广播组件，即接收广播的组件，是否存在
    private fun hasBroadcastReceiver(context: Context, intent: Intent): Boolean {
        // 获取能够响应Intent的广播组件的信息
        val resolveInfos = context.packageManager.queryBroadcastReceivers(intent, 0)
        // 广播组件存在
        return resolveInfos.isNotEmpty()
    }

    fun clearBadge(context: Context) {
        LogUtils.dTag("LauncherBadge", "clearBadge")
        badgeCleared = true
        // The branches are tried in order and the first match wins; a count of 0 asks the vendor
        // launcher to remove the number.
        if (RomUtils.isVivo()) {
            updateVivoBadge(context, 0)
            return
        }
        // Honor devices reach this branch before the Huawei check below.
        if (Build.BRAND.lowercase(Locale.ROOT).contains("honor")) {
            updateHonorBadge(context, 0)
            return
        }
        if (RomUtils.isHuawei() || Build.BRAND.lowercase(Locale.ROOT).contains("hinova")) {
            updateHuaweiBadge(context, 0)
            return
        }
        if (RomUtils.isOppo()) {
            updateOppoBadge(context, 0)
            return
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 1010 is the id that showNotification posts with, so cancelling it removes the
        // notification that carries the number on all other devices.
        notificationManager.cancel(1010)
    }

    // 通过反射读取静态 int 字段，失败时返回默认值
    private fun reflectIntField(className: String, fieldName: String, defaultValue: Int): Int {
        try {
            val cls = Class.forName(className)
            val field = cls.getField(fieldName)
            // For a static field the object argument is ignored, so passing the Class just reads
            // the constant. A missing field or a value that is not an Int throws, and the method
            // falls through to the default.
            return field[cls] as Int
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }

    private fun showNotification(context: Context, count: Int) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //8.0 需要创建消息频道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val oldChannel = nm.getNotificationChannel("weiguan_new_drama_count_msg")
            // The channel is rebuilt when it is absent or when its badge switch is off, because an
            // app cannot change a channel's badge setting after creating it. Deleting the old
            // channel first lets the same id be created again with badges on. This only runs on
            // API 26 and above.
            if (oldChannel == null || !oldChannel.canShowBadge()) {
                if (oldChannel != null) nm.deleteNotificationChannel("weiguan_new_drama_count_msg")
                //关键在这里，将NotificationChannel 的 setShowBadge 设置为true
                val channel = NotificationChannel(
                    "weiguan_new_drama_count_msg",
                    "短剧上新",
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.setShowBadge(true)
                nm.createNotificationChannel(channel) // 创建channel
            }
        }
        val notification = NotificationCompat.Builder(
            context,
            "weiguan_new_drama_count_msg"
        ) // 创建NotificationCompat
            .setSmallIcon(Mipmap.ic_launcher) // 设置小图标 才能显示数字角标
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    Mipmap.ic_launcher
                )
            ) // 设置大图标
            .setContentTitle("免费无广告的围观短剧") // 设置标题
            .setContentText("刚刚又上新全网好剧了") // 设置内容
            .setAutoCancel(false) // 设置是否自动删除  false为不删除
            .setNumber(count) // 设置数字角标
            .setBadgeIconType(1) // 设置角标图标类型（小图标）
            .setOngoing(false) // 是否常驻
            .setContentIntent(
                createPendingIntent(
                    context
                )
            ) // 设置信息点击事件
            .build()
        // The fixed id 1010 makes each call replace the previous notification, so only one such
        // notification exists and its number is the latest count.
        nm.notify(1010, notification) // 发送通知
    }

    private fun updateHonorBadge(context: Context, count: Int) {
        try {
            var uri =
                Uri.parse("content://com.hihonor.android.launcher.settings/badge/")
            // getType is used as a probe: an empty or null type means the Honor launcher provider
            // is not present, so the call goes to the Huawei provider URI instead.
            val type = context.contentResolver.getType(uri)
            if (TextUtils.isEmpty(type)) {
                uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/")
            }
            val bundle = Bundle()
            bundle.putString("package", context.packageName)
            // 启动页的包名、类名
            bundle.putString("class", "com.torrerex.storyline.splash.SplashActivity")
            bundle.putInt("badgenumber", count) // 最终显示的数字
            // Any failure here, such as a missing provider, is printed and ignored, and the badge
            // stays as it was.
            context.contentResolver.call(uri, "change_badge", null, bundle)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun updateHuaweiBadge(context: Context, count: Int) {
        try {
            val bundle = Bundle()
            //第一个参数为包名,第二个参数为广播执行类路径
            bundle.putString("package", context.packageName)
            // 启动页的包名、类名
            bundle.putString("class", "com.torrerex.storyline.splash.SplashActivity")
            bundle.putInt("badgenumber", count) // 最终显示的数字
            context.contentResolver.call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge",
                null,
                bundle
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun updateOppoBadge(context: Context, count: Int) {
        try {
            val intent = Intent("com.oppo.unsettledevent")
            intent.putExtra("pakeageName", context.packageName)
            intent.putExtra("number", count)
            val badgeCount = count
            intent.putExtra("upgradeNumber", badgeCount)
            // Broadcasts only when some receiver matches the action. Otherwise it falls back to
            // the content provider call, whose errors are caught separately so they do not reach
            // the caller.
            if (hasBroadcastReceiver(context, intent)) {
                context.sendBroadcast(intent)
            } else {
                try {
                    val extras = Bundle()
                    extras.putInt("app_badge_count", count)
                    context.contentResolver.call(
                        Uri.parse("content://com.android.badge/badge"),
                        "setAppBadgeCount",
                        null,
                        extras
                    )
                } catch (tr: Throwable) {
                    tr.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun updateVivoBadge(context: Context, count: Int) {
        try {
            val intent = Intent()
            intent.action = "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"
            intent.putExtra("packageName", context.packageName)
            intent.putExtra(
                "className",
                "com.torrerex.storyline.splash.SplashActivity"
            )
            intent.putExtra("notificationNum", count)
            // The flag value is read by reflection. If the field cannot be read, reflectIntField
            // returns 0 and addFlags(0) leaves the flags unchanged.
            intent.addFlags(
                reflectIntField(
                    Intent::class.java.canonicalName,
                    "FLAG_RECEIVER_INCLUDE_BACKGROUND",
                    0
                )
            )
            context.sendBroadcast(intent)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun showBadge(context: Context, count: Int) {
        LogUtils.dTag("LauncherBadge", "showBadgeByNotification = $count")
        if (badgeCleared) return
        if (RomUtils.isVivo()) {
            updateVivoBadge(context, count)
            return
        }
        if (Build.BRAND.lowercase(Locale.ROOT).contains("honor")) {
            updateHonorBadge(context, count)
            return
        }
        if (RomUtils.isHuawei() || Build.BRAND.lowercase(Locale.ROOT).contains("hinova")) {
            updateHuaweiBadge(context, count)
            return
        }
        if (RomUtils.isOppo()) {
            updateOppoBadge(context, count)
            return
        }
        // Devices that match none of the brands above get the number through the notification's
        // setNumber.
        showNotification(
            context,
            count
        )
    }

    /**
     * Opened by the notification's PendingIntent. It starts an ACTION_VIEW intent for a fixed URI
     * and finishes at once, so it does not stay on the back stack itself.
     */
    class LauncherBadgeActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = "duohua://Main?tab=2&ref=icon_redpoint_push".toUri()
            startActivity(intent)
            finish()
        }
    }
}
