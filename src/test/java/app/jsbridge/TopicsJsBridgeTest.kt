package app.jsbridge

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.topics.TopicsActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor

/** The topics page's JS interface, called as the page calls it. */
@RunWith(RobolectricTestRunner::class)
class TopicsJsBridgeTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    @get:Rule
    val standIn = StandInServer(signedOut = true)

    @Before
    fun setUp() {
        AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
    }

    @After
    fun tearDown() {
        // AccountManager is a shared object, so the user is cleared to keep it out of other tests.
        AccountManager.mUserInfo = null
    }

    @Test
    fun thePageCollectsADramaReadsTheUserAndGoesBack() {
        val intent = Intent(app, TopicsActivity::class.java).putExtra("url", "https://www.content-host.example/topic")
        val activity = Robolectric.buildActivity(TopicsActivity::class.java, intent).setup().get()
        val bridge = TopicsJsBridge(activity, WebView(activity))

        // Gson reads untyped JSON numbers as Double, hence 501.0 rather than 501.
        assertEquals(501.0, GsonUtils.fromJson(bridge.getClientInfo(), Map::class.java)["userId"])

        // The favorite state is only observable through isFavoritedDrama, so each change is polled
        // for. The same id goes on, then off.
        bridge.favoriteDrama("d1001", 2, true)
        waitFor(Duration.ZERO) { bridge.isFavoritedDrama("d1001") }
        bridge.favoriteDrama("d1001", 2, false)
        waitFor(Duration.ZERO) { !bridge.isFavoritedDrama("d1001") }

        bridge.goBack()
        // goBack is taken to have worked once the activity is finishing.
        waitFor(Duration.ZERO) { activity.isFinishing }
    }
}
