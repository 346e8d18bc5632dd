/*
 * Keeps a single campaign countdown, gift widget and reward popup attached to whichever
 * PlayDetailActivity is currently bound, across page switches and lifecycle events. A shared
 * CampaignCountdown drives everything: PlayStateObserver collects its visible/remaining flows and
 * redraws the countdown overlay, and its finish callback calls refresh, which raises either the
 * popup (play-blocked pages) or the once-a-day gift widget. The activity calls start, then
 * updateOneId for each bound item, the lifecycle hooks, and release, which detaches all views.
 * Request flags (dialogRequested, giftWidgetRequested) outlive rotation and focus loss, so each
 * show method can be re-run from onResume or onWindowFocus until its conditions hold.
 */
package app.telranix

import android.content.res.Configuration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.festival.FestivalActivity
import com.torrerex.storyline.biz_mainpage.trending.CampaignTimerRingView
import com.torrerex.storyline.base_data.video.entity.TelraNixStatusResp
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import com.torrerex.storyline.biz_mainpage.trending.backgroundplay.PlayBackService
import com.torrerex.storyline.biz_mainpage.trending.pip.PipService
import app.config.RemoteConfigManager
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import res.R

object CampaignWidgetManager {

    /**
     * SupervisorJob keeps one failed tracker or loader from cancelling the observer and the other
     * children; Main.immediate runs launches already on the main thread without a dispatch hop, so
     * views can be touched directly.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Id of the item the campaign is bound to; null until updateOneId accepts a non-empty id, and
     * cleared by start and release.
     */
    internal var currentOneId: String? = null
    /**
     * Held weakly so this singleton does not keep a finished page alive; every hook except
     * onActivityStarted ignores calls from an activity that is not the bound one.
     */
    private var activityRef: WeakReference<PlayDetailActivity>? = null
    internal val activity: PlayDetailActivity? get() = activityRef?.get()
    private var loadJob: Job? = null
    /**
     * Created once by getOrCreateState and reused for every later page; start and release do not
     * replace it.
     */
    private var campaignState: CampaignCountdown? = null

    // Countdown view
    private var countdownView: View? = null
    private var countdownTimeText: TextView? = null
    private var countdownRing: CampaignTimerRingView? = null
    /**
     * Ensures the time-widget exposure event is sent at most once per start, even if the overlay
     * is removed and re-inflated.
     */
    private var countdownStarted = false

    // Popup dialog
    private var dialogRequested = false
    /**
     * Null while no dialog is shown; cleared by the dismiss listener and by landscape or release
     * handling.
     */
    internal var popupDialog: CampaignRewardDialog? = null
    /**
     * Set just before the manager itself dismisses the popup, so the dismiss listener knows to
     * keep dialogRequested for a later re-show.
     */
    private var dismissedByCode = false

    // Play blocked flag
    private var playBlocked = false
    // Config flags
    private var enabled = true
    // Gift widget
    private var giftWidgetRequested = false
    private var giftWidgetView: View? = null
    /**
     * Per-page guard: the shown date is saved and the exposure sent only on the first inflation
     * after start.
     */
    private var giftWidgetReported = false
    // Popup showing flag (set when the dialog is created, cleared on dismiss)
    private var popupShowing = false

    /**
     * The repository is built on first access of api, not when the object is initialised.
     */
    private val apiLazy = lazy { createApi() }
    internal val api by apiLazy
    private fun createApi(): TelraNixRepository {
        return TelraNixRepository()
    }

    // ── Public API ──

    fun start(activity: PlayDetailActivity, playBlocked: Boolean) {
        // Rebinding first lets the later state callbacks find this page through activity.
        this.activityRef = WeakReference(activity)
        // Reset all per-page state
        currentOneId = null
        dialogRequested = false
        enabled = true
        dismissedByCode = false
        giftWidgetRequested = false
        giftWidgetReported = false
        countdownStarted = false
        this.playBlocked = playBlocked
        // The countdown is reset rather than recreated, so the observer and finish callback stay
        // attached to the same instance.
        val state = getOrCreateState()
        state.reset()
        state.setPageVisible(playBlocked)
        // Cancels any previous collector before launching a new one, so only one observer renders.
        startLoad(state)
    }

