package brimelin

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.config.RemoteConfigManager
import app.res2.Dimens
import com.torrerex.storyline.base_data.main.entity.BrimeLinConfig
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.trending.eggs.BrimeLinRewardView
import com.torrerex.storyline.biz_mainpage.trending.eggs.BrimeLinView
import com.torrerex.storyline.webview.WebActivity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The play screen's progress eggs: a panel of gift nodes beside the video whose clock runs while
 * an episode plays. Each egg reached is claimed for the signed-in viewer and its gift shown in a
 * bubble; the reached eggs come back from the server when the screen opens again.
 */
object BrimeLinManager {

    /**
     * Main.immediate keeps view binding on the main thread; SupervisorJob lets one failed child
     * leave the others running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    internal val controller = BrimeLinSyncController(scope)
    private val eggs = EggViewModel()

    /**
     * Weak, because this object lives as long as the process and must not keep a closed activity
     * alive.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var config: BrimeLinConfig? = null
    private var panel: BrimeLinView? = null
    private var reward: BrimeLinRewardView? = null
    private var jobs: Job? = null

    /**
     * Shows the eggs on [activity] for the drama [oneId] while the configured activity runs; a
     * later call for another drama of the same screen keeps the clock and the reached eggs.
     */
    fun start(activity: Activity, oneId: String) {
        // With no config, or outside startTime..endTime (both ends inclusive), nothing is shown
        // and no drama is selected.
        val current = RemoteConfigManager.brimeLinConfig
            ?.takeIf { System.currentTimeMillis() in it.startTime..it.endTime } ?: return
        // Only a different activity re-attaches. The old one's views and jobs are released first,
        // so only one panel exists at a time.
        if (activityRef?.get() != activity) {
            activityRef?.get()?.let { release(it) }
            attach(activity, current)
        }
        controller.selectDrama(oneId)
    }

    /** The holder passes true while its episode buffers and false once it is ready: the clock holds meanwhile. */
    fun updateVisibility(buffering: Boolean) = controller.setSuspended(buffering)

    /** The clock runs only while the episode plays. */
    fun setPlaying(playing: Boolean) = if (playing) controller.activate() else controller.deactivate()

    fun release(activity: Activity) {
        // Releasing any activity but the attached one does nothing, so a late call from an old
        // screen leaves the new screen's panel alone.
        if (activityRef?.get() != activity) return
        // Cancelling stops both collectors and any progress load that is still running.
        jobs?.cancel()
        jobs = null
        controller.clearProgress()
        listOf(panel, reward).forEach { (it?.parent as? ViewGroup)?.removeView(it) }
        panel = null
        reward = null
        activityRef = null
    }

    private fun attach(activity: Activity, config: BrimeLinConfig) {
        this.activityRef = WeakReference(activity)
        this.config = config
        val res = activity.resources
        // A tap on the panel opens the reward list.
        val view = BrimeLinView(activity) { openRewardList() }
        activity.addContentView(view, FrameLayout.LayoutParams(
            res.getDimensionPixelSize(Dimens.progress_egg_view_width),
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.END or Gravity.TOP
            topMargin = res.getDimensionPixelSize(Dimens.progress_egg_view_top_margin)
            marginEnd = res.getDimensionPixelSize(Dimens.progress_egg_view_margin_end)
        })
        panel = view
        controller.setVisible(true)
        jobs = scope.launch {
            launch {
                controller.state.collect { state ->
                    view.bind(config, state)
                    view.visibility = if (state.visible) View.VISIBLE else View.GONE
                }
            }
            launch {
                controller.events.collect { gift ->
                    if (gift is BrimeLinClaimedGift.EggReached) claim(gift.index)
                }
            }
            // The reached eggs the server holds (and any still unclaimed) restore the panel.
            val synced = eggs.loadProgress(userId())
            controller.restoreReachedEggs(config, synced.mergedReachedEggIndices)
        }
    }

    private suspend fun claim(index: Int) {
        val userId = userId()
        // Counts the gifts held before the claim, so drop(before) leaves only the ones this claim
        // added.
        val before = eggs.state.value.claimedGifts.size
        val synced = eggs.selectEgg(index, userId)
        // A claim that failed stays pending and goes again with the next egg or the next screen.
        if (userId.isNotBlank() && synced.failure != null) return
        val gifts = synced.claimedGifts.drop(before)
        val node = config?.eggNodes?.getOrNull(index)
        // A single new gift names the bubble; none or several fall back to the node's gift.
        // isHighest is false when config is null.
        showReward(
            count = gifts.size,
            name = gifts.singleOrNull()?.giftName ?: node?.giftName,
            imageUrl = gifts.singleOrNull()?.giftImg ?: node?.giftImg,
            logged = userId.isNotBlank(),
            isHighest = index == config?.eggNodes?.lastIndex
        )
    }

    private fun showReward(count: Int, name: String?, imageUrl: String?, logged: Boolean, isHighest: Boolean) {
        val activity = activityRef?.get() ?: return
        // Made once per attached screen and reused. closeReward only detaches it and reward stays
        // set, so onAction can still read loggedIn.
        val view = reward ?: BrimeLinRewardView(
            activity,
            onAction = {
                closeReward()
                if (reward?.loggedIn == false) scope.launch { AccountManager.login(activity) } else openRewardList()
            },
            onClose = { closeReward() }
        ).also { reward = it }
        view.bind(count, name, imageUrl, logged, isHighest)
        // Added only while detached, so a later egg rebinds the bubble already shown instead of
        // stacking another.
        if (view.parent == null) {
            val res = activity.resources
            activity.addContentView(view, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.END or Gravity.TOP
                topMargin = res.getDimensionPixelSize(Dimens.progress_egg_view_top_margin)
                // Sits left of the panel: the panel's end margin, plus its width, plus the anchor
                // offset.
                marginEnd = res.getDimensionPixelSize(Dimens.progress_egg_view_margin_end) +
                    res.getDimensionPixelSize(Dimens.progress_egg_view_width) +
                    res.getDimensionPixelSize(Dimens.progress_egg_reward_anchor_offset)
            })
        }
    }

    private fun closeReward() {
        reward?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    private fun openRewardList() {
        val activity = activityRef?.get() ?: return
        // A missing or blank rewardListUrl opens nothing.
        config?.rewardListUrl?.takeIf { it.isNotBlank() }?.let { WebActivity.start(activity, it, null) }
    }

    /**
     * Empty when signed out; callers treat a blank id as not logged in.
     */
    private suspend fun userId(): String = AccountManager.getUserInfo()?.userId?.toString().orEmpty()
}
