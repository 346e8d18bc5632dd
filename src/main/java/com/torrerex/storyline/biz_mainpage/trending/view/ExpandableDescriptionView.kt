/*
 * Shows one collapsed line of text in one of two modes: a plain description, or a hot comment
 * drawn with a leading icon, a coloured prefix and emoji images. bind chooses the mode. Plain text
 * goes through ExpandableTextHelper for truncation. Hot comment text goes through
 * buildHotCommentText and applyWhenLaidOut, which waits until tvDesc has a width, then
 * updateMoreButton decides whether to show the button. expand and collapse animate tvDesc's height
 * and rewire its constraints, and they share fullText, expanded and animator, so bind, reset and
 * detach cancel the animator before the view is reused.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.effects.EmojiManager
import app.effects.GlideImageSpan
import app.telranix.ExpandableTextHelper
import app.res.DrawableRes2
import app.res2.IdRes
import app.res2.LayoutRes
import app.span.HotCommentIconSpan
import com.torrerex.storyline.base_data.video.entity.HotComment

/**
 * 可展开收起的描述文案视图，支持热评展示。
 */
class ExpandableDescriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    val tvDesc: TextView
    val tvExpand: TextView
    /**
     * Never shown; expand uses it only to measure the full-text height off screen without
     * disturbing tvDesc.
     */
    private val tvDescMeasure: TextView

    /**
     * Captured from tvDesc when expand runs and reused by collapse and reset; it stays empty until
     * the first expand.
     */
    private var fullText: CharSequence = ""
    private var expanded = false
    /**
     * Holds the running expand or collapse animation so that toggle, bind, reset and detach can
     * cancel it.
     */
    private var animator: ValueAnimator? = null

    private var hotCommentMode = false
    private var hotCommentIndex: Int? = null
    private var hotCommentId: String? = null
    private var hotCommentEpisodeId: String? = null
    /**
     * Set true only when a tap lands in hot comment mode; resetToDescription needs it before it
     * will leave that mode.
     */
    private var pendingClick = false

    /**
     * While false, the next bind shows the plain description even if a hot comment is supplied;
     * reset sets it back to false.
     */
    private var initialized = false
    private var description: String? = null
    private var truncated = false
    private val truncator: ExpandableTextHelper

    /**
     * Receives the stored description and the current hotCommentEpisodeId.
     */
    var onDescriptionToCommentClick: ((String?, String?) -> Unit)? = null
    /** 热评文案点击回调，参数 reviewId + episodeId */
    var onHotCommentClick: ((String, String?) -> Unit)? = null
    /**
     * Called from bindHotComment only when trackHotComment is true, with the comment text (empty
     * if null) and the index.
     */
    var onHotCommentExpose: ((content: String, index: Int) -> Unit)? = null
    var onDescriptionClick: ((Int) -> Unit)? = null

    init {
        // The inflated layout must contain all three ids, otherwise the !! lookups throw during
        // construction.
        inflate(context, LayoutRes.view_expandable_description, this)
        tvDesc = findViewById<TextView>(IdRes.tv_desc)!!
        tvExpand = findViewById<TextView>(IdRes.tv_expand)!!
        tvDescMeasure = findViewById<TextView>(IdRes.tv_desc_measure)!!
        tvExpand.visibility = GONE
        truncator = ExpandableTextHelper(tvDesc, tvExpand)

        // Both text views route taps the same way: in hot comment mode with a review id they mark
        // pendingClick and report that id, otherwise they report the description.
        tvDesc.setOnClickListener {
            if (hotCommentMode && hotCommentId != null) {
                pendingClick = true
                onHotCommentClick?.invoke(hotCommentId!!, hotCommentEpisodeId)
            } else {
                pendingClick = false
                onDescriptionToCommentClick?.invoke(description, hotCommentEpisodeId)
            }
        }
        tvExpand.setOnClickListener {
            if (hotCommentMode && hotCommentId != null) {
                pendingClick = true
                onHotCommentClick?.invoke(hotCommentId!!, hotCommentEpisodeId)
            } else {
                pendingClick = false
                onDescriptionToCommentClick?.invoke(description, hotCommentEpisodeId)
            }
        }
    }

    /** 构建热评文本：前缀图标 + "热评 |" + 正文 */
    fun buildHotCommentText(comment: HotComment): SpannableStringBuilder {
        // A comment with null documents still gets the icon and prefix, with an empty body.
        val content = comment.documents ?: ""
        // The icon span covers range 0..1, so the first character of this prefix is the one the
        // drawable replaces.
        val prefix = "\u200B \u70ED\u8BC4 | "
        val fullText = prefix + content
        val sb = SpannableStringBuilder(fullText)

        // 图标
        ContextCompat.getDrawable(context, DrawableRes2.ic_hot_comment)?.let { drawable ->
            val size = tvDesc.textSize.toInt()
            drawable.setBounds(0, 0, size, size)
            sb.setSpan(
                HotCommentIconSpan(drawable),
                0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }

        // "热评 |" 文字纯白
        sb.setSpan(
            ForegroundColorSpan(0xFFFFFFFF.toInt()),
            0, prefix.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        // 热评正文浅白
        if (content.isNotEmpty()) {
            // Skipped for empty content so that no zero-length span is added at the end of the
            // text.
            sb.setSpan(
                ForegroundColorSpan(0xCCFFFFFF.toInt()),
                prefix.length, sb.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }

        // 表情包图片替换
        EmojiManager.buildEmojiRegex()?.let { pattern ->
            pattern.findAll(content).forEach { matchResult ->
                val matchedText = matchResult.value
                // A regex match with no custom emoji entry is left as plain text.
                val emoji = EmojiManager.getCustomEmojis().find { it.content == matchedText }
                    ?: return@forEach
                // Match offsets are shifted by the prefix length because the regex ran on content
                // alone; a match at range 2..4 with prefix length p covers p+2 up to p+5
                // exclusive.
                val start = prefix.length + matchResult.range.first
                val end = prefix.length + matchResult.range.last + 1
                sb.setSpan(
                    GlideImageSpan(context, emoji.link, tvDesc),
                    start, end,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
        return sb
    }

    // ---------- 外部 API ----------

    /** 当前是否为热评模式 */
    val isHotCommentMode: Boolean get() = hotCommentMode

    /**
     * bindHotComment, setPlainDescription, resetToDescription and reset all clear this id, so it
     * must be set after binding.
     */
    fun setHotCommentEpisodeId(episodeId: String?) {
        hotCommentEpisodeId = episodeId
    }

    /** 取消动画并重置状态 */
    fun cancelAnimations() {
        // Cancelling fires the animation's end listener, so the views snap to that animation's
        // final layout before the helper is reset.
        animator?.cancel()
        animator = null
        truncator.reset()
    }

    /**
     * 收起已展开的描述文案（供外部调用）。
     */
    fun collapseIfExpanded(): Boolean {
        // Starts the collapse animation; the return value tells the caller whether there was
        // anything to collapse.
        if (expanded) {
            collapse()
            return true
        }
        return false
    }

    // ---------- 展开 / 收起动画 ----------

    fun expand() {
        // 保存当前文本（热评模式下已含 "热评 |" 前缀）
        fullText = tvDesc.text
        // 描述贴顶并延伸到父布局末端
        val descParams = tvDesc.layoutParams as LayoutParams
        // While expanded, the text spans the full width from the top and the button sits at the
        // bottom-right corner.
        descParams.topToTop = LayoutParams.PARENT_ID
        descParams.endToStart = LayoutParams.UNSET
        descParams.endToEnd = LayoutParams.PARENT_ID
        // 按钮移到父布局右下角
        val expandParams = tvExpand.layoutParams as LayoutParams
        expandParams.topToTop = LayoutParams.UNSET
        expandParams.endToEnd = LayoutParams.PARENT_ID
        expandParams.bottomToBottom = LayoutParams.PARENT_ID
        // 离屏测量完整内容高度（tvDescMeasure 永远不显示）
        tvDescMeasure.text = SpannableStringBuilder(fullText).apply { append("\n") }
        tvDescMeasure.maxLines = 13
        // Uses this view's current width, so the measurement is meaningful only after layout has
        // given it one.
        tvDescMeasure.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        val targetHeight = tvDescMeasure.measuredHeight
        // 测量单行高度作为动画起点
        tvDesc.text = fullText
        tvDesc.maxLines = 1
        tvDesc.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        // The one-line height is where the animation starts; the text is then allowed up to 12
        // lines while the explicit height grows.
        val startHeight = tvDesc.measuredHeight
        tvDesc.text = fullText
        tvDesc.maxLines = 12
        val valueAnimator = ValueAnimator.ofInt(startHeight, targetHeight)
        valueAnimator.duration = 200L
        // Reassigning layoutParams on each frame makes tvDesc relayout at the interpolated height.
        valueAnimator.addUpdateListener { anim ->
            val h = anim.animatedValue as Int
            tvDesc.layoutParams = tvDesc.layoutParams.apply { height = h }
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            // Android also calls this after cancel, so a cancelled expansion still ends at full
            // height with the button showing the collapse label.
            override fun onAnimationEnd(animation: Animator) {
                tvDesc.layoutParams = tvDesc.layoutParams.apply {
                    height = targetHeight
                }
                tvDesc.ellipsize = TextUtils.TruncateAt.END
                tvExpand.text = "收起"
            }
        })
        valueAnimator.start()
        animator = valueAnimator
        // Set when the animation starts, not when it ends, so a toggle during the animation
        // reverses it.
        expanded = true
    }

    fun collapse() {
        // 保存当前高度，测量单行高度
        val start = tvDesc.height
        tvDesc.text = fullText
        tvDesc.maxLines = 1
        tvDesc.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        )
        val end = tvDesc.measuredHeight
        // 描述末端重新约束到按钮
        val descParams = tvDesc.layoutParams as LayoutParams
        descParams.endToStart = tvExpand.id
        // 追加换行占位
        tvDesc.text = SpannableStringBuilder(fullText).apply { append("\n") }
        tvDesc.maxLines = 13

        val valueAnimator = ValueAnimator.ofInt(start, end)
        valueAnimator.duration = 200L
        valueAnimator.addUpdateListener { anim ->
            val h = anim.animatedValue as Int
            tvDesc.layoutParams = tvDesc.layoutParams.apply { height = h }
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Final collapsed state: one line, wrap-content height, text ending at the button,
                // button centred vertically.
                tvDesc.text = fullText
                tvDesc.maxLines = 1
                tvDesc.ellipsize = TextUtils.TruncateAt.END
                (tvDesc.layoutParams as LayoutParams).also {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    it.endToEnd = LayoutParams.UNSET
                    it.endToStart = tvExpand.id
                }
                (tvExpand.layoutParams as LayoutParams).also {
                    it.topToBottom = LayoutParams.UNSET
                    it.topToTop = LayoutParams.PARENT_ID
                    it.bottomToBottom = LayoutParams.PARENT_ID
                }
                tvExpand.text = "展开"
                requestLayout()
            }
        })
        valueAnimator.start()
        animator = valueAnimator
        expanded = false
    }

    fun toggle() {
        // Ignored while the button is GONE or INVISIBLE, as it is in hot comment mode until
        // updateMoreButton shows it.
        if (tvExpand.visibility != VISIBLE) return
        // Cancelling first runs the old animation's end listener, then the opposite animation
        // starts from the resulting height.
        animator?.cancel()
        if (!expanded) expand() else collapse()
    }

    /**
     * 直接设置描述文本，不做测量。
     */
    fun setDescriptionText(text: String) {
        val emojiPattern = EmojiManager.buildEmojiRegex()
        // Text without any emoji match is set directly as a plain string.
        if (emojiPattern != null && emojiPattern.containsMatchIn(text)) {
            val sp = SpannableString(text)
            emojiPattern.findAll(text).forEach { mr ->
                val code = mr.value
                val emoji = EmojiManager.getCustomEmojis().find { it.content == code }
                emoji?.let {
                    sp.setSpan(
                        GlideImageSpan(context, it.link, tvDesc),
                        mr.range.first, mr.range.last + 1,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
            tvDesc.text = sp
        } else {
            tvDesc.text = text
        }
        // Stores the raw string, not the spanned copy.
        description = text
    }

    /** 纯重置：停止动画 + 恢复 maxLines=1 折叠状态 */
    fun reset() {
        animator?.cancel()
        animator = null
        expanded = false
        // With initialized cleared, the next bind always shows plain description text first.
        initialized = false
        hotCommentMode = false
        hotCommentId = null
        hotCommentEpisodeId = null
        description = null
        truncated = false

        // 折叠到 maxLines=1 状态
        if (fullText.isNotEmpty()) {
            tvDesc.text = fullText
        }
        tvDesc.maxLines = 1
        tvDesc.ellipsize = TextUtils.TruncateAt.END
        (tvDesc.layoutParams as LayoutParams).also {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.endToStart = tvExpand.id
            it.endToEnd = LayoutParams.UNSET
        }
        tvDesc.requestLayout()
        // 恢复按钮位置并隐藏
        (tvExpand.layoutParams as LayoutParams).also {
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            it.topToBottom = LayoutParams.UNSET
        }
        tvExpand.text = "展开"
        tvExpand.visibility = GONE
        tvExpand.requestLayout()
    }

    /** 从热评模式切回文案模式 */
    fun resetToDescription() {
        // Nothing to restore when neither mode is active.
        if (!hotCommentMode && description == null) return
        // In hot comment mode this returns early unless a hot comment tap set pendingClick first.
        if (hotCommentMode && !pendingClick) { pendingClick = false; return }
        pendingClick = false
        hotCommentMode = false
        hotCommentId = null
        hotCommentEpisodeId = null
        tvExpand.text = "展开"
        val text = description ?: ""
        // 布局完成后重新测量文案
        tvDesc.post {
            if (tvDesc.width > 0) {
                truncator.setExpandableText(text) { truncated = it }
            } else {
                tvDesc.post { truncator.setExpandableText(text) { truncated = it } }
            }
        }
    }

    /**
     * 绑定描述文案或热评文案。
     *
     * @param description  文案文字
     * @param comment      热评对象（有则展示热评）
     * @param episode      剧集序号
     * @param forceNoEp    跳过剧集前缀
     * @param episodeType  剧集类型
     * @param trackHotComment 是否上报热评曝光
     * @param index        当前播放 index（用于热评曝光追踪）
     */
    fun bind(
        description: String,
        comment: HotComment?,
        episode: Int? = null,
        forceNoEp: Boolean = false,
        episodeType: Int? = null,
        trackHotComment: Boolean = false,
        index: Int = 1,
    ) {
        // The helper is cleared first so that none of its state carries over from the previous
        // binding.
        truncator.reset()
        // 复用时若处于展开状态，立即恢复折叠布局
        if (expanded) {
            animator?.cancel()
            animator = null
            expanded = false
            tvDesc.maxLines = 1
            tvDesc.ellipsize = TextUtils.TruncateAt.END
            val descParams = tvDesc.layoutParams as LayoutParams
            descParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            descParams.endToStart = tvExpand.id
            descParams.endToEnd = LayoutParams.UNSET
            tvDesc.layoutParams = descParams
            val expandParams = tvExpand.layoutParams as LayoutParams
            expandParams.topToTop = LayoutParams.PARENT_ID
            expandParams.bottomToBottom = LayoutParams.PARENT_ID
            expandParams.topToBottom = LayoutParams.UNSET
            tvExpand.layoutParams = expandParams
            tvExpand.text = "展开"
        }
        // With episode 5 and forceNoEp false, the text becomes "第5集 | " followed by the
        // description.
        val episodePrefix = if (!forceNoEp && episode != null) "第${episode}集 | " else ""
        val text = episodePrefix + description
        // Read before any mode change: true when the previous binding showed a plain description,
        // which makes a new hot comment fade in.
        val updateText = !hotCommentMode && this.description != null

        // 首次初始化：直接设文案
        if (!initialized) {
            initialized = true
            setPlainDescription(text)
            return
        }

        // episodeType 为 2 时不展示热评
        val effectiveComment = if (episodeType == 2) null else comment

        // 有热评 → 展示热评
        if (effectiveComment != null && effectiveComment.documents != null && effectiveComment.hcDesc == "热评") {
            bindHotComment(effectiveComment, text, updateText, trackHotComment, index)
        } else {
            // 否则显示文案
            setPlainDescription(text, forceNoEp)
        }
        hotCommentIndex = index
    }

    /** 设置纯文案模式 */
    fun setPlainDescription(text: String, forceNoEp: Boolean = false) {
        hotCommentMode = false
        hotCommentId = null
        hotCommentEpisodeId = null
        description = text
        // A blank description with forceNoEp clears both text views and hides the button instead
        // of calling the helper.
        if (forceNoEp && text.isBlank()) {
            truncator.reset()
            tvDesc.text = ""
            tvDescMeasure.text = ""
            tvDesc.alpha = 1f
            tvExpand.visibility = GONE
            truncated = false
            return
        }
        tvDesc.alpha = 1f
        tvExpand.text = "展开"
        // The helper's opacity animation is turned off when forceNoEp is set; its truncation
        // result is written to truncated.
        truncator.setExpandableText(text, isOpacityAnimated = !forceNoEp) { truncated = it }
    }

    /** 设置热评模式 */
    fun bindHotComment(
        comment: HotComment,
        text: String,
        updateText: Boolean,
        trackHotComment: Boolean,
        index: Int,
    ) {
        // The episode-prefixed description is kept so that resetToDescription can restore it
        // later.
        description = text
        hotCommentMode = true
        pendingClick = false
        hotCommentId = comment.reviewId
        hotCommentEpisodeId = null
        tvDescMeasure.text = ""
        tvDescMeasure.maxLines = 1
        tvDesc.maxLines = 1
        // INVISIBLE keeps the button's space in the layout until updateMoreButton decides whether
        // it appears.
        tvExpand.visibility = INVISIBLE

        // 上报热评曝光
        if (trackHotComment) {
            onHotCommentExpose?.invoke(comment.documents ?: "", index)
        }
        applyWhenLaidOut(buildHotCommentText(comment), updateText)
    }

    /** 延迟或立即设置文本，并检测是否显示"更多"按钮 */
    private fun applyWhenLaidOut(spannable: SpannableStringBuilder, updateText: Boolean) {
        // With updateText, the old text fades out over 200 ms, the new spans are set, then they
        // fade in over 300 ms; otherwise they are set at once.
        val apply = {
            fun applyText() {
                tvDesc.text = spannable
                tvDesc.post { updateMoreButton() }
            }
            if (updateText) {
                // 有旧文本：显示新文本前先隐藏，延迟渐显
                tvDesc.alpha = 1f
                tvDesc.animate().alpha(0f).setDuration(200L)
                    .withEndAction { applyText(); tvDesc.animate().alpha(1f).setDuration(300L).start() }
                    .start()
            } else {
                tvDesc.alpha = 1f
                applyText()
            }
        }
        // Before the first layout tvDesc has zero width, so the whole step waits for one posted
        // frame.
        if (tvDesc.width > 0) apply() else tvDesc.post { apply() }
    }

    /** 检测 maxLines 设置后是否生成了省略号，显示/隐藏"更多"按钮 */
    private fun updateMoreButton() {
        // With no layout yet, this returns and the button stays INVISIBLE.
        val layout = tvDesc.layout ?: return
        val lineCount = layout.lineCount
        // 用 getEllipsisCount 检查最后一行是否被截断（有省略号 = 文字超出 1 行）
        val lastLineEllipsisCount = if (lineCount > 0) layout.getEllipsisCount(lineCount - 1) else 0
        truncated = false
        if (lineCount <= 1 && lastLineEllipsisCount <= 0) {
            tvExpand.visibility = INVISIBLE
            return
        }
        // The button label becomes "更多" and fades in over 300 ms.
        tvExpand.text = "更多"
        tvExpand.alpha = 0f
        tvExpand.animate().alpha(1f).setDuration(300L).start()
        tvExpand.visibility = VISIBLE
    }

    // ---------- 离开清理 ----------

    override fun onDetachedFromWindow() {
        // Detaching cancels any height animation and resets the truncation helper.
        super.onDetachedFromWindow()
        cancelAnimations()
    }
}
