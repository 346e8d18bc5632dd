package com.torrerex.storyline.biz_push

import android.content.Context
import android.os.Build
import app.push.PushManagerFactory
import com.blankj.utilcode.util.RomUtils
import androidx.test.core.app.ApplicationProvider
import app.push2.PushListener
import app.push2.PushMessage
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.torrerex.storyline.biz_push.impl.HonorPushManager
import com.torrerex.storyline.biz_push.impl.HuaweiPushManager
import com.torrerex.storyline.biz_push.impl.OppoPushManager
import com.torrerex.storyline.biz_push.impl.VivoPushManager
import com.torrerex.storyline.biz_push.impl.XiaomiPushManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aMessagePushedToTheManifestServiceReachesTheChannelListener() {
        val received = mutableListOf<PushMessage>()
        HuaweiPushManager().setListener(object : PushListener {
            override fun onMessage(msg: PushMessage) {
                received += msg
            }
        })

        HmsMessageService.deliver(
            context,
            RemoteMessage("notify", mapOf("title" to "新剧上线", "content" to "第1集", "deeplink" to "duohua://HotList"))
        )

        assertEquals(1, received.size)
        received[0].run {
            assertEquals("huawei", channel)
            assertEquals("新剧上线", title)
            assertEquals("第1集", content)
            assertEquals("duohua://HotList", params["deeplink"])
        }
    }

    @Test
    fun theVendorChannelFollowsTheDeviceBrand() {
        val cases = mapOf(
            "HUAWEI" to HuaweiPushManager::class.java,
            "Xiaomi" to XiaomiPushManager::class.java,
            "vivo" to VivoPushManager::class.java,
            "OPPO" to OppoPushManager::class.java,
            "HONOR" to HonorPushManager::class.java,
            "samsung" to PushManagerFactory.NoOpPushManager::class.java,
        )
        for ((brand, channel) in cases) {
            ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", brand)
            // RomUtils keeps the ROM that it found first.
            ReflectionHelpers.setStaticField(RomUtils::class.java, "bean", null)
            assertEquals(brand, channel, PushManagerFactory.createPushImpl().javaClass)
        }
        ReflectionHelpers.setStaticField(RomUtils::class.java, "bean", null)
    }
}
