package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.binding.ControllerBinding
import com.torrerex.storyline.base_data.video.entity.ShortVideoVO
import res.R

/**
 * The controls over a card of the short-video feed: title, episode line, tags, provider, the
 * right-hand buttons, the seek bar and the bar that opens the whole series.
 */
class ControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Inflated without attaching, then added, so the layout's root becomes a single child of this
     * FrameLayout.
     */
    val binding: ControllerBinding =
        ControllerBinding.bind(LayoutInflater.from(context).inflate(R.layout.controller, this, false).also { addView(it) })

    /** The item shown; the track tasks read its parameters under this name. */
    var oneId: ShortVideoVO? = null
        private set

    fun bind(vo: ShortVideoVO) {
        oneId = vo
        binding.titleText.text = vo.title
        // A missing episode number shows as 1 and a missing description as empty, e.g. "第3集 | "
        // followed by the text.
        binding.descriptionView.setDescriptionText("第${vo.recommendEpisodeNumber ?: 1}集 | ${vo.description ?: ""}")
        val labels = listOf(binding.label1Text, binding.label2Text, binding.label3Text, binding.label4Text)
        // Four fixed slots: tags after the fourth are not shown, and a missing or empty tag hides
        // its slot.
        labels.forEachIndexed { i, label ->
            val tag = vo.shortPlayTag?.getOrNull(i)
            label.text = tag
            label.visibility = if (tag.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        binding.licenseText.text = vo.licenseRecord
        binding.brandInfoView.setBrand(vo.cpName, vo.followed == true)
        // A cold-start item gets the fixed text badge; any other item shows its own corner badge.
        if (vo.isColdStartInsert) binding.tagBadge.showBadge(null, "继续观看", 10f) else hideColdStartTag()
        refreshEpisodeInfo()
    }

    /** The bar under the card: how far the user has got, or how many episodes there are. */
    fun refreshEpisodeInfo() {
        val vo = oneId ?: return
        // The item's own hint wins; otherwise the count, with 0 when unknown.
        binding.allVideoText.text = vo.episodeContentHint ?: "看全集·共${vo.episodeCount ?: 0}集"
    }

    /** The corner badge goes back to the drama's own (or none) once the cold-start pick is left. */
    fun hideColdStartTag() {
        val vo = oneId ?: return
        binding.tagBadge.showBadge(vo.cornerBadgeUrl, vo.upperLeftCornerLabel, 10f)
    }

    fun updateProgress(position: Long) {
        // Truncated to Int.
        binding.seekBar.progress = position.toInt()
    }

    /** A follow or unfollow of a provider shows on every card of that provider. */
    fun updateFollowState(cpId: Long?, follow: Boolean) {
        val vo = oneId ?: return
        if (cpId == null || vo.cpId != cpId) return
        // Written into the shared item, so a later bind shows the new state.
        vo.followed = follow
        binding.brandInfoView.setBrand(vo.cpName, follow)
    }

    fun resetFollowState() {
        val vo = oneId ?: return
        // Shows "not followed" without changing vo.followed, so the next bind shows the stored
        // state again.
        binding.brandInfoView.setBrand(vo.cpName, false)
    }
}