    fun updateOneId(oneId: String, enabled: Boolean) {
        // With the campaign disabled remotely or in teenager mode, the countdown is deactivated
        // and no widget or popup is touched.
        if (!RemoteConfigManager.isTelraNixActivityEnabled || SettingUtils.Setting.isTeenagerMode) {
            campaignState?.setActive(false)
            return
        }
        if (oneId.isEmpty()) return
        val state = getOrCreateState()
        // Enabled is stored on both the countdown and the manager; the show methods below read the
        // manager flag to add or remove views.
        state.setEnabled(enabled)
        this.enabled = enabled
        // This runs before the same-id check, so a change to enabled alone still re-evaluates the
        // widget and popup.
        activity?.let {
            showGiftWidget(it)
            showPopup(it)
        }
        // A repeated id changes nothing further; only a new id re-decides whether the countdown
        // runs.
        if (currentOneId == oneId) return
        currentOneId = oneId
        // Logged-in users on a blocked page wait for the vote status: the countdown stays off
        // until VoteStatusLoader reports voted == false. Not logged in, it runs at once; on
        // unblocked pages it runs only if the gift widget has not been shown today.
        if (playBlocked && AccountManager.isLoginWithBlock()) {
            state.setActive(false)
            scope.launch(block = VoteStatusLoader(oneId, state))
        } else if (playBlocked) {
            state.setActive(true)
        } else {
            state.setActive(!isShownToday())
        }
    }

    /** Called when the countdown finishes: shows the popup, or the gift widget once a day. */
    fun refresh() {
        // With no bound activity the finish event is dropped and no request flag is set.
        val act = activity ?: return
        if (playBlocked) {
            dialogRequested = true
            showPopup(act)
        } else {
            // The date check makes the gift widget appear at most once per local calendar day;
            // saveShownDate records it when the view is inflated.
            if (!isShownToday()) {
                giftWidgetRequested = true
                showGiftWidget(act)
            }
        }
    }

    // ── Page lifecycle methods ──

    fun onActivityStarted(activity: PlayDetailActivity) {
        // No identity check here: a newly started page takes over the binding.
        activityRef = WeakReference(activity)
        campaignState?.onForeground()
    }

    fun onActivityStopped(activity: PlayDetailActivity) {
        // Identity comparison discards callbacks from a page that has already been replaced.
        if (this.activity != activity) return
        campaignState?.onBackground()
    }

    fun onResume(activity: PlayDetailActivity) {
        if (this.activity != activity) return
        // Re-render the countdown view from the current state
        campaignState?.let { state ->
            renderCountdownOf(activity, state.visible.value, state.remaining.value)
        }
        showPopup(activity)
        showGiftWidget(activity)
    }

    fun onWindowFocus(activity: PlayDetailActivity, hasFocus: Boolean) {
        if (this.activity != activity) return
        // showPopup refuses while the window lacks focus, so gaining focus is the retry point.
        if (hasFocus) showPopup(activity)
    }

    fun setCampaignActive(active: Boolean) { campaignState?.setHasFocus(active) }

    fun setPlayerMuted(muted: Boolean) { campaignState?.setPaused(muted) }

    /**
     * Dismisses the popup and detaches both overlays; the countdown object itself is kept for the
     * next start.
     */
    fun release(activity: PlayDetailActivity) {
        if (this.activity != activity) return
        removeCountdown(activity)
        loadJob?.cancel()
        loadJob = null
        campaignState?.onBackground()
        // Only reset focus/pause when no PiP or background play is active
        if (!PipService.isRunning() && !PlayBackService.isRunning()) {
            campaignState?.setHasFocus(false)
            campaignState?.setPaused(false)
        }
        dialogRequested = false
        // The dismiss call is wrapped so an exception from the dialog cannot interrupt the rest of
        // the cleanup.
        popupDialog?.let { try { it.dismiss() } catch (_: Throwable) {} }
        popupDialog = null
        giftWidgetRequested = false
        removeGiftWidget()
        currentOneId = null
        activityRef = null
    }

    // ── Private implementation ──

    private fun getOrCreateState(): CampaignCountdown {
        var state = campaignState
        if (state == null) {
            // The finish callback goes through refresh, which acts only if an activity is still
            // bound.
            state = CampaignCountdown(scope, onFinished = { refresh() })
            campaignState = state
        }
        return state
    }

    private fun startLoad(state: CampaignCountdown) {
        loadJob?.cancel()
        loadJob = scope.launch(block = PlayStateObserver(state))
    }

