/*
 * Shows a bottom-anchored reward dialog where the user picks like or dislike, then either goes on
 * to a lottery or closes. A pick is sent through the suspend onAttitudeSelected callback on the
 * activity's lifecycleScope. Only a non-blank returned token locks in the choice, swaps both
 * button images and enables the go button. The go button hands the stored attitude and token to
 * onGoLottery. Both go and close run their callback and then dismiss the dialog.
 */
package app.telranix

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.torrerex.storyline.biz_mainpage.trending.PlayDetailActivity
import feature.R
import kotlinx.coroutines.launch

class CampaignRewardDialog(
    private val activity: PlayDetailActivity,
    private val onAttitudeSelected: suspend (Int) -> String?,
    private val onGoLottery: (Int, String) -> Unit,
    private val onClose: () -> Unit
) : Dialog(activity) {

    /**
     * 1 for like, -1 for dislike; 0 means no accepted choice yet, which keeps the go button inert.
     */
    private var selectedAttitude: Int = 0
    private var resultToken: String = ""
    /**
     * hasSubmitted blocks any further pick once a token has been accepted; isBusy blocks a second
     * pick while a callback is still running.
     */
    private var hasSubmitted: Boolean = false
    private var isBusy = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_campaign_reward)
        setCanceledOnTouchOutside(false)

        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            val screenWidth = ScreenUtils.getScreenWidth()
            // Screen width minus 52dp, capped at 340dp: a 360dp-wide screen gives 308dp, while a
            // 420dp screen would give 368dp and is held at 340dp.
            val targetWidth = (screenWidth - ConvertUtils.dp2px(52f)).coerceAtMost(ConvertUtils.dp2px(340f))
            setLayout(targetWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            val lp = attributes
            // With bottom gravity, y lifts the dialog 24dp above the bottom edge.
            lp.y = ConvertUtils.dp2px(24f)
            attributes = lp
        }

        val btnLike = findViewById<ImageView>(R.id.campaign_btn_like)!!
        val btnDislike = findViewById<ImageView>(R.id.campaign_btn_dislike)!!
        val btnGo = findViewById<ImageView>(R.id.campaign_btn_go)!!
        val btnClose = findViewById<View>(R.id.campaign_btn_close)!!

        // Go stays disabled until a pick has been accepted.
        setGoButtonState(btnGo, false)

        btnLike.setOnClickListener { selectAttitude(1, btnLike, btnDislike, btnGo) }
        btnDislike.setOnClickListener { selectAttitude(-1, btnLike, btnDislike, btnGo) }

        btnGo.setOnClickListener {
            // This check also ignores clicks that arrive before a pick has been accepted.
            if (selectedAttitude != 0) {
                onGoLottery(selectedAttitude, resultToken)
                dismiss()
            }
        }

        btnClose.setOnClickListener {
            onClose()
            dismiss()
        }
    }

    private fun setGoButtonState(btn: ImageView, enabled: Boolean) {
        btn.isEnabled = enabled
        btn.isClickable = enabled
        if (enabled) {
            btn.setImageResource(R.drawable.campaign_btn_go_default)
        } else {
            btn.setImageResource(R.drawable.campaign_btn_go_disable)
        }
    }

    private fun selectAttitude(
        attitude: Int,
        btnLike: ImageView,
        btnDislike: ImageView,
        btnGo: ImageView
    ) {
        if (hasSubmitted || isBusy) return
        isBusy = true
        // The coroutine is tied to the activity's lifecycle, not the dialog's, so it keeps running
        // if the dialog is dismissed while it waits for the callback.
        activity.lifecycleScope.launch {
            try {
                val token = onAttitudeSelected(attitude)
                // A null or blank token leaves every field and image untouched, so the user can
                // pick again.
                if (!token.isNullOrBlank()) {
                    selectedAttitude = attitude
                    resultToken = token

                    if (attitude == 1) {
                        btnLike.setImageResource(R.drawable.campaign_dialog_like_selected)
                        btnDislike.setImageResource(R.drawable.campaign_dialog_dislike_disabled)
                        // bringToFront draws the chosen button above its sibling.
                        btnLike.bringToFront()
                    } else {
                        btnDislike.setImageResource(R.drawable.campaign_dialog_dislike_selected)
                        btnLike.setImageResource(R.drawable.campaign_dialog_like_disabled)
                        btnDislike.bringToFront()
                    }

                    setGoButtonState(btnGo, true)
                    hasSubmitted = true
                }
            } finally {
                // isBusy is released in finally, so a callback that throws still frees the dialog
                // for another pick.
                isBusy = false
            }
        }
    }
}
