package app.telranix

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.drama.RecommendApi
import com.blankj.utilcode.util.GsonUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.storyline.base_data.main.entity.RecommendReqData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.StandInServer
import standin.waitFor
import java.time.Duration

/** The short-video feed as TrendingFragment sets it up, over the server stand-in: pages play and follow on, a drama taken out leaves, a collect tap reaches the server. */
@RunWith(RobolectricTestRunner::class)
class ImmersivePageAdapterTest {

    @get:Rule
    val standIn = StandInServer()

    private fun recommend(userId: String) = runBlocking {
        RetrofitClient.retrofit.create(RecommendApi::class.java)
            .recommendVideos(RecommendReqData(1, 10, "device", userId))!!.recommendDramaList!!
    }

    private val feed by lazy { recommend("") }

    private fun show(adapter: ImmersivePageAdapter) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        // The fixed 1080x1920 size lets the RecyclerView lay out and bind a page. A list with no
        // size binds nothing.
        activity.setContentView(list, ViewGroup.LayoutParams(1080, 1920))
        list.adapter = adapter
    }

    @Test
    fun firstPagePlaysItsEpisodeAndTheNextFollowsOnCompletion() {
        // Each adapter gets a copy, because removeItem changes its list and feed is still compared
        // against afterwards.
        val adapter = ImmersivePageAdapter(feed.toMutableList())
        // What TrendingFragment's swipe guide waits for: the page on screen has started playing
        val played = mutableListOf<String>()
        // Records the drama on screen each time a page draws its first frame.
        adapter.setOnFirstFrameListener { played += adapter.currentHolder!!.shortVideoVO!!.oneId }
        show(adapter)

        // The stand-in's episodes last a second: on completion the feed moves on to the second drama
        waitFor(Duration.ofMillis(16)) { played.size >= 2 }
        assertEquals(listOf(feed[0].oneId, feed[1].oneId), played.take(2))
        // The second drama's page is now current.
        assertEquals(1, adapter.currentHolder!!.bindingAdapterPosition)
    }

    @Test
    fun aDramaTakenOutMovesTheFeedOnAndLeavesTheList() {
        val adapter = ImmersivePageAdapter(feed.toMutableList())
        show(adapter)
        waitFor(Duration.ofMillis(16)) { adapter.currentHolder?.getPlayer() != null }
        // What a "not interested" answer does in TrendingFragment
        adapter.removeItem(0)
        waitFor(Duration.ofMillis(16)) { adapter.dataList.none { it.oneId == feed[0].oneId } && adapter.currentHolder?.shortVideoVO?.oneId == feed[1].oneId }
        assertEquals(feed.drop(1).map { it.oneId }, adapter.dataList.map { it.oneId })
        // After removal the second drama sits at position 0.
        assertEquals(0, adapter.currentHolder!!.bindingAdapterPosition)
    }

    @Test
    fun aCollectTapReachesTheServer() {
        AccountManager.mUserInfo = GsonUtils.fromJson("{\"userId\":501}", UserInfo::class.java)
        // A local signed-in user for the tap. The finally block clears both fields, as
        // AccountManager is shared between tests.
        AccountManager.mIsLogin = true
        try {
            val adapter = ImmersivePageAdapter(feed.toMutableList())
            show(adapter)
            waitFor(Duration.ofMillis(16)) { adapter.currentHolder?.getPlayer() != null }
            adapter.currentHolder!!.getControllerView().binding.collectButton.performClick()
            // The collect flag is read back from the server's recommendations for user 501, not
            // from the adapter.
            waitFor(Duration.ofMillis(16)) { recommend("501").first { it.oneId == feed[0].oneId }.collect == true }
        } finally {
            AccountManager.mUserInfo = null
            AccountManager.mIsLogin = null
        }
    }
}
