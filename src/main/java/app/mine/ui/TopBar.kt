package app.mine.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.base_data.account.entity.UserInfo
import app.device.AppHelper

@Composable
private fun IdentifyLevelBanner(
    isHonor: Boolean = false,
    userInfo: UserInfo?,
    onClick: () -> Unit,
) {
    val density = LocalDensity.current
    // A missing user is treated as level 1, so the style and the locked state agree when userInfo
    // is null.
    val style = levelStyle(userInfo?.identifyLevel ?: 1)
    // Only level 2 and above count as unlocked; this one flag switches the title, the level tag
    // and the "未解锁" label together.
    val isUnlocked = (userInfo?.identifyLevel ?: 1) >= 2
    val currentExp = userInfo?.identifyExp ?: 0
    val nextExp = userInfo?.identifyLevelUpNeed ?: 0
    val totalExp = currentExp + nextExp
    // The bar shows the share of the level already earned, with the total taken as earned plus
    // still needed; for example 30 earned and 70 needed gives 30 / 100 = 0.3. If both are zero or
    // missing the bar stays empty and nothing is divided by zero, and a negative value is clamped
    // into 0..1.
    val progress = if (totalExp > 0) (currentExp.toFloat() / totalExp.toFloat()).coerceIn(0f, 1f) else 0f
    // The badge sits further from the end edge when AppHelper.isAE() returns true.
    val badgeRightPadding = if(AppHelper.isAE()) 24.dp else 4.dp

    Box(
        modifier = Modifier
            .then(if (isHonor) Modifier.width(392.dp) else Modifier.fillMaxWidth())
            .height(80.dp)
            .clickable { onClick.invoke() }
    ) {
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            style.gradientEnd,
                            style.gradientStart,
                        ),
                        start = Offset.Zero,
                        end = Offset.Infinite,
                    ),
                    shape = RoundedCornerShape(8.dp),
                )
                .border(0.34.dp, style.borderColor, RoundedCornerShape(8.dp))
        )

        // Text is drawn in an inner box padded 16.dp on each side, while the gradient box above
        // fills the whole banner; the badge box is aligned within this padded area, so its end
        // padding adds to the 16.dp.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = if (isUnlocked) "围观达人" else "即将成为围观达人",
                        color = style.titleColor,
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight.SemiBold,
                    )
                    if (isUnlocked) {
                        Spacer(modifier = Modifier.width(4.dp))
                        // The Paint is remembered so it is not rebuilt on every draw, and is
                        // rebuilt only when the tag text color or the density changes. Its text
                        // size is 12.dp turned into pixels, since the native canvas works in
                        // pixels.
                        val paint = remember(style.levelTagTextColor, density) {
                            android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                                color = style.levelTagTextColor.toArgb()
                                textAlign = android.graphics.Paint.Align.CENTER
                                typeface = android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL)
                                textSize = with(density) { 12.dp.toPx() }
                            }
                        }
                        Box(
                            modifier = Modifier
                                .size(34.dp,17.dp)
                                .background(style.levelTagBgColor, RoundedCornerShape(6.dp))
                                .border(0.5.dp, style.levelTagBorderColor, RoundedCornerShape(6.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The level tag is drawn through the native canvas with the Paint
                            // above, not with a Text; drawCenteredText receives the draw scope so
                            // it can center the text in the 34x17.dp box.
                            Canvas(modifier = Modifier.fillMaxSize()) {
                                drawIntoCanvas {
                                    it.nativeCanvas.apply {
                                        drawCenteredText(paint, style, this@Canvas)
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        text = "成长值 ",
                        color = style.titleColor,
                        fontSize = with(density) { 14.dp.toSp() },
                    )
                    Text(
                        text = currentExp.toString(),
                        color = style.titleColor,
                        fontSize = with(density) { 14.dp.toSp() },
                    )
                    // The shown total is earned plus still needed, so this line reads
                    // current/total, not the amount still to gain.
                    Text(
                        text = "/$totalExp",
                        color = style.titleColor.copy(alpha = 0.5f),
                        fontSize = with(density) { 14.dp.toSp() },
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(style.titleColor.copy(alpha = 0.15f))
                ) {
                    // The inner bar width is the progress fraction of the track; the outer clip
                    // keeps its ends inside the track's rounded shape.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progress)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(3.dp))
                            .background(style.titleColor)
                    )
                }
            }
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = badgeRightPadding)
                    .size(117.dp, 74.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                if (!isUnlocked) {
                    // The "未解锁" label uses the same upward shift of 19.dp as the badge, so both
                    // line up at the top.
                    Box(
                        modifier = Modifier
                            .offset(y = (-19).dp)
                            .size(width = 58.dp, height = 19.dp)
                            .background(
                                color = style.titleColor.copy(alpha = 0.12f),
                                shape = RoundedCornerShape(6.dp)
                            )
                            .padding(start = 6.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = "未解锁",
                            color = style.titleColor,
                            fontSize = with(density) { 12.dp.toSp() },
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                // The shadow is placed from the top start of the 117x74.dp badge box and shifted
                // 78.dp right and 23.dp down, so it sits under the badge, which is aligned to the
                // top end.
                Image(
                    painter = painterResource(id = style.badgeShadowRes),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .size(75.dp, 35.dp)
                        .offset(x = 78.dp, y = 23.dp)
                )
                // The badge is drawn after the shadow, so it is painted on top of it. Moving it up
                // by 19.dp lets it stick out above the 80.dp banner, since no clip is applied
                // here.
                Image(
                    painter = painterResource(id = style.badgeRes),
                    contentDescription = null,
                    modifier = Modifier
                        .size(74.dp)
                        .align(Alignment.TopEnd)
                        .offset(y = (-19).dp)
                )
            }
        }
    }
}
