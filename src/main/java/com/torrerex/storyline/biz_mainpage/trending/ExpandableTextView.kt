/*
 * Fits a string into the view's line limit and ends it with an ellipsis when it does not fit.
 * applyText measures the text with StaticLayout at the view's inner width. If the text fits, it is
 * set unchanged or with a trailing newline. Otherwise it is cut to the limit, trimmed, given an
 * ellipsis, and shortened until the result fits. collapse and setFullText set a one-line limit and
 * run applyText again, reusing the stored text and listener. setExpandButton supplies the tag text
 * and the suffix length used while shortening.
 */
package com.torrerex.storyline.biz_mainpage.trending

import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.torrerex.storyline.biz_mainpage.R

class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var expandSpan: SpannableString? = null
    private var fullText: String? = null
    private val ellipsis = "... "
    private var suffixLength = 0
    private var btnLines = 0
    private var listener: ExpandListener? = null
    private var expanded = false
    private var expandableLine = Int.MAX_VALUE

    /**
     * 申请折叠
     */
    fun collapse() {
        expanded = false
        // With the limit at 1, getMaxLines returns 1 and applyText cuts the text to a single line.
        setMaxLines(1)
        if (fullText != null) {
            applyText(fullText!!, listener)
        }
    }

    fun setExpandableLine(line: Int) {
        expandableLine = line
    }

    /**
     * 创建一个文本为text的layout
     */
    private fun createWorkingLayout(text: String): Layout {
        // Wrap width is view width minus horizontal padding, so the line counts only match what is
        // drawn after the view has been measured.
        val width = getWidth()
        val paddingLeft = getPaddingLeft()
        val paddingRight = getPaddingRight()
        Log.d(
            "ExpandableTextView",
            "createWorkingLayout: , width = " + width + ", paddingLeft = " + paddingLeft + ", paddingRight = " + paddingRight
        )
        return StaticLayout(
            text,
            getPaint(),
            width - paddingLeft - paddingRight,
            Layout.Alignment.ALIGN_NORMAL,
            getLineSpacingMultiplier(),
            getLineSpacingExtra(),
            false
        )
    }

    /**
     * 确定文本的格式
     * 1、未超出最大行数（默认6行）时显示完整文本
     * 2、超出显示  省略文本 + 文本 + 展开
     */
    fun applyText(text: String, listener: ExpandListener?) {
        fullText = text
        var maxLines = getMaxLines()
        // getMaxLines returns -1 when no line limit is set, and six lines is then used.
        if (maxLines == -1) {
            maxLines = 6
        }
        this.listener = listener

        // 判断文本是否超出最大行数
        var layout = createWorkingLayout(text)
        // If adding the tag pushes fitting text past the limit, neither branch returns and the
        // text is truncated. For example, with a limit of 6, six lines of text plus a seventh line
        // for the tag.
        if (layout.lineCount <= maxLines) {
            // 判断文本加上标签后是否超出最大行数
            val withExpend = createWorkingLayout(text + (expandSpan ?: ""))
            if (withExpend.lineCount > layout.lineCount && withExpend.lineCount <= maxLines) {
                setText(text + "\n")
                return
            } else if (withExpend.lineCount <= layout.lineCount) {
                setText(text)
                return
            }
        }

        // 获取前maxLines行完整文本
        var showEnd = layout.getLineEnd(maxLines - 1)
        // 如果截取的文本长度比显示的文本长度多余一个字符；那么为添加省略号会向前移动一个单位
        showEnd = if (text.length > showEnd + 1) showEnd + 1 else text.length
        val oldText = text.substring(0, showEnd)
        /**
         * 去除前后空白字符
         */
        var e = oldText.length - 1
        var i = 0
        var b = false
        // Trims like String.trim, counting every char up to and including space as blank. Empty or
        // all-blank input gives an empty string.
        while (i <= e) {
            val index = if (b) e else i
            val ch = oldText[index]
            val match = ch <= ' '
            if (!b) {
                if (!match) b = true
                else i++ // 前方 + 1
            } else {
                if (!match) break
                else e -= 1 // 后方 - 1
            }
        }
        val s = oldText.subSequence(i, e + 1).toString()
        /**
         * 拼接完整文本
         */
        val sb = StringBuilder(s)
        sb.append(ellipsis)
        sb.append(this.expandSpan ?: "")
        var spanText = sb.toString()
        // 未设置展开标签时，按默认文案计算后缀长度
        if (suffixLength <= 0) {
            val extraStr = getResources().getString(R.string.playlet_text_video_flow_expandable)
            suffixLength = ellipsis.length + extraStr.length + 1
        }
        // 最后判断总行数
        layout = createWorkingLayout(spanText)
        // Each pass deletes suffixLength chars and re-appends the ellipsis and tag. With tag "展开",
        // suffixLength is 4+2+1=7 and six chars are re-added, so the text loses one char per pass.
        // The loop stops once the layout fits or the builder is shorter than the suffix.
        while (layout.lineCount > maxLines && sb.length - suffixLength >= 0) {
            // 只要超出行数继续循环截取文本
            sb.delete(sb.length - suffixLength, sb.length)
            sb.append(ellipsis)
            sb.append(this.expandSpan ?: "")
            spanText = sb.toString()
            layout = createWorkingLayout(spanText)
        }
        // The tag is stripped off again, so the view shows the text ending in the ellipsis.
        val end = spanText.substring(0, spanText.length - (expandSpan?.length ?: 0))
        Log.d("ExpandableTextView", "setCloseText: , end showText = $end")
        val textEnd = end.indexOf("|")
        // Text before the first "|" is coloured white. A "|" at index 0 skips the span.
        if (textEnd > 0) {
            // 先检查是否存在 |
            val sb2 = SpannableString(end)
            sb2.setSpan(
                ForegroundColorSpan(
                    getContext().getColor(R.color.white)
                ), 0, textEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setText(sb2)
        } else {
            setText(end)
        }
    }

    /**
     * 设置展开、收起标签
     */
    fun setExpandButton(btnText: String, btnLines: Int) {
        expandSpan = SpannableString(btnText)
        // The +1 makes each shortening pass in applyText remove one text char beyond the re-added
        // suffix.
        suffixLength = ellipsis.length + btnText.length + 1
        this.btnLines = btnLines
    }

    fun setFullText(text: String) {
        fullText = text
        // The new text is shown in one-line collapsed form at once.
        collapse()
    }

    interface ExpandListener

    companion object
}
