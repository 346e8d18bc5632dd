/*
 * Share panel built in code from a title, description and URL. On construction it inflates the
 * share layout into itself, binds it, then wires clicks. The icon and label of each target do the
 * same thing. The two WeChat targets send the same content to the chat scene or the timeline
 * scene, and they are hidden when the WeChat package is not installed. The link targets copy a
 * composed text to the clipboard and show a toast.
 */
package com.torrerex.storyline.biz_mainpage.festival

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.torrerex.storyline.biz_mainpage.databinding.ShareLayoutBinding
import app.res.Mipmap
import app.res.Strings
import res.R.layout as LayoutRes
import com.blankj.utilcode.util.AppUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.WechatShareUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * The leading title, description and URL parameters leave no (Context, AttributeSet) constructor,
 * so this view can only be created in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class FestivalShareLayout(
    val title: String,
    val description: String,
    val shareUrl: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: ShareLayoutBinding

    init {
        // 添加布局
        inflate(context, LayoutRes.share_layout, this)
        // Must follow inflate, because bind looks up the children that inflate just attached. It
        // must also run before setupActions, which reads binding.
        binding = ShareLayoutBinding.bind(this)
        
        // 设置点击事件
        setupActions(context)
    }

    fun setupActions(context: Context) {

        // When the package is missing, both icon and label are hidden for each WeChat scene; their
        // listeners are still set below.
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            binding.ivWechat.visibility = View.GONE
            binding.tvWechat.visibility = View.GONE

            binding.ivWechatQuan.visibility = View.GONE
            binding.tvWechatQuan.visibility = View.GONE
        }

        binding.ivWechat.setOnClickListener { view ->
            WechatShareUtils.shareToWechat(
                context,
                title,
                description,
                shareUrl,
                SendMessageToWX.Req.WXSceneSession,
                Mipmap.ic_launcher
            )
        }
        binding.tvWechat.setOnClickListener { view ->
            WechatShareUtils.shareToWechat(
                context,
                title,
                description,
                shareUrl,
                SendMessageToWX.Req.WXSceneSession,
                Mipmap.ic_launcher
            )
        }

        // Same call as the chat targets except for the timeline scene.
        binding.ivWechatQuan.setOnClickListener { view ->
            WechatShareUtils.shareToWechat(
                context,
                title,
                description,
                shareUrl,
                SendMessageToWX.Req.WXSceneTimeline,
                Mipmap.ic_launcher
            )
        }
        binding.tvWechatQuan.setOnClickListener { view ->
            WechatShareUtils.shareToWechat(
                context,
                title,
                description,
                shareUrl,
                SendMessageToWX.Req.WXSceneTimeline,
                Mipmap.ic_launcher
            )
        }

        binding.ivLink.setOnClickListener {
            // Example: title "Party" and URL "u" give "Party 地址链接：u"; with an empty title the text
            // is just "地址链接：u".
            copyToClipboard(context, (if (title.isNotEmpty()) title + " " else "") + "地址链接：" + shareUrl)
        }

        binding.tvLink.setOnClickListener {
            copyToClipboard(context, (if (title.isNotEmpty()) title + " " else "") + "地址链接：" + shareUrl)
        }
    }

    fun copyToClipboard(context: Context, text: String?) {
        // Null or whitespace-only text returns without touching the clipboard or showing the
        // toast.
        if (text.isNullOrBlank()) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Copied Text" is only the clip's label; the pasted content is text.
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        CustomToastUtil.showTop(context, Strings.copy_link_success, 0)
    }
}
