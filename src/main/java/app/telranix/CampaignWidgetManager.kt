package app.telranix

import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.video.entity.TelraNixStatusResp
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal object CampaignWidgetManager {

    private val countdown = CampaignCountdown()
    private val api = singleton<CampaignRepository>()

    private val widgetManager = PlayWidgetManager()

    private var oneId: String? = null
    private var activity: PlayDetailActivity? = null

    private val observeJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + observeJob)

    init {
        // Launched once for the object's lifetime on a SupervisorJob, so one failing child
        // coroutine (such as a tracker) does not cancel this observer or the later launches.
        scope.launch(block = PlayStateObserver(countdown))
    }

    fun onWidgetReady(activity: PlayDetailActivity, oneId: String?) {
        this.oneId = oneId
        this.activity = activity

        // An empty id is treated like null: widgets are released and the countdown deactivated,
        // and activity stays stored so later flow emissions still check isFinishing.
        if (oneId.isNullOrEmpty()) {
            hideAll()
            countdown.setActive(false)
            return
        }

        // Countdown and gift widgets are registered before the status load starts, so setActive
        // from the loader applies to an already bound view.
        configureCountdown(activity)
        configureGiftWidget(activity)
        scope.launch(block = VoteStatusLoader(oneId, countdown))
    }

    private fun configureCountdown(activity: PlayDetailActivity) {
        val binding = activity.binding
        countdown.bind(binding.campaignCountdown)
        countdown.onClick = { handleCountdownClick() }
        widgetManager.registerCountdown(binding, countdown,
            getCurrentPlayTime = { PlayService.getInstance().getCurrentPosition() },
            buildAttachEvent = { scope.launch(block = TimeWidgetExposeTracker()) }
        )
        // Starts hidden; only the visible flow reported by the countdown reveals it.
        countdown.hide()
    }

    private fun configureGiftWidget(activity: PlayDetailActivity) {
        val binding = activity.binding
        val gift = binding.campaignGift
        gift.setOnClickListener { scope.launch(block = GiftWidgetClickTracker()) }
        widgetManager.registerHandWidget(binding, gift,
            getCurrentPlayTime = { PlayService.getInstance().getCurrentPosition() },
            buildAttachEvent = { scope.launch(block = GiftWidgetExposeTracker()) }
        )
    }

    private fun hideAll() {
        widgetManager.releaseAll()
        countdown.hide()
    }

    private fun renderCountdownOf(activity: PlayDetailActivity, visible: Boolean, remaining: Long) {
        // The activity reference outlives the screen, so updates after finishing are ignored
        // instead of touching a view that is being torn down.
        if (activity.isFinishing) return
        if (visible) countdown.show(remaining) else countdown.hide()
    }

    private fun handleCountdownClick() {
        val item = singleton<PlayService>().getCurrentPlayingItem() ?: return
        // The activity is expected to be bound here, since the click listener is installed in
        // onWidgetReady after activity is set.
        val result = AttitudeActivity.start(requireNotNull(activity), item)
        // The popup exposure is tracked only when start returns null; the close click is tracked
        // on every path.
        if (result == null) {
            scope.launch(block = PopupExposeTracker())
        }
        widgetManager.invokeComplete(result)
        scope.launch(block = PopupClickTracker())
    }

    private class PlayStateObserver(
        private val countdown: CampaignCountdown,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // combine emits only after both flows have produced a value, then again on every
            // change of either, so the view is redrawn for both visibility and time updates.
            combine(countdown.visible, countdown.remaining) { visible, remaining ->
                visible to remaining
            }.collect { (visible, remaining) ->
                val activity = CampaignWidgetManager.activity ?: return@collect
                CampaignWidgetManager.renderCountdownOf(activity, visible, remaining)
            }
        }
    }

    private class VoteStatusLoader(
        private val oneId: String,
        private val countdown: CampaignCountdown,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val status: TelraNixStatusResp? = CampaignWidgetManager.api.fetchTelraNixStatus(oneId)
            // Ignore the result if another item was bound in the meantime
            if (CampaignWidgetManager.oneId != oneId) return
            // A null status and a status with voted == null both leave the countdown inactive;
            // only an explicit voted == false activates it.
            countdown.setActive(status?.voted == false)
        }
    }

    // track
    private class TimeWidgetExposeTracker : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Trackers read oneId when they run, not when launched, so a rebind in between reports
            // the newer item.
            val page = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "widget_expose",
                mutableMapOf(
                    "widget_type" to "time",
                    "page" to page?.get("page"),
                    "item_docid" to CampaignWidgetManager.oneId,
                )
            )
        }
    }

    private class GiftWidgetExposeTracker : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val page = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "widget_expose",
                mutableMapOf(
                    "widget_type" to "gift",
                    "page" to page?.get("page"),
                    "item_docid" to CampaignWidgetManager.oneId,
                )
            )
        }
    }

    private class GiftWidgetClickTracker : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val page = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "widget_click",
                mutableMapOf(
                    "widget_type" to "gift",
                    "page" to page?.get("page"),
                    "item_docid" to CampaignWidgetManager.oneId,
                )
            )
        }
    }

    private class PopupExposeTracker : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val page = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "function_popup_expose",
                mutableMapOf(
                    "popup_type" to "jianpianju_attitude",
                    "page" to page?.get("page"),
                    "item_docid" to CampaignWidgetManager.oneId,
                )
            )
        }
    }

    private class PopupClickTracker : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val page = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "function_popup_click",
                mutableMapOf(
                    "popup_type" to "telranix_attitude",
                    "page" to page?.get("page"),
                    "click_position" to "close",
                    "item_docid" to CampaignWidgetManager.oneId,
                )
            )
        }
    }
}
