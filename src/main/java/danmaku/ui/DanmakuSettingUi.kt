package danmaku.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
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
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.config.RemoteConfigManager
import app.effects.EmojiManager
import app.res.Color2
import app.res.DrawableRes2
import com.torrerex.storyline.widget.SwitchToggleView

@Composable
fun DanmakuMoreSettingScreen(
    onCopy: () -> Unit,
    onReport: (() -> Unit)?,
    onToggleShow: (Boolean) -> Unit,
    onClose: () -> Unit,
    isShown: Boolean,
    onSettings: () -> Unit,
    text: String,
    isMine: Boolean,
) {
    val density = LocalDensity.current
    val isDark = RemoteConfigManager.isHomeDarkMode
    val colorMainText = colorResource(id = if (isDark) Color2.color_0xFFFFFFFF else Color2.color_0xFF000000)
    // In light mode the secondary colour is the same opaque black as the main text; only dark mode
    // dims it.
    val colorLightText = colorResource(id = if (isDark) Color2.color_0x99FFFFFF else Color2.color_0xFF000000)
    // Only the top corners are rounded, so the panel reads as a bottom sheet.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = colorResource(id = if (isDark) Color2.color_0xFF1A1A1A else Color2.color_0xFFF7F7F7),
                shape = RoundedCornerShape(
                    topStart = 24.dp,
                    topEnd = 24.dp
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Drag-handle bar centred at the top of the sheet: 60 dp by 3 dp, with 9 dp above
                // and 12 dp below.
                Box(
                    modifier = Modifier
                        .padding(
                            top = 9.dp,
                            bottom = 12.dp
                        )
                        .size(
                            width = 60.dp,
                            height = 3.dp
                        )
                        .background(
                            color = colorResource(id = if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0x1A000000),
                            shape = RoundedCornerShape(3.dp)
                        )
                        .align(Alignment.CenterHorizontally)
                )
                // Text sizes are given in dp and turned into sp, so they ignore the user's font
                // scale; the emoji inline map is built for the same 14 dp size used by the tag
                // text.
                val textSize = with(density) { 14.dp.toSp() }
                val emojiInlineMap = EmojiManager.getInlineContentMap(textSize)
                Row(
                    modifier = Modifier
                        .padding(horizontal = 38.dp)
                        .align(Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // The comment text is wrapped in curly quotes, and emojis are swapped for
                    // inline content taken from emojiInlineMap; the map must hold every id that
                    // toAnnotatedWithEmojis emits or those spans render blank.
                    Text(
                        text = AnnotatedString("“") + EmojiManager.toAnnotatedWithEmojis(text) + AnnotatedString("”"),
                        color = colorMainText,
                        fontSize = with(density) { 18.dp.toSp() },
                        fontWeight = FontWeight(500),
                        textAlign = TextAlign.Center,
                        lineHeight = with(density) { 19.dp.toSp() },
                        inlineContent = emojiInlineMap,
                    )
                    if (isMine) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "我的",
                            modifier = Modifier
                                .background(
                                    color = colorResource(id = if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000),
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .padding(horizontal = 8.dp, vertical = 5.dp),
                            color = colorResource(id = if (isDark) Color2.color_0x99FFFFFF else Color2.color_0x99000000),
                            fontSize = with(density) { 14.dp.toSp() },
                            lineHeight = with(density) { 19.dp.toSp() },
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {
                DanmakuSettingItem(
                    painter = painterResource(id = DrawableRes2.ic_danmaku_more_setting_copy),
                    iconTint = colorLightText,
                    text = "复制该弹幕",
                    onClick = { onCopy() },
                    isDark = isDark,
                    textColor = colorMainText
                )
                // The report row is only shown for comments the user did not post; the copy row is
                // always shown.
                if (!isMine) {
                    Spacer(modifier = Modifier.height(12.dp))
                    DanmakuSettingItem(
                        painter = painterResource(id = DrawableRes2.ic_danmaku_more_setting_jubao),
                        iconTint = colorResource(id = Color2.color_0xFFFF002B),
                        text = "举报",
                        onClick = { onReport?.invoke() },
                        isDark = isDark,
                        textColor = colorResource(id = Color2.color_0xFFFF002B)
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                Column(
                    modifier = Modifier
                        .padding(
                            start = 12.dp,
                            end = 12.dp
                        )
                        .background(
                            color = colorResource(id = if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0xFFFFFFFF),
                            shape = RoundedCornerShape(20.dp)
                        )
                ) {
                    // Tapping the row outside the switch does nothing (showSwitch is true); the
                    // switch reports its new state through onToggleShow.
                    DanmakuSettingListItem(
                        painter = painterResource(id = DrawableRes2.play_setting_danmaku_switch),
                        iconTint = colorLightText,
                        text = "弹幕",
                        textColor = colorMainText,
                        showSwitch = true,
                        isChecked = isShown,
                        onSwitch = onToggleShow,
                        onClick = { onToggleShow(!isShown) }
                    )
                    // The settings entry and its divider are only shown while comments are
                    // visible, so turning the switch off hides them in the same recomposition.
                    if (isShown) {
                        Spacer(
                            modifier = Modifier
                                .padding(horizontal = 46.dp)
                                .fillMaxWidth()
                                .height(0.74.dp)
                                .background(
                                    color = colorResource(
                                        id = if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000
                                    )
                                )
                        )
                        DanmakuSettingListItem(
                            painter = painterResource(id = DrawableRes2.play_setting_danmaku_setting),
                            iconTint = colorLightText,
                            text = "弹幕设置",
                            textColor = colorMainText,
                            onClick = { onSettings() }
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Card-style row with its own rounded background; used for standalone actions such as copy and
 * report.
 */
@Composable
private fun DanmakuSettingItem(
    painter: Painter,
    iconTint: Color,
    text: String,
    isDark: Boolean,
    textColor: Color = Color.Black,
    showSwitch: Boolean = false,
    isChecked: Boolean = false,
    onSwitch: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .padding(
                start = 12.dp,
                end = 12.dp
            )
            .fillMaxWidth()
            .height(69.dp)
            .background(
                color = colorResource(id = if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0xFFFFFFFF),
                shape = RoundedCornerShape(20.dp)
            )
            // No press indication on the row
            .clickable(interactionSource = null, indication = null) { onClick?.invoke() }
            .padding(start = 16.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            painter = painter,
            contentDescription = null,
            tint = iconTint
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text,
            color = textColor,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight(330),
        )
        if (showSwitch) {
            // The weighted spacer pushes the switch to the right edge; without it the switch would
            // sit right after the label.
            Spacer(modifier = Modifier.weight(1f))
            AndroidView(
                modifier = Modifier
                    .size(
                        width = 49.dp,
                        height = 28.dp
                    ),
                factory = { context ->
                    SwitchToggleView(context)
                }, update = { view ->
                    if (view.isSelected != isChecked) {
                        // Only animate when the view's state differs from isChecked; update runs
                        // on every recomposition, so an unconditional call would replay the
                        // animation each time.
                        view.setSelectedAnimated(isChecked)
                    }
                    view.setOnSelectionChanged { selected ->
                        onSwitch?.invoke(selected)
                    }
                })
        }
    }
}

/**
 * Row with no background of its own, meant to sit inside the shared rounded container in
 * DanmakuMoreSettingScreen.
 */
@Composable
private fun DanmakuSettingListItem(
    painter: Painter,
    iconTint: Color,
    text: String,
    textColor: Color = Color.Black,
    showSwitch: Boolean = false,
    isChecked: Boolean = false,
    onSwitch: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(69.dp)
            .clickable(interactionSource = null, indication = null) {
                // When the row shows a switch, taps on the rest of the row do nothing; only the
                // switch area reacts, which keeps a stray tap on the label from flipping the
                // setting.
                if (!showSwitch) {
                    onClick?.invoke()
                }
            }
            .padding(start = 16.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            painter = painter,
            contentDescription = null,
            tint = iconTint
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text,
            color = textColor,
            fontSize = with(density) { 16.dp.toSp() },
            fontWeight = FontWeight(330),
        )
        if (showSwitch) {
            Spacer(modifier = Modifier.weight(1f))
            AndroidView(
                modifier = Modifier
                    .size(
                        width = 49.dp,
                        height = 28.dp
                    )
                    .clickable(interactionSource = null, indication = null) {
                        // The switch row's own clickable ignores taps when showSwitch is true, so
                        // this clickable on the switch is the path that forwards taps to onClick;
                        // the caller passes onClick as a toggle of the current state.
                        onClick?.invoke()
                    },
                factory = { context ->
                    SwitchToggleView(context).apply {
                        // These drawables are set once in factory and never in update, so a
                        // dark-mode change does not restyle an existing switch.
                        this.selectedBackground = context.getDrawable(DrawableRes2.bg_rounded_corner_23_play_setting_clear)
                        this.icon = context.getDrawable(DrawableRes2.play_setting_clear_btn)
                        this.unselectedBackground = context.getDrawable(DrawableRes2.bg_rounded_corner_23_play_setting_unclear)
                    }
                }, update = { view ->
                    if (view.isSelected != isChecked) {
                        // Same guard as in DanmakuSettingItem: the view is only animated when
                        // Compose state and the view disagree, so the listener call below does not
                        // loop through a repeated set.
                        view.setSelectedAnimated(isChecked)
                    }
                    view.setOnSelectionChanged { selected ->
                        onSwitch?.invoke(selected)
                    }
                })
        }
    }
}
