/*
 * Builds a bottom share sheet in Jetpack Compose: a drag handle, a centered title and one row of
 * equal-width share tiles. Each tile reports the user's choice by calling onDismiss with a numeric
 * code. The two WeChat tiles are added only when the package com.tencent.mm is installed. Only the
 * copy-link handler does work itself: it writes the url to the clipboard and shows a toast before
 * reporting code 4, so the caller must act on codes 1 to 3. isDark switches every color between
 * two palettes.
 */
package share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.AppUtils
import com.torrerex.dependencies.utils.CustomToastUtil
import res.R

/**
 * 单个分享项组件
 */
@Composable
private fun ShareItem(
    modifier: Modifier,
    iconRes: Int,
    label: String,
    isDark: Boolean,
    useImage: Boolean = false, // 是否使用Image而不是Icon
    onClick: () -> Unit
) {
    // Converting dp to sp fixes the label's on-screen size and ignores the user's font scale. With
    // fontScale 1.3, 13.dp becomes 10 sp, which still renders at 13 dp.
    val density = LocalDensity.current
    // clickable comes before height, so the whole 77 dp column is the tap target. That height
    // holds the 48 dp icon and the 12 dp spacer, which leaves 17 dp for the label.
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .height(77.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // An Image keeps the drawable's own colors. An Icon is tinted white or black depending on
        // isDark, so single-color drawables stay readable on either background.
        if (useImage) {
            // 使用Image来显示彩色图标
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = label,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .size(48.dp)
            )
        } else {
            // 使用Icon来显示单色图标
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = label,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .size(48.dp),
                tint = if (isDark) Color.White else Color.Black
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The label color resource is picked by isDark, and the label also serves as the icon's
        // contentDescription.
        Text(
            text = label,
            color = colorResource(if (isDark) R.color.color_0x99FFFFFF else R.color.color_0x99000000),
            fontSize = with(density) { 13.dp.toSp() }
        )
    }
}

/**
 * 分享面板组件
 * @param onDismiss 关闭回调，参数为所点分享项的代码：1 微信好友，2 朋友圈，3 保存图片，4 复制链接
 */
@Composable
fun SharePanel(url:String,isDark: Boolean = false,onDismiss: (code: Int) -> Unit) {
    // The context is read here during composition because the click lambdas are not composable and
    // cannot read LocalContext themselves. copyLink needs it to reach the clipboard and the toast.
    val context = LocalContext.current
    val density = LocalDensity.current
    // 根据dark参数动态设置颜色
    val panelColor = if (isDark) colorResource(R.color.color_0xFF1A1A1A) else Color.White

    // navigationBarsPadding comes before background, so the rounded panel color stops above the
    // navigation bar instead of drawing under it.
    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .background(
                color = panelColor,
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
            )
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // 拖动指示器
        Spacer(
            modifier = Modifier
                .padding(top = 8.dp, bottom = 13.dp)
                .width(60.dp)
                .height(3.dp)
                .background(
                    colorResource(
                        if (isDark) R.color.color_0x1AFFFFFF else R.color.color_0x1A000000
                    )
                )
        )

        // 标题
        Row (
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ){
            // 左侧占位空间
            Spacer(modifier = Modifier.width(20.dp))


            // The 20 dp spacer on the left takes space before the weighted text, so the title is
            // centered in the remaining width. On a row W wide, its center sits at W/2 + 10 dp,
            // not at the exact middle.
            Text(
                text = "分享至",
                modifier = Modifier.weight(1f), // 占据剩余空间
                color = if (isDark) Color.White else colorResource(R.color.color_0x99000000),
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 18.dp.toSp() },
            )
        }








        // 分享选项
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            horizontalArrangement =Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {



            // The install check runs at composition time. If it is true, four tiles each get a
            // quarter of the row through weight(1f). If it is false, only the save and copy tiles
            // are shown, each taking half the row.
            when (AppUtils.isAppInstalled("com.tencent.mm")){
                true ->{
                    // 微信好友
                    ShareItem(
                        modifier = Modifier.weight(1f),
                        iconRes = R.drawable.share_wechat,
                        label = "微信好友",
                        isDark = isDark,
                        useImage = true,
                        onClick = { onWechatClick(onDismiss)}//1
                    )

                    // 微信朋友圈
                    ShareItem(
                        modifier = Modifier.weight(1f),
                        iconRes = R.drawable.share_wechat_quan,
                        label = "朋友圈",
                        isDark = isDark,
                        useImage = true,
                        onClick = { onWechatMomentsClick(onDismiss) }//2
                    )

                }
                // No tiles are emitted here, so codes 1 and 2 can never be reported when WeChat is
                // missing.
                false ->{

                }
            }

            // 保存图片
            ShareItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.post_save_pic,
                label = "保存图片",
                isDark = isDark,
                useImage = false,
                onClick = { onSaveImageClick(onDismiss)}//3
            )

            // 复制链接
            ShareItem(
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.share_link,
                label = "复制链接",
                isDark = isDark,
                useImage = false,
                onClick = { copyLink(context,url,onDismiss) }//4
            )




        }

        // This bottom gap keeps the tile labels off the panel's lower edge.
        Spacer(modifier = Modifier.height(24.dp))
    }
}

/**
 * The clipboard is written and the toast shown before onDismiss(4) runs. The copy is therefore
 * done even if the caller removes the panel at once. The cast assumes the clipboard system service
 * is present.
 */
private fun copyLink(context: Context, url:String,onDismiss: (code: Int) -> Unit) {
    val clipboard = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("Link", url)
    clipboard.setPrimaryClip(clip)
    CustomToastUtil.showTop(context, "链接已复制")
    onDismiss(4)


}

/**
 * This reports code 1 and does nothing else. Any sharing to a WeChat friend has to be done by the
 * onDismiss caller.
 */
private fun onWechatClick( onDismiss: (code: Int) -> Unit) {
    //微信分享好友
    onDismiss(1)
}

/**
 * This only reports code 2. Any posting to Moments is up to the caller.
 */
private fun onWechatMomentsClick( onDismiss: (code: Int) -> Unit) {
    //    微信分享朋友圈
    onDismiss(2)
}
/**
 * This only reports code 3. Saving the image must be handled by whoever receives the code.
 */
private fun onSaveImageClick( onDismiss: (code: Int) -> Unit) {
   //保存图片
    onDismiss(3)
}

@Preview(showBackground = true, backgroundColor = 4278190080L)
@Composable
fun SharePanel() {
    // This parameterless overload shares the name SharePanel, and Kotlin tells the two apart by
    // their parameters. It renders the dark palette with a no-op onDismiss, so in preview only the
    // copy tile does any visible work.
    SharePanel(url = "HTTPS://",isDark = true, onDismiss = {})
}
