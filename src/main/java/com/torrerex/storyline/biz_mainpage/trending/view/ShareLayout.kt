package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.res.Mipmap
import app.res.Strings
import com.blankj.utilcode.util.AppUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.WechatShareUtils
import com.torrerex.storyline.biz_mainpage.databinding.ShareLayoutBinding
import share.ShareDialogManager

/**
 * The share sheet of a drama (share_layout): WeChat friends get the drama's link card, Moments gets
 * the poster that the host draws, the link entry copies the share text, which holds the link (the app puts the link behind it).
 */
class ShareLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    val binding: ShareLayoutBinding = ShareLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    private var vertPos: String? = null
    private var title: String? = null
    private var tags: List<String>? = null
    private var description: String? = null
    private var shareUrl: String? = null
    private var shareText: String? = null
    private var onPosterClick: (() -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the detach call, so the manager counts the sheet only while it is in a
        // window.
        ShareDialogManager.onSheetAttached()
    }

    override fun onDetachedFromWindow() {
        ShareDialogManager.onSheetDetached()
        super.onDetachedFromWindow()
    }

    fun setVertPos(url: String?) {
        vertPos = url
    }

    /** Hides the WeChat entries when WeChat is not installed and binds each entry's click. */
    fun initChannels(context: Context) {
        // Checked by package name; both WeChat entries hide and the link entry stays.
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            listOf(binding.ivWechat, binding.tvWechat, binding.ivWechatQuan, binding.tvWechatQuan).forEach {
                it.visibility = View.GONE
            }
        }
        // Listeners read the fields at click time, so setShareData after initChannels still takes
        // effect.
        val friends = OnClickListener {
            WechatShareUtils.shareToWechat(
                context, title, tags?.toMutableList<String?>(), description, shareUrl, vertPos,
                SendMessageToWX.Req.WXSceneSession, Mipmap.ic_launcher
            )
        }
        binding.ivWechat.setOnClickListener(friends)
        binding.tvWechat.setOnClickListener(friends)
        val moments = OnClickListener {
            // Does nothing until setOnPosterClick has been called.
            onPosterClick?.invoke()
        }
        binding.ivWechatQuan.setOnClickListener(moments)
        binding.tvWechatQuan.setOnClickListener(moments)
        val link = OnClickListener {
            // The share text wins over the bare URL; with neither set the empty string is ignored
            // below.
            copyToClipboard(context, shareText ?: shareUrl.orEmpty())
        }
        binding.ivLink.setOnClickListener(link)
        binding.tvLink.setOnClickListener(link)
    }

    fun setShareData(
        params: Map<String, Any?>,
        title: String?,
        tags: List<String>?,
        description: String?,
        shareUrl: String?,
        vertPos: String?,
        shareText: String?,
    ) {
        this.title = title
        this.tags = tags
        this.description = description
        this.shareUrl = shareUrl
        // A null here keeps the value from setVertPos.
        this.vertPos = vertPos ?: this.vertPos
        this.shareText = shareText
    }

    fun setOnPosterClick(block: () -> Unit) {
        onPosterClick = block
    }

    fun setOnClickClose(block: () -> Unit) {
        binding.ivClose.setOnClickListener { block() }
    }

    private fun copyToClipboard(context: Context, text: String) {
        // Blank text copies nothing and shows no toast.
        if (text.isBlank()) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", text))
        CustomToastUtil.showTop(context, Strings.copy_link_success, 0)
    }
}