    /**
     * Draws the countdown overlay only when the countdown is visible and the page is in portrait;
     * otherwise it removes the view. The view is inflated once and reused for later ticks.
     */
    internal fun renderCountdownOf(activity: PlayDetailActivity, show: Boolean, remainingMs: Long) {
        if (!show || !isPortrait(activity)) {
            removeCountdown(activity)
            return
        }
        if (countdownView == null) {
            val v = LayoutInflater.from(activity).inflate(R.layout.campaign_countdown_view, null)
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.START or Gravity.TOP
                topMargin = ConvertUtils.dp2px(200f)
                marginStart = 0
            }
            activity.addContentView(v, lp)
            countdownView = v
            countdownTimeText = v.findViewById(R.id.campaign_countdown_time)
            countdownRing = v.findViewById(R.id.campaign_countdown_ring)
            if (!countdownStarted) {
                countdownStarted = true
                scope.launch(block = TimeWidgetExposeTracker())
            }
        }
        // Whole seconds are truncated; e.g. 45_000 ms gives totalSec 45, text "00:45", and ring
        // progress (60_000 − 45_000) / 60_000 = 0.25, so the ring fills as time runs out over a
        // one-minute span.
        val totalSec = (remainingMs / 1000).toInt()
        val m = totalSec / 60
        val s = totalSec % 60
        countdownTimeText?.text = String.format("%02d:%02d", m, s)
        countdownRing?.progress = (60_000L - remainingMs).toFloat() / 60_000L
    }

    /**
     * Clears the cached child views too, so the next render inflates a fresh overlay.
     */
    private fun removeCountdown(activity: PlayDetailActivity) {
        countdownView?.let { view ->
            (view.parent as? android.view.ViewGroup)?.removeView(view)
        }
        countdownView = null
        countdownTimeText = null
        countdownRing = null
    }

    private fun showGiftWidget(activity: PlayDetailActivity) {
        // All conditions must hold at every call; if any fails, the view is removed but the
        // request is kept, so a later resume in portrait brings it back.
        val canShow = giftWidgetRequested && enabled && isPortrait(activity) && !activity.isFinishing && !activity.isDestroyed
        if (canShow) {
            if (giftWidgetView == null) {
                val v = LayoutInflater.from(activity).inflate(R.layout.campaign_widget_view, null)
                // Tapping the gift turns the widget into a popup request: the widget is dropped
                // and showPopup is tried at once.
                v.findViewById<View>(R.id.campaign_widget_gift)!!.setOnClickListener {
                    giftWidgetRequested = false
                    removeGiftWidget()
                    dialogRequested = true
                    showPopup(activity)
                    scope.launch(block = GiftWidgetClickTracker())
                }
                // Closing drops the request, so the widget does not return on resume.
                v.findViewById<View>(R.id.campaign_widget_close)!!.setOnClickListener {
                    giftWidgetRequested = false
                    removeGiftWidget()
                }
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.START or Gravity.TOP
                    // Placed a quarter of the screen height down; e.g. 2400 px height gives a 600
                    // px top margin.
                    topMargin = (activity.resources.displayMetrics.heightPixels * 0.25f).toInt()
                }
                activity.addContentView(v, lp)
                giftWidgetView = v
                if (!giftWidgetReported) {
                    giftWidgetReported = true
                    saveShownDate()
                    scope.launch(block = GiftWidgetExposeTracker())
                }
            }
        } else {
            removeGiftWidget()
        }
    }

    private fun removeGiftWidget() {
        giftWidgetView?.let { v ->
            (v.parent as? android.view.ViewGroup)?.removeView(v)
        }
        giftWidgetView = null
    }

    private fun showPopup(activity: PlayDetailActivity) {
        // Popup needs both an outstanding request and the enabled flag; either missing makes this
        // a no-op.
        if (!dialogRequested || !enabled) return
        if (!isPortrait(activity)) {
            // Landscape: dismiss without clearing the request so it can be shown again later
            popupDialog?.takeIf { it.isShowing }?.let {
                dismissedByCode = true
                it.dismiss()
            }
            popupDialog = null
            return
        }
        val existing = popupDialog
        // An already-visible dialog is kept rather than stacked with a second one.
        if (existing != null && existing.isShowing) return
        if (activity.isFinishing || activity.isDestroyed) return
        if (!activity.hasWindowFocus()) return
        // The dialog is stored only after show returns.
        val dialog = createDialog(activity)
        dialog.show()
        popupDialog = dialog
    }

    private fun createDialog(activity: PlayDetailActivity): CampaignRewardDialog {
        // The id is captured when the dialog is built; an unbound manager passes an empty string
        // to the fetch.
        val oneId = currentOneId ?: ""
        val dialog = CampaignRewardDialog(
            activity = activity,
            onAttitudeSelected = { isAttitude ->
                scope.launch {
                    mutableMapOf(
                        "popup_type" to "telranix_attitude",
                        "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                        "click_position" to if (isAttitude == 1) "rec" else "no_rec",
                        "item_docid" to currentOneId,
                    ).also { OneTrackAnalytics.track("function_popup_click", it) }
                }
                if (!AccountManager.isLogin()) {
                    // Login is started instead of the request, so no result is returned for this
                    // tap.
                    activity.markUserInteracted(true)
                    AccountManager.login(activity)
                    null
                } else if (!NetworkUtils.isConnected()) {
                    CustomToastUtil.showTop(activity, "网络不可用")
                    null
                } else {
                    when (val r = api.fetchTelraNixActivity(oneId, isAttitude)) {
                        is TelraNixActivityResult.ActivitySuccess -> r.activity
                        is TelraNixActivityResult.ActivityFailure -> {
                            CustomToastUtil.showTop(activity, r.message)
                            // A failure with no lottery URL closes the popup; since
                            // dismissedByCode is not set, this also clears the request.
                            if (r.lotteryUrl.isEmpty()) popupDialog?.dismiss()
                            r.lotteryUrl.ifBlank { null }
                        }
                        TelraNixActivityResult.ActivityEmpty -> {
                            CustomToastUtil.showTop(activity, "服务不可用，请稍后再试！")
                            null
                        }
                    }
                }
            },
            onGoLottery = { _, lotteryUrl ->
                if (lotteryUrl.isNotEmpty()) FestivalActivity.start(activity, lotteryUrl)
                scope.launch {
                    mutableMapOf(
                        "popup_type" to "telranix_attitude",
                        "page" to OneTrackAnalytics.lastPageInfo()?.get("page"),
                        "click_position" to "go_to_check",
                        "item_docid" to currentOneId,
                    ).also { OneTrackAnalytics.track("function_popup_click", it) }
                }
            },
            onClose = {
                scope.launch(block = PopupClickTracker())
            },
        )
        // A dismissal by the user clears the request so the popup is not reopened; a dismissal by
        // this code only resets dismissedByCode.
        dialog.setOnDismissListener {
            popupDialog = null
            if (dismissedByCode) {
                dismissedByCode = false
            } else {
                dialogRequested = false
            }
            popupShowing = false
        }
        // Marked as showing when built, ahead of show; the dismiss listener resets it.
        popupShowing = true
        scope.launch(block = PopupExposeTracker())
        return dialog
    }

    private fun isPortrait(activity: PlayDetailActivity): Boolean =
        activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    private fun isShownToday(): Boolean {
        // Returns true only when the stored key equals today's key; a missing entry reads as an
        // empty string and never matches.
        return SettingUtils.getString("campaign_widget_shown_date", "") == todayDate()
    }

    private fun saveShownDate() {
        SettingUtils.put("campaign_widget_shown_date", todayDate())
    }

    /**
     * Calendar months start at zero, hence the +1; zero padding gives a fixed 8-character
     * year-month-day key in the device's local time zone, so a string compare suffices.
     */
    private fun todayDate(): String {
        val cal = Calendar.getInstance()
        return String.format(
            "%04d%02d%02d",
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH)
        )
    }

    val isPopupShowing: Boolean get() = popupShowing

    private class PlayStateObserver(
        private val countdown: CampaignCountdown,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Combine emits whenever either flow changes, pairing it with the latest value of the
            // other.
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
            // The status request runs in the manager's scope and is not cancelled on release.
            val status: TelraNixStatusResp? = CampaignWidgetManager.api.fetchTelraNixStatus(oneId)
            // Ignore the result if another item was bound in the meantime
            if (CampaignWidgetManager.currentOneId != oneId) return
            // Only an explicit voted == false activates the countdown; a null status or a voted
            // value of true or null leaves it inactive.
            countdown.setActive(status?.voted == false)
        }
    }

    // track
    private class TimeWidgetExposeTracker : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val page = OneTrackAnalytics.lastPageInfo()
            OneTrackAnalytics.track(
                "widget_expose",
                mutableMapOf(
                    "widget_type" to "time",
                    "page" to page?.get("page"),
                    "item_docid" to CampaignWidgetManager.currentOneId,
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
                    "item_docid" to CampaignWidgetManager.currentOneId,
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
                    "item_docid" to CampaignWidgetManager.currentOneId,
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
                    "item_docid" to CampaignWidgetManager.currentOneId,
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
                    "item_docid" to CampaignWidgetManager.currentOneId,
                )
            )
        }
    }
}
