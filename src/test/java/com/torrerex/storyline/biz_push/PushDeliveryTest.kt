package com.torrerex.storyline.biz_push

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.push2.PushListener
import app.push2.PushMessage
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.torrerex.storyline.biz_push.impl.HuaweiPushManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushDeliveryTest {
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
}
