/*
 * Clickable text span drawn in a fixed color without underline that, when tapped, passes the live
 * context and its url to a callback supplied by the caller.
 */
package account.presentation.sms

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import java.lang.ref.WeakReference

/**
 * 可点击的链接 Span
 * 点击时把上下文和链接交给回调处理
 */
class CallbackLinkSpan(
    private val contextRef: WeakReference<Context>,
    private val onLinkClick: (Context, String) -> Unit,
    private val url: String,
    private val color: Int
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // If the context has been collected, the tap ends silently, so the callback never gets a
        // null context.
        val context = contextRef.get() ?: return
        onLinkClick(context, url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }
}
