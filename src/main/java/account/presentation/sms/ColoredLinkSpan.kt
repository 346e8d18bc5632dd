/*
 * Clickable span with the same look as CallbackLinkSpan, colored and not underlined, that on tap
 * hands its url to openPolicyLink instead of to a callback.
 */
package account.presentation.sms

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import java.lang.ref.WeakReference

// 可点击的彩色链接 Span，点击时打开链接
class ColoredLinkSpan(
    private val contextRef: WeakReference<Context>,
    private val url: String?,
    private val color: Int
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // If the context has been collected, the tap does nothing.
        val context = contextRef.get() ?: return
        openPolicyLink(context, url!!)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }
}
