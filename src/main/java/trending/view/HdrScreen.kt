/*
 * Draws a card for a dialog that offers video picture enhancement, with a title, a description, a
 * looping Lottie animation and two pill-shaped buttons. showHDRScreen is the public entry and
 * passes its arguments straight to the private HDRScreen composable. The isDark flag selects one
 * of two colour sets, which are resolved once at the top of the composable. Both buttons close the
 * given BaseDialog through small helpers, and only the confirm button then calls onConfirm, after
 * dismiss has returned.
 */
package trending.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import payOneId.BaseDialog
import design.R
import res.R as MediaR
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition

@Composable
private fun HDRScreen(
    dialog: BaseDialog,
    onConfirm: () -> Unit,
    isDark: Boolean = false
) {
    // Each text size below is given in dp and converted with toSp, which divides by the font
    // scale. At a font scale of 1.3, 18.dp becomes about 13.85sp, so the text still draws at 18dp
    // and ignores the system font size.
    val density = LocalDensity.current
    val bgColor = if (isDark) Color(0xFF1A1A1A) else Color.White
    val titleColor = if (isDark) Color.White else Color.Black
    val subtitleColor = colorResource(if (isDark) R.color.color_0xCCFFFFFF else R.color.color_0xCC000000)
    val confirmBtnBg = colorResource(if (isDark) R.color.color_0x0DFFFFFF else R.color.color_0x0F000000)
    val confirmBtnText = colorResource(if (isDark) R.color.color_0xCCFFFFFF else R.color.color_0xCC000000)

    // The outer Box adds a 16dp bottom margin, and the card inside it is aligned to the bottom
    // centre.
    Box(modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth()){
        Column(
            modifier = Modifier.padding(horizontal = 12.dp).fillMaxWidth()
                .background(bgColor,RoundedCornerShape(24.dp)).align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "画质增强",
                modifier = Modifier.fillMaxWidth().padding(horizontal = 36.dp),
                textAlign = TextAlign.Center,
                fontSize = with(density) { 18.dp.toSp() },
                color = titleColor
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "通过算法优化对视频进行分辨率提升、动态帧率增强和 HDR 效果优化",
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp),
                fontSize = with(density) { 16.dp.toSp() },
                color = subtitleColor
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The composition loads asynchronously and is null until it is ready, so the animation
            // area stays empty at first.
            val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(MediaR.raw.shixiao))
            // Int.MAX_VALUE iterations keeps the animation looping for as long as the dialog is
            // shown. The 16:6 ratio fixes the height from the width: a 300dp width gives a 112.5dp
            // height.
            LottieAnimation(
                composition = composition,
                iterations = Int.MAX_VALUE,
                modifier = Modifier.padding(horizontal = 24.dp).fillMaxWidth().aspectRatio(16f/6f)
            )
            // Both buttons have weight 1f, so they share the row width equally after the 12dp gap.
            Row(modifier = Modifier.padding(24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically){
                // Passing null for the interaction source and indication removes the ripple, so a
                // tap shows no visual feedback.
                Box(
                    modifier = Modifier.weight(1f).height(48.dp)
                        .background(confirmBtnBg, RoundedCornerShape(100.dp))
                        .clickable(interactionSource = null, indication = null) { dismissDialog(dialog = dialog) },
                ){
                    Text(
                        text = "取消",
                        color = confirmBtnText,
                        fontSize = with(density){16.dp.toSp()},
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().align(Alignment.Center)
                    )
                }
                // The confirm button keeps the same red background in both themes, and only its
                // label colour is fixed to white.
                Box(
                    modifier = Modifier.weight(1f).height(48.dp)
                        .background(colorResource(R.color.color_0xFFFF002B), RoundedCornerShape(100.dp))
                        .clickable(interactionSource = null, indication = null) { dismissAndInvoke(dialog = dialog, onConfirm = onConfirm) },
                ){
                    Text(
                        text = "立即开启",
                        color = Color.White,
                        fontSize = with(density){16.dp.toSp()},
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().align(Alignment.Center)
                    )
                }
            }
        }

    }
}

private fun dismissDialog(dialog: BaseDialog) {
    dialog.dismiss()
}

/**
 * The dialog is dismissed before onConfirm runs, so the callback always runs after the close
 * request has been made.
 */
private fun dismissAndInvoke(dialog: BaseDialog, onConfirm: () -> Unit) {
    dialog.dismiss()
    onConfirm()
}

/**
 * Public wrapper with the same parameters and defaults as HDRScreen, so callers get the light
 * theme unless they pass isDark.
 */
@Composable
fun showHDRScreen(
    dialog: BaseDialog,
    onConfirm: () -> Unit,
    isDark: Boolean = false
) = HDRScreen(dialog, onConfirm, isDark)
