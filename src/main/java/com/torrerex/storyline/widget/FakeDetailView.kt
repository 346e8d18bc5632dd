/*
 * Builds a static, black-backed copy of the immersive video detail screen that is filled with
 * plain values rather than driven by a player. Construction runs top to bottom: the controller
 * layout is inflated, then the top bar and top action bar are added and pushed below the status
 * bar, then a FrameLayout for video goes in behind everything. The child views are looked up once
 * the layouts exist, and the seek bar and AI label are styled. After that, callers push text,
 * counts, collect state and progress through the setters, which only write into those child views.
 */
package com.torrerex.storyline.widget

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCollectButton
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveCommentButton
import com.torrerex.storyline.biz_mainpage.trending.ImmersiveShareButton
import com.torrerex.storyline.biz_mainpage.trending.seekbar.CustomPlayerSeekBar
import com.torrerex.storyline.biz_mainpage.trending.view.ExpandableDescriptionView

import app.common.res.ColorRes
import app.res.DrawableRes2
import app.res2.Dimens
import res.R.id as IdRes
import res.R.layout as LayoutRes
import app.config.RemoteConfigManager
import app.effects.DetailViewSingletons

class FakeDetailView(context: Context) : ConstraintLayout(context) {

    init {
        setBackgroundColor(Color.BLACK)
        // Must stay in the first init block, because every later findViewById, including the
        // private properties further down, expects this layout to be attached already.
        View.inflate(context, LayoutRes.play_detail_controller, this)
    }

    val topArea: View =
        LayoutInflater.from(context).inflate(LayoutRes.media_top_bar, this, false)

    init {
        // Adding the view first lets findViewById on this container reach its ids on the next
        // lines.
        addView(
            topArea,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
        // Push the top bar below the status bar
        val mediaTopArea: View = findViewById<View>(IdRes.layout_media_top_area)!!
        // BarUtils reports the status bar height in pixels, so the margin needs no unit
        // conversion.
        mediaTopArea.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = BarUtils.getStatusBarHeight()
        }
    }

    val topAreaAction: View =
        LayoutInflater.from(context).inflate(LayoutRes.layout_media_page_top_action, this, false)

    init {
        addView(
            topAreaAction,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        )
        val actionTopArea: View = findViewById<View>(IdRes.layout_top_area)!!
        actionTopArea.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = BarUtils.getStatusBarHeight()
        }

