/*
 * Draws a placeholder for empty or failed states: an optional tinted icon, an optional title, a
 * description and an optional tappable button, stacked in a centered column between weighted
 * spacers. Every color is picked from a white-based or black-based resource by isDark, and any
 * value other than true, null included, gives the dark-on-light set. NoNetworkScreen supplies
 * fixed text and an icon and then forwards to EmptyScreen, and the two previews render the dark
 * and light variants.
 */
package app.mainpage.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.res.Color2
import app.res.DrawableRes2

/**
 * Each part is shown only when its input allows it: the icon needs a non-null painter, the title
 * needs a non-empty string, and the button needs a non-null onAction. The description is always
 * drawn, even when it is empty. actionText is read only when the button is shown, and a null
 * actionText gives an empty label.
 */
@Composable
fun EmptyScreen(
    modifier: Modifier,
    title: String,
    desc: String,
    actionText: String? = "重试",
    painter: Painter? = null,
    color: Color? = null,
    isDark: Boolean? = false,
    onAction: (() -> Unit)? = null
) {

    // Density is read once so that dp values can be converted to sp. Because dp.toSp divides by
    // the font scale, the text keeps a fixed on-screen size whatever the user's font size setting
    // is.
    val density = LocalDensity.current

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weights of 4 and 6 split the spare height 40/60, so with 1000 px left over after the
            // content, 400 px go above it and 600 px below.
            Spacer(Modifier.weight(4f))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                if (painter != null) {
                    // A non-null color overrides the isDark-based tint. The empty
                    // contentDescription means no label is provided for the icon.
                    Icon(
                        modifier = Modifier.size(66.dp),
                        tint = color ?: colorResource(
                            if (isDark == true) Color2.color_0x33FFFFFF else Color2.color_0x33000000
                        ),
                        painter = painter,
                        contentDescription = "",
                    )

                    Spacer(Modifier.height(8.dp))
                }
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        color = colorResource(
                            if (isDark == true) Color2.color_0x66FFFFFF else Color2.color_0x99000000
                        ),
                        fontSize = with(density) { 17.dp.toSp() },
                        lineHeight = with(density) { 23.dp.toSp() },
                    )

                    Spacer(Modifier.height(4.dp))
                }

                Text(
                    text = desc,
                    color = colorResource(
                        if (isDark == true) Color2.color_0x66FFFFFF else Color2.color_0x99000000
                    ),
                    fontSize = with(density) { 14.dp.toSp() },
                    fontWeight = FontWeight.Medium,
                    lineHeight = with(density) { 19.dp.toSp() },
                )

                // The 24 dp gap is added only together with the button, so a null onAction leaves
                // no extra space under the description.
                if (onAction != null) {
                    Spacer(Modifier.height(24.dp))

                    // The button keeps a fixed 82 by 36 dp size whatever the label length. The
                    // label is centered through its own align modifier, while the box's
                    // contentAlignment is TopStart.
                    Box(
                        modifier = Modifier
                            .size(width = 82.dp, height = 36.dp)
                            .background(
                                color = colorResource(
                                    if (isDark == true) Color2.color_0x24FFFFFF else Color2.color_0x0F000000
                                ),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clickable { onAction() },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = actionText.orEmpty(),
                            modifier = Modifier.align(Alignment.Center),
                            color = colorResource(
                                if (isDark == true) Color2.color_0xCCFFFFFF else Color2.color_0xCC000000
                            ),
                            fontSize = with(density) { 14.dp.toSp() },
                            fontWeight = FontWeight.Medium,
                            lineHeight = with(density) { 19.dp.toSp() },
                        )
                    }

                }

            }

            Spacer(Modifier.weight(6f))

        }


    }
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xFF000000)
private fun EmptyScreenPreviewDark() {
    // Dark preview, with the tint taken from the white-based resource because color is null.
    EmptyScreen(
        modifier = Modifier.fillMaxSize(),
        title = "暂无内容",
        desc = "这里空空如也",
        actionText = "重试",
        painter = painterResource(id = DrawableRes2.immersive_comment),
        color = null,
        isDark = true,
        onAction = {}
    )
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
private fun EmptyScreenPreviewLight() {
    // Light preview, passing an explicit color that is the same resource the null-color light path
    // would pick.
    EmptyScreen(
        modifier = Modifier.fillMaxSize(),
        title = "还没有评论",
        desc = "发条评论参与讨论吧",
        actionText = "发评论",
        painter = painterResource(id = DrawableRes2.immersive_comment),
        color = colorResource(id = Color2.color_0x33000000),
        isDark = false,
        onAction = {}
    )
}

/**
 * isDark defaults to null here rather than false, but EmptyScreen treats null exactly like false,
 * so the default result is the light variant.
 */
@Composable
fun NoNetworkScreen(
    modifier: Modifier,
    isDark: Boolean? = null,
    onAction: (() -> Unit)? = null
) {
    // Only the painter, fixed texts and the retry label are set here; the caller's modifier,
    // isDark and onAction pass through unchanged, so a null onAction hides the retry button.
    EmptyScreen(
        modifier = modifier,
        title = "网络不可用",
        desc = "请检查网络连接是否正常",
        actionText = "重试",
        painter = painterResource(id = DrawableRes2.ic_no_network),
        color = null,
        isDark = isDark,
        onAction = onAction
    )
}
