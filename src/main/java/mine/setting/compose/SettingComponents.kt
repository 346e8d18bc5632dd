/*
 * Builds the pieces of a settings screen in Compose: a rounded card container, a section header, a
 * tappable row with an optional subtitle and value, and a row with a toggle. Each composable reads
 * RemoteConfigManager.isHomeDarkMode when it composes and picks its dark or light colors from that
 * flag. No other state is shared between them. Font sizes are given in dp and converted to sp
 * through the current density.
 */
package mine.setting.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.common.res.ColorRes
import app.common.res.DrawableRes2
import app.config.RemoteConfigManager
import app.effects.SwitchToggle
import app.res.Color2

@Composable
fun SettingGroup(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The flag is read as a plain property, so the color is fixed at whatever value it has during
    // this composition.
    val isDark = RemoteConfigManager.isHomeDarkMode
    val backgroundColor = if (isDark) {
        colorResource(Color2.color_0xFF1A1A1A)
    } else {
        colorResource(ColorRes.white)
    }

    // Padding comes before background, so the 12dp side inset stays outside the rounded fill.
    // Swapping them would paint the card under the margin.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .background(backgroundColor, RoundedCornerShape(10.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

@Composable
fun SettingGroupHeader(
    title: String,
) {
    // Converting dp to sp divides by the font scale. At a scale of 1.3, 14.dp becomes about
    // 10.77sp, which still renders 14dp tall, so the header ignores the system text-size setting.
    val density = LocalDensity.current
    val isDark = RemoteConfigManager.isHomeDarkMode
    val textColor = if (isDark) {
        colorResource(ColorRes.white_50_transparent)
    } else {
        colorResource(Color2.color_0xFF808080)
    }
    Text(
        text = title,
        modifier = Modifier.padding(start = 24.dp, top = 28.dp, end = 24.dp, bottom = 12.dp),
        fontSize = with(density) { 14.dp.toSp() },
        color = textColor,
    )
}

@Composable
fun SettingItem(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    value: String? = null,
    onClick: () -> Unit = ::ignoreItemClick,
) {
    val density = LocalDensity.current
    val isDark = RemoteConfigManager.isHomeDarkMode
    val rippleColor = colorResource(if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0x0D000000)
    // Remembering the interaction source keeps the same instance across recompositions, so an
    // ongoing press and its ripple are not reset.
    val source = remember { MutableInteractionSource() }

    // Clickable is applied before the 16dp padding, so the padded area is also part of the touch
    // target and the ripple bounds.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = source,
                indication = ripple(color = rippleColor),
                onClick = onClick
            )
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted column is measured after the unweighted value text and arrow, and it takes
        // only the width they leave. A long title therefore ellipsizes instead of pushing them
        // out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                fontSize = with(density) { 16.dp.toSp() },
                color = if (isDark) colorResource(ColorRes.white) else colorResource(ColorRes.black),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Both null and an empty string skip the subtitle, so no 4dp spacing gap is added
            // under the title.
            if (!subtitle.isNullOrEmpty()) {
                val color = if (isDark) colorResource(ColorRes.white_50_transparent) else colorResource(Color2.color_0xFF666666)
                Text(
                    text = subtitle,
                    fontSize = with(density) { 13.dp.toSp() },
                    color = color,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        // The value has no weight, so it is measured before the title column. A long value takes
        // width first and is clipped at one line, squeezing the title.
        if (!value.isNullOrEmpty()) {
            val color = if (isDark) colorResource(ColorRes.white_50_transparent) else colorResource(Color2.color_0x66000000)
            Text(
                text = value,
                fontSize = with(density) { 14.dp.toSp() },
                modifier = Modifier.padding(end = 5.dp),
                color = color,
                maxLines = 1,
            )
        }
        // The arrow is drawn in every case, even when onClick is the default no-op.
        Icon(
            painter = painterResource(DrawableRes2.ic_preference_arrow_right),
            contentDescription = null,
            tint = if (isDark) colorResource(ColorRes.c_white_40) else colorResource(
                ColorRes.c_alpha_40
            ),
            modifier = Modifier.size(16.dp)
        )
    }
}

/**
 * The row itself is not clickable; only the toggle receives taps.
 */
@Composable
fun SettingSwitchItem(
    title: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    key: Int = 0,
    onCheckedChange: (Boolean) -> Unit = ::ignoreSwitchChange,
) {
    val density = LocalDensity.current
    val isDark = RemoteConfigManager.isHomeDarkMode
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            fontSize = with(density) { 16.dp.toSp() },
            color = if (isDark) colorResource(ColorRes.white) else colorResource(ColorRes.black),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // The toggle is keyed so its state follows the caller's key
        key(key) {
            // Changing key, for example from 0 to 1, makes Compose discard this SwitchToggle and
            // anything it remembered, then build a new one.
            SwitchToggle(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = Modifier.size(49.dp, 28.dp),
                dimmed = isDark,
            )
        }
    }
}

/**
 * Default click handler; does nothing.
 */
private fun ignoreItemClick() {}

/**
 * Default switch handler; the new state is ignored.
 */
private fun ignoreSwitchChange(on: Boolean) {}