        // With the icon spacing flag on and a density of 3, the right area gets a 27 px bottom
        // margin and 24 px of padding on the left and right, with no vertical padding.
        val rightArea = findViewById<ConstraintLayout>(IdRes.layout_right_area)!!
        val density = context.resources.displayMetrics.density
        val config = RemoteConfigManager
        if (config.isIconSpacingEnabled()) {
            rightArea.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = (9 * density).toInt()
            }
        }
        if (config.isIconSpacingEnabled()) {
            val padding = (density * 8).toInt()
            rightArea.setPadding(padding, 0, padding, 0)
        }
    }

    /**
     * Declared before the view lookups, but it is added at child index 0, so it is drawn beneath
     * the controls and top bars.
     */
    val videoRoot: FrameLayout = createVideoRoot()

    /**
     * Property initializers and init blocks run in source order, so these lookups happen only
     * after all three layouts are attached.
     */
    private val titleView: TextView = findViewById<TextView>(IdRes.tv_title)!!
    private val descriptionView: ExpandableDescriptionView = findViewById<ExpandableDescriptionView>(IdRes.layout_describe)!!
    private val shareButton: ImmersiveShareButton = findViewById<ImmersiveShareButton>(IdRes.btn_share)!!
    private val commentButton: ImmersiveCommentButton = findViewById<ImmersiveCommentButton>(IdRes.btn_comment)!!
    private val collectButton: ImmersiveCollectButton = findViewById<ImmersiveCollectButton>(IdRes.btn_collect)!!
    private val episodeView: TextView = findViewById<TextView>(IdRes.tv_eps)!!
    private val speedView: TextView = findViewById<TextView>(IdRes.tv_speed)!!
    private val aigcView: View = findViewById<View>(IdRes.ai_generated_content)!!
    private val seekBar: CustomPlayerSeekBar = findViewById<CustomPlayerSeekBar>(IdRes.seekbar)!!

    init {
        setupSeekBar(seekBar)
        setupAigcContent()
    }

    /**
     * A plain View in the layout is silently skipped, and the label is only set when the view is a
     * ComposeView.
     */
    private fun setupAigcContent() {
        (aigcView as? ComposeView)?.setContent(DetailViewSingletons.aiLabelContent)
    }

    private fun setupSeekBar(bar: CustomPlayerSeekBar) {
        // Both gradient ends get the same colour, which gives a flat played track.
        bar.setLeftTrackGradient(
            bar.context.resources.getColor(ColorRes.c_white_70),
            bar.context.resources.getColor(ColorRes.c_white_70)
        )
        bar.setTouchLeftTrackColor(bar.context.resources.getColor(ColorRes.c_white_50))
        bar.setRightTrackColor(bar.context.resources.getColor(ColorRes.c_white_20))
        bar.setTrackRadii(
            bar.context.resources.getDimensionPixelSize(Dimens.dp_2),
            bar.context.resources.getDimensionPixelSize(Dimens.dp_6)
        )
        // The seek bar heights and the thumb drawables both get the same 150L value.
        bar.setSizes(
            bar.context.resources.getDimensionPixelSize(Dimens.seekbar_default_height),
            bar.context.resources.getDimensionPixelSize(Dimens.dp_18),
            150L
        )
        bar.setThumbsAnimated(
            bar.context.resources.getDrawable(DrawableRes2.immersive_seekbar_point1),
            bar.context.resources.getDrawable(DrawableRes2.immersive_seekbar_point2),
            150L
        )
    }

    fun setTitle(title: String) {
        titleView.text = title
    }
    
    // With AIGC content shown, the description sits above the AIGC label instead of the bottom bar
    fun setAigc(aigc: Int) {
        // Only the value 1 counts as AIGC content; 0 or any other number hides the label and
        // anchors the description to the bottom bar with an 18 dp margin.
        aigcView.isVisible = aigc == 1
        (descriptionView.layoutParams as ConstraintLayout.LayoutParams).let { lp ->
            lp.bottomToTop = if (aigc == 1) IdRes.ai_generated_content else IdRes.layout_bottom
            lp.bottomMargin =
                if (aigc == 1) resources.getDimensionPixelSize(
                    Dimens.dp_8
                ) else resources.getDimensionPixelSize(Dimens.dp_18)
            // Setting the params again makes the view lay itself out with the new anchor.
            descriptionView.layoutParams = lp
        }
    }
    
    fun setDescription(description: String) {
        descriptionView.bind(description, null, null, true, null, false)
    }
    
    fun setShareCount(num: Int) {
        shareButton.setShareCount(num)
    }
    
    fun setCommentCount(num: Int) {
        commentButton.setCommentCount(num)
    }

    fun setCommentHint(hint: String) {
        // This view is not cached, so it is looked up again on every call.
        findViewById<TextView>(IdRes.tv_input_comment)!!.text = hint
    }
    
    fun setCollectCount(num: Int) {
        collectButton.setCollectCount(num)
    }
    
    fun setCollectStatus(isCollect: Boolean) {
        collectButton.setCollected(isCollect)
    }
    
    fun setEpisodeCount(total: Int) {
        // The total is placed into a fixed label. A total of 0 or a negative number is shown
        // exactly as given.
        findViewById<TextView>(IdRes.tv_episode_num)!!.text = "选集·全 ${total} 集"
    }
    
    fun setEpisodeText(text: String) {
        episodeView.text = text
    }
    
    fun setSpeedText(speed: String) {
        speedView.text = speed
    }

    fun setProgress(progress: Int) {
        // Its meaning depends on the seek bar's maximum, which is not set here.
        seekBar.progress = progress
    }

    /**
     * Every call adds another FrameLayout at index 0, beneath the views already there, and returns
     * it.
     */
    fun createVideoRoot(): FrameLayout {
        val layout = FrameLayout(context)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        ).apply {
            // The 56 dp margin keeps the video above the bottom strip; at density 3 it works out
            // to 168 px.
            bottomMargin = ConvertUtils.dp2px(56.0f)
        }
        addView(layout, 0, params)
        return layout
    }

}
