package com.torrerex.storyline.biz_push

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.mode.DataMessage
import com.hihonor.push.sdk.HonorPushClient
import com.hihonor.push.sdk.HonorPushDataMsg
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.vivo.push.PushClient
import com.vivo.push.model.UPSNotificationMessage
import standin.push.PushDelivery
import android.os.Build
import app.push.PushManager
import app.push.PushManagerFactory
import com.blankj.utilcode.util.RomUtils
import androidx.test.core.app.ApplicationProvider
import app.push2.PushListener
import app.push2.PushMessage
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.torrerex.dependencies.privacy.PrivacyUtil
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.storyline.App
import com.torrerex.storyline.SplashActivity
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_push.impl.HonorPushManager
import com.torrerex.storyline.biz_push.impl.HuaweiPushManager
import com.torrerex.storyline.biz_push.impl.OppoPushManager
import com.torrerex.storyline.biz_push.impl.VivoPushManager
import com.torrerex.storyline.biz_push.impl.XiaomiPushManager
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.StandInServer
import standin.waitFor
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @get:Rule
    val standIn = StandInServer()

    @After
    fun forgetConsentAndTheRom() = runBlocking<Unit> {
        // The ROM that RomUtils found is cleared too, so that the next test detects its own brand.
        PrivacyUtil.revokeAgree()
        // RomUtils keeps the ROM that it found first.
        ReflectionHelpers.setStaticField(RomUtils::class.java, "bean", null)
    }

    @Test
    fun aMessagePushedToTheManifestServiceReachesTheChannelListener() {
        val received = mutableListOf<PushMessage>()
        HuaweiPushManager().setListener(object : PushListener {
            override fun onMessage(msg: PushMessage) {
                received += msg
            }
        })

        // Delivered at once: the list is checked right after with no wait.
        HmsMessageService.deliver(
            context,
            RemoteMessage("notify", mapOf("title" to "新剧上线", "content" to "第1集", "deeplink" to "duohua://HotList"))
        )

        assertEquals(1, received.size)
        received[0].run {
            // The manager names its channel in lower case.
            assertEquals("huawei", channel)
            assertEquals("新剧上线", title)
            assertEquals("第1集", content)
            assertEquals("duohua://HotList", params["deeplink"])
        }
    }

    @Test
    fun theVendorChannelFollowsTheDeviceBrand() {
        // A brand with no vendor channel gets the manager that does nothing.
        val cases = mapOf(
            "HUAWEI" to HuaweiPushManager::class.java,
            "Xiaomi" to XiaomiPushManager::class.java,
            "vivo" to VivoPushManager::class.java,
            "OPPO" to OppoPushManager::class.java,
            "HONOR" to HonorPushManager::class.java,
            "samsung" to PushManagerFactory.NoOpPushManager::class.java,
        )
        for ((brand, channel) in cases) {
            // Both fields are set to the brand, so the device reads as one make throughout.
            ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", brand)
            // RomUtils keeps the ROM that it found first.
            ReflectionHelpers.setStaticField(RomUtils::class.java, "bean", null)
            // The brand is the message, so a failure names the case.
            assertEquals(brand, channel, PushManagerFactory.createPushImpl().javaClass)
        }
        // Cleared after the loop so that the last brand does not carry over into the next test.
        ReflectionHelpers.setStaticField(RomUtils::class.java, "bean", null)
    }

    /** The app's start after consent on a phone of brand (a new process): returns the push events that it tracks. */
    private fun startOn(brand: String): MutableList<String> {
        // A thread-safe list, since waitFor reads it while the tracker adds to it.
        val events = CopyOnWriteArrayList<String>()
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", brand)
        ReflectionHelpers.setStaticField(RomUtils::class.java, "bean", null)
        // PushManager keeps the channel of the process's first start (an earlier test's App): this start is a new process.
        ReflectionHelpers.setStaticField(PushManager::class.java, "initialized", false)
        PrivacyUtil.agree()
        (context as App).onCreate()
        // Hooked after the start, so only events that come later are caught, such as the push
        // ones.
        OneTrackAnalytics.setOnTrackEvent { event, _ -> events += event }
        return events
    }

    /** The screen that the splash opens for a tapped notification's link. */
    private fun opens(link: Intent): String {
        val app = context as App
        // The link must reach the splash through the manifest's filters.
        assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // Pinned to the splash's class so that it starts directly.
        Robolectric.buildActivity(SplashActivity::class.java, link.setClassName(app, SplashActivity::class.java.name)).setup()
        // The screen that the splash then forwards to.
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    @Test
    fun theStartRegistersWithTheBrandsVendorKeepsItsTokenAndATappedMessageOpensItsLink() {
        val link = "duohua://HotList?ref=push"
        val deliver = mapOf<String, () -> Unit>(
            "HUAWEI" to { HmsMessageService.deliver(context, RemoteMessage("notify", mapOf("title" to "新剧", "deeplink" to link))) },
            "vivo" to { PushClient.getInstance(context).deliver(UPSNotificationMessage(0, "新剧", "第1集", mapOf("deeplink" to link))) },
            "OPPO" to { HeytapPushManager.deliver(context, DataMessage(0, "新剧", "第1集")) },
            "HONOR" to { HonorPushClient.getInstance().deliver(HonorPushDataMsg(0, "新剧")) },
        )
        for ((brand, send) in deliver) {
            // Emptied on each pass, so the wait sees this brand's token and not the last brand's.
            SettingUtils.put("ragId", "")
            val events = startOn(brand)
            waitFor { SettingUtils.getString("ragId", "") == PushDelivery.token(context, brand.lowercase()) }
            send()
            waitFor { "push_receive" in events }
            // The vendor's notification opens the link that it carries.
            assertEquals(brand, HotListActivity::class.java.name, opens(Intent(Intent.ACTION_VIEW, Uri.parse(link))))
        }
    }

    @Test
    fun aXiaomiMessageReachesTheAppsListenerAndItsTapOpensTheDramaItLinks() {
        val app = context as App
        val events = startOn("Xiaomi")
        // Checked with no wait: the token is stored by the time the start returns.
        assertEquals(PushDelivery.token(app, "xiaomi"), SettingUtils.getString("ragId", ""))

        // This message carries its link under intent_uri.
        val message = MiPushMessage(0, "新剧上线", "第1集", mapOf("intent_uri" to "duohua://PlayDramaDetail?oneId=d1002&ref=mipush"))
        MiPushClient.deliver(app, message)
        waitFor { "push_receive" in events }
        MiPushClient.click(app, message)
        // The tap's start goes through the splash like any link.
        assertEquals(PlayDetailActivity::class.java.name, opens(shadowOf(app).nextStartedActivity))
        waitFor { "push_click" in events }
    }
}
