/*
 * Decides whether a text needs more than one line at a TextView's current width, shows or hides an
 * expand button to match, and reports the result through onEllipsized. setExpandableText sets the
 * text, with custom emoji rendered as image spans. It measures at once when the view already has a
 * width, then arms a one-shot global-layout listener through measureAndApply that measures again
 * or reuses the cached result. Texts that arrive while a listener is armed are parked in
 * pendingText and replayed once it finishes. currentText lets a listener notice that it has been
 * superseded.
 */
package app.telranix

import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import app.effects.EmojiManager
import app.effects.GlideImageSpan

class ExpandableTextHelper(
    private val textView: TextView,
    private val expandButton: View
) {
    companion object

    /**
     * Cache of the last measurement; the listener reuses isEllipsized when both text and width
     * still match.
     */
    private var lastText: String? = null
    private var isEllipsized = false
    private var lastWidth = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Text the armed listener is working for; it is cleared when the listener finishes or on
     * reset, so stale listeners and posted callbacks see a mismatch.
     */
    private var currentText: String? = null
    /**
     * True while a listener is armed; pendingText holds only the newest text submitted in the
     * meantime.
     */
    private var isLayoutPending = false
    private var pendingText: String? = null

    /**
     * Detaches any armed listener and drops pending state, so nothing is replayed and any posted
     * onLayoutReady call finds no match.
     */
    fun reset() {
        layoutListener?.let { textView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        pendingText = null
        isLayoutPending = false
        currentText = null
    }

    fun setExpandableText(
        text: String,
        isOpacityAnimated: Boolean = false,
        isEnableExpandButton: Boolean = false,
        onEllipsized: ((ellipsized: Boolean) -> Unit)? = null
    ) {
        // A new call supersedes any earlier listener and discards parked text.
        layoutListener?.let { textView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        if (isLayoutPending) {
            isLayoutPending = false
            pendingText = null
        }

        if (!isEnableExpandButton) {
            expandButton.visibility = View.GONE
        }
        currentText = text

        // Without a width nothing can be measured, so the text is set hidden and measuring is
        // retried after the view has been laid out. With opacity animation the caller controls
        // alpha, so this path is skipped.
        if (textView.width <= 0 && !isOpacityAnimated) {
            // Hide the text until it has been measured after the first layout pass
            textView.alpha = 0f
            applyEmojiSpans(text)
            textView.post {
                retryLayout(text, onEllipsized, isOpacityAnimated, isEnableExpandButton)
            }
            return
        }

        applyEmojiSpans(text)

        // Width inside the padding: a view 300px wide with 16px padding on each side gives 268px.
        val availableWidth = textView.width - textView.paddingLeft - textView.paddingRight
        if (availableWidth > 0) {
            val staticLayout = StaticLayout(
                text,
                textView.paint,
                availableWidth,
                Layout.Alignment.ALIGN_NORMAL,
                textView.lineSpacingMultiplier,
                textView.lineSpacingExtra,
                false
            )
            val lineCount = staticLayout.lineCount
            val lastLineEllipsisCount = if (lineCount > 0) staticLayout.getEllipsisCount(lineCount - 1) else 0
            // A single line with no ellipsis counts as not ellipsized; text wrapping to 3 lines
            // counts as ellipsized.
            val resolvedEllipsized = lineCount > 1 || lastLineEllipsisCount > 0

            lastText = text
            isEllipsized = resolvedEllipsized
            lastWidth = availableWidth

            // Both branches leave the button visible only when the text is ellipsized.
            if (isEnableExpandButton && !resolvedEllipsized) {
                expandButton.visibility = View.GONE
            } else {
                expandButton.visibility = if (resolvedEllipsized) View.VISIBLE else View.GONE
            }
            onEllipsized?.invoke(resolvedEllipsized)
        }

        // This runs even after an immediate measurement; the listener then finds the cached text
        // and width and reuses the result.
        measureAndApply(text, onEllipsized, isOpacityAnimated, isEnableExpandButton)
    }

    private fun retryLayout(
        text: String,
        onEllipsized: ((ellipsized: Boolean) -> Unit)?,
        isOpacityAnimated: Boolean,
        isEnableExpandButton: Boolean
    ) {
        measureAndApply(text, onEllipsized, isOpacityAnimated, isEnableExpandButton)
    }

    /**
     * Fires the listener by hand only if it is still the armed one and its text is still current,
     * because a view that already has a width may see no further layout pass.
     */
    private fun onLayoutReady(listener: ViewTreeObserver.OnGlobalLayoutListener, text: String) {
        if (layoutListener === listener && isLayoutPending && currentText == text) {
            listener.onGlobalLayout()
        }
    }

    private fun measureAndApply(
        text: String,
        onEllipsized: ((ellipsized: Boolean) -> Unit)?,
        isOpacityAnimated: Boolean,
        isEnableExpandButton: Boolean
    ) {
        // While a measurement is in flight, remember the latest text and apply it afterwards
        if (isLayoutPending) {
            pendingText = text
            return
        }
        isLayoutPending = true
        layoutListener?.let { textView.viewTreeObserver.removeOnGlobalLayoutListener(it) }

        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // currentText differs once a newer text or reset has taken over; this listener
                // then retires and replays any parked text.
                if (currentText != text) {
                    textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    layoutListener = null
                    isLayoutPending = false
                    pendingText?.let {
                        pendingText = null
                        setExpandableText(it, isOpacityAnimated, isEnableExpandButton, onEllipsized)
                    }
                    return
                }
                val currentWidth = textView.width - textView.paddingLeft - textView.paddingRight
                // Still unmeasured, so the listener stays attached and waits for a later layout
                // pass.
                if (currentWidth <= 0) return

                textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutListener = null

                // Cache hit: the same text at the same width, so the earlier result is reused
                // without building a StaticLayout.
                if (lastText == text && lastWidth == currentWidth) {
                    val resolvedEllipsized = isEllipsized
                    if (isEnableExpandButton && !resolvedEllipsized) {
                        expandButton.visibility = View.GONE
                    } else {
                        expandButton.visibility = if (resolvedEllipsized) View.VISIBLE else View.GONE
                    }
                    // Undoes the hiding done in setExpandableText when the width was still zero.
                    if (!isOpacityAnimated && textView.alpha == 0f) {
                        textView.alpha = 1f
                    }
                    onEllipsized?.invoke(resolvedEllipsized)
                    isLayoutPending = false
                    // Clearing currentText marks this request as done, so any post scheduled for
                    // it no longer matches.
                    currentText = null
                    pendingText?.let {
                        pendingText = null
                        setExpandableText(it, isOpacityAnimated, isEnableExpandButton, onEllipsized)
                    }
                    return
                }

                val staticLayout = StaticLayout(
                    text,
                    textView.paint,
                    currentWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    textView.lineSpacingMultiplier,
                    textView.lineSpacingExtra,
                    false
                )
                val measuredLineCount = staticLayout.lineCount
                val measuredLastLineEllipsis = if (measuredLineCount > 0) staticLayout.getEllipsisCount(measuredLineCount - 1) else 0
                val resolvedEllipsized = measuredLineCount > 1 || measuredLastLineEllipsis > 0

                lastText = text
                isEllipsized = resolvedEllipsized
                lastWidth = currentWidth

                if (isEnableExpandButton && !resolvedEllipsized) {
                    expandButton.visibility = View.GONE
                } else {
                    expandButton.visibility = if (resolvedEllipsized) View.VISIBLE else View.GONE
                }

                if (!isOpacityAnimated && textView.alpha == 0f) {
                    textView.alpha = 1f
                }
                onEllipsized?.invoke(resolvedEllipsized)
                isLayoutPending = false
                currentText = null

                // Parked text is replayed only after the pending state is cleared, so the replay
                // can arm its own listener.
                pendingText?.let {
                    pendingText = null
                    setExpandableText(it, isOpacityAnimated, isEnableExpandButton, onEllipsized)
                }
            }
        }

        layoutListener = listener
        textView.viewTreeObserver.addOnGlobalLayoutListener(listener)

        val initWidth = textView.width - textView.paddingLeft - textView.paddingRight
        if (initWidth > 0) {
            // A view that already has a width may not lay out again, so onLayoutReady is posted to
            // fire the listener once.
            textView.post { onLayoutReady(listener, text) }
        }
    }

    private fun applyEmojiSpans(text: String) {
        // The regex is rebuilt on every call; when it is null or finds nothing, the text is set as
        // plain text.
        val emojiRegex = EmojiManager.buildEmojiRegex()

        if (emojiRegex == null || !emojiRegex.containsMatchIn(text)) {
            textView.text = text
            return
        }

        val spannable = SpannableString(text)
        emojiRegex.findAll(text).forEach { match ->
            val emojiCode = match.value
            // Matches with no custom emoji of the same content stay plain text.
            val emoji = EmojiManager.getCustomEmojis().find { it.content == emojiCode }
            if (emoji != null) {
                // range.last is inclusive while the span end is exclusive, so a match at 3..7 is
                // spanned from 3 to 8.
                spannable.setSpan(
                    GlideImageSpan(
                        textView.context,
                        emoji.link,
                        textView
                    ),
                    match.range.first,
                    match.range.last + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        textView.text = spannable
    }
}
