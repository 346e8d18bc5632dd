/*
 * Renders a bottom-sheet style panel of danmaku settings with four sliders and a reset action,
 * reading and writing DanmakuPrefs directly. DanmakuSettingScreen holds two pieces of state:
 * hasCustomSettings, which enables the reset text, and settingsRefreshKey, which DanmakuSettings
 * uses to re-read all slider values after a reset. Each slider keeps a 0..1 fraction in state;
 * DanmakuSettings converts between that fraction and the stored preference range,
 * DanmakuSettingItem adds label and value text, and ProgressBar turns taps and drags into new
 * fractions. Every change is written to prefs at once, and a LaunchedEffect then reports whether
 * the settings differ from defaults.
 */
package unnamed

import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.torrerex.dependencies.utils.CustomToastUtil
import app.config.RemoteConfigManager
import app.res.Color2
import danmaku.DanmakuPrefs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun DanmakuSettingScreen(onClose: () -> Unit) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    // Seeded from prefs once; after that it is kept current by the callback from DanmakuSettings
    // and cleared by the reset click.
    var hasCustomSettings by remember { mutableStateOf(DanmakuPrefs.instance.hasCustomSettings) }
    // Only ever incremented; its value does not matter, only that it changes, which discards the
    // remember blocks in DanmakuSettings.
    var settingsRefreshKey by remember { mutableStateOf(0) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                colorResource(
                    if (isDarkMode) Color2.color_0xFF1A1A1A else Color2.color_0xFFF7F7F7
                ),
                RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 9.dp, bottom = 12.dp)
                    .size(60.dp, 3.dp)
                    .background(
                        colorResource(
                            if (isDarkMode) Color2.color_0x1AFFFFFF else Color2.color_0x1A000000
                        ),
                        RoundedCornerShape(3.dp)
                    )
                    .align(Alignment.CenterHorizontally),
                content = {}
            )
            // Sizes are given in dp and converted with toSp, which divides out the font scale, so
            // the text keeps its pixel size whatever the system font scale is.
            Text(
                text = "弹幕设置",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = colorResource(
                    if (isDarkMode) Color2.color_0xFFFFFFFF else Color2.color_0xFF000000
                ),
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight(500),
                lineHeight = with(density) { 24.dp.toSp() }
            )
            Spacer(Modifier.height(16.dp))
            // This lambda is the only path that updates hasCustomSettings after a slider change.
            DanmakuSettings(settingsRefreshKey, isDarkMode) { hasCustomSettings = it }
            Spacer(Modifier.height(23.dp))
        }
        // Placed after the Column inside the Box, so it overlays the title row at the top-end
        // corner.
        Text(
            text = "恢复默认",
            modifier = Modifier
                .padding(top = 28.dp, end = 16.dp)
                .align(Alignment.TopEnd)
                .clickable {
                    // The text is always clickable, but the click does nothing while the settings
                    // already match defaults.
                    if (hasCustomSettings) {
                        DanmakuPrefs.instance.resetToDefaults()
                        // Must follow resetToDefaults so that the re-created slider states read
                        // the default values rather than the old ones.
                        settingsRefreshKey++
                        hasCustomSettings = false
                        CustomToastUtil.showTop(context, "弹幕设置成功")
                    }
                },
            color = colorResource(
                when {
                    // Four cases: dark and light themes, each with a stronger colour when reset is
                    // available and a dimmed one when it is not.
                    isDarkMode && hasCustomSettings -> Color2.color_0xCCFFFFFF
                    isDarkMode -> Color2.color_0x66FFFFFF
                    hasCustomSettings -> Color2.color_0xFF000000
                    else -> Color2.color_0x66000000
                }
            ),
            fontSize = with(density) { 14.dp.toSp() },
            fontWeight = FontWeight(500),
            lineHeight = with(density) { 19.dp.toSp() }
        )
    }
}

@Composable
private fun DanmakuSettings(
    refreshKey: Int,
    isDarkMode: Boolean,
    onSwitchChanged: (Boolean) -> Unit
) {
    // Stored opacity spans 0.2..1.0 and maps to the fraction (x - 0.2) / 0.8, e.g. 0.6 becomes
    // 0.5; only this mapping is clamped to 0..1.
    var opacity by remember(refreshKey) { mutableFloatStateOf(((DanmakuPrefs.instance.getOpacity() - 0.2f) / 0.8f).coerceIn(0f, 1f)) }
    // Speed 1..5 maps to (x - 1) / 4, so speed 3 is fraction 0.5; keying on refreshKey makes a
    // reset re-read prefs.
    var speed by remember(refreshKey) { mutableFloatStateOf((DanmakuPrefs.instance.getSpeed() - 1) / 4f) }
    var lines by remember(refreshKey) { mutableFloatStateOf((DanmakuPrefs.instance.getLines() - 1) / 3f) }
    // Font size 1..5 uses the same (x - 1) / 4 mapping as speed.
    var fontSize by remember(refreshKey) { mutableFloatStateOf((DanmakuPrefs.instance.getFontSize() - 1) / 4f) }

    // Restarts whenever any fraction changes, including when a reset re-creates them. It asks
    // prefs whether the stored values are custom, and runs after the setter in onValueChange has
    // already written prefs.
    LaunchedEffect(opacity, speed, lines, fontSize) {
        onSwitchChanged(DanmakuPrefs.instance.hasCustomSettings)
    }

    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .background(
                colorResource(
                    if (isDarkMode) Color2.color_0x0DFFFFFF else Color2.color_0xFFFFFFFF
                ),
                RoundedCornerShape(20.dp)
            )
            .padding(horizontal = 16.dp)
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Opacity has no steps, so it moves continuously; the label converts back, e.g. fraction
        // 0.5 → 0.6 → "60%".
        DanmakuSettingItem(
            text = "不透明度",
            isDarkMode = isDarkMode,
            value = opacity,
            onValueChange = {
                opacity = it
                DanmakuPrefs.instance.setOpacity(it * 0.8f + 0.2f)
            },
            modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth(),
            valueText = { "${((it * 0.8f + 0.2f) * 100).roundToInt()}%" }
        )

        // steps = 5 gives five positions 0, 0.25, 0.5, 0.75 and 1, matching speeds 1..5. The label
        // function gets the zero-based index (it * 4).roundToInt(), one less than the stored
        // speed.
        DanmakuSettingItem(
            text = "移动速度",
            isDarkMode = isDarkMode,
            value = speed,
            onValueChange = {
                speed = it
                val sp = (it * 4).roundToInt() + 1
                DanmakuPrefs.instance.setSpeed(sp)
            },
            modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth(),
            steps = 5,
            valueText = { DanmakuPrefs.instance.speedLabel((it * 4).roundToInt()) }
        )

        // steps = 4 gives positions 0, 1/3, 2/3 and 1; fraction 2/3 rounds to 2 and is stored and
        // shown as 3 lines. During a drag, fractions between steps are rounded on every write, so
        // prefs always hold a whole count.
        DanmakuSettingItem(
            text = "展示行数",
            isDarkMode = isDarkMode,
            value = lines,
            onValueChange = {
                lines = it
                val l = (it * 3).roundToInt() + 1
                DanmakuPrefs.instance.setLines(l)
            },
            modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth(),
            steps = 4,
            valueText = { "${(it * 3).roundToInt() + 1}行" }
        )

        // Uses the same five-position layout and zero-based label index as speed.
        DanmakuSettingItem(
            text = "字体大小",
            isDarkMode = isDarkMode,
            value = fontSize,
            onValueChange = {
                fontSize = it
                val fs = (it * 4).roundToInt() + 1
                DanmakuPrefs.instance.setFontSize(fs)
            },
            modifier = Modifier.padding(bottom = 16.dp).fillMaxWidth(),
            steps = 5,
            valueText = { DanmakuPrefs.instance.fontSizeLabel((it * 4).roundToInt()) }
        )
    }
}

/**
 * Lays out one setting: its name on the left, the value text pushed to the right by a weighted
 * spacer, and the slider below.
 */
@Composable
private fun DanmakuSettingItem(
    text: String,
    isDarkMode: Boolean,
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    steps: Int = 0,
    valueText: ((Float) -> String)? = null
) {
    val density = LocalDensity.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = text,
                color = colorResource(
                    if (isDarkMode) Color2.color_0xFFFFFFFF else Color2.color_0xFF000000
                ),
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight(500)
            )
            Spacer(Modifier.weight(1f))
            // Without valueText the fraction is shown as a truncated percentage, e.g. 0.999 shows
            // "99%".
            Text(
                text = valueText?.invoke(value) ?: "${(100 * value).toInt()}%",
                color = colorResource(
                    if (isDarkMode) Color2.color_0x99FFFFFF else Color2.color_0x4D000000
                ),
                fontSize = with(density) { 14.dp.toSp() },
                fontWeight = FontWeight(500)
            )
        }
        Spacer(Modifier.height(12.dp))
        ProgressBar(
            value = value,
            onValueChange = onValueChange,
            steps = steps,
            isDark = isDarkMode
        )
    }
}

/**
 * A custom slider that measures its own width and converts pointer x into a 0..1 fraction, using
 * the same track geometry that positions the thumb. It reports the fraction through onValueChange
 * without holding the value itself. steps counts positions, not intervals, so snapping divides by
 * steps - 1; steps of 0 or 1 means no snapping and no ticks.
 */
@Composable
private fun ProgressBar(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    steps: Int = 0,
    isDark: Boolean
) {
    // Stays 0 until the first layout pass; both gesture handlers ignore input until then.
    var barWidth by remember { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    val thumbDiameter = 20.dp
    val startPadding = 4.dp
    val endPadding = 4.dp
    // pointerInput(Unit) never restarts its block, so these wrappers let the long-lived gesture
    // handlers see the latest value and callback instead of those from the first composition.
    val currentValue by rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier = modifier
            .height(28.dp)
            .fillMaxWidth()
            .onSizeChanged { barWidth = it.width.toFloat() }
            .pointerInput(Unit) {
                // A tap jumps straight to its position; when steps > 1 the result is snapped at
                // once, without animation.
                detectTapGestures { offset ->
                    if (barWidth > 0f) {
                        val thumbPx = with(density) { thumbDiameter.toPx() }
                        val startPx = with(density) { startPadding.toPx() }
                        val endPx = with(density) { endPadding.toPx() }
                        // Usable travel excludes the thumb and both paddings. Example at density 2
                        // with barWidth 300px: 300 - 40 - 8 - 8 = 244px.
                        val trackW = barWidth - thumbPx - startPx - endPx
                        if (trackW > 0f) {
                            // Subtracting half the thumb and the start padding puts the thumb's
                            // centre under the finger: a tap at x = 150 gives (150 - 20 - 8) / 244
                            // = 0.5.
                            val newValue = ((offset.x - thumbPx / 2 - startPx) / trackW).coerceIn(0f, 1f)
                            if (steps > 1) {
                                val total = steps - 1
                                // With steps = 5, total is 4, so 0.6 snaps to round(2.4) / 4 =
                                // 0.5.
                                val snap = (newValue * total).roundToInt() / total.toFloat()
                                currentOnValueChange(snap)
                            } else {
                                currentOnValueChange(newValue)
                            }
                        }
                    }
                }
            }
            .pointerInput(Unit) {
                // Dragging reports continuous values; only the release snaps.
                detectDragGestures(
                    onDragEnd = {
                        // Snap the released thumb to the nearest step
                        if (steps > 1) {
                            val total = steps - 1
                            // Reads currentValue, which is the value the parent last passed back,
                            // so snapping relies on the parent storing each reported value.
                            val snap = (currentValue * total).roundToInt() / total.toFloat()
                            coroutineScope.launch {
                                // Each animation frame calls onValueChange, so the parent's state
                                // and prefs are written for every intermediate value until the
                                // target is reached.
                                animate(initialValue = currentValue, targetValue = snap) { animatedValue, _ ->
                                    currentOnValueChange(animatedValue)
                                }
                            }
                        }
                    },
                    onDrag = { change, _ ->
                        change.consume()
                        if (barWidth > 0f) {
                            val thumbPx = with(density) { thumbDiameter.toPx() }
                            val startPx = with(density) { startPadding.toPx() }
                            val endPx = with(density) { endPadding.toPx() }
                            val trackW = barWidth - thumbPx - startPx - endPx
                            if (trackW > 0f) {
                                // Same mapping as for taps, but without snapping, so values
                                // between steps are reported while the finger moves.
                                val newValue = ((change.position.x - thumbPx / 2 - startPx) / trackW).coerceIn(0f, 1f)
                                currentOnValueChange(newValue)
                            }
                        }
                    }
                )
            },
        contentAlignment = Alignment.CenterStart
    ) {
        val thumbSizePx = with(density) { thumbDiameter.toPx() }
        val paddingStartPx = with(density) { startPadding.toPx() }
        val paddingEndPx = with(density) { endPadding.toPx() }
        // Zero before measurement, which puts the thumb at the start padding.
        val trackWidth = if (barWidth > 0f) barWidth - thumbSizePx - paddingStartPx - paddingEndPx else 0f
        val progressWidth = trackWidth * value
        // Despite its name, this is the thumb's left offset: at value 0.5 with the figures above,
        // 244 * 0.5 + 8 = 130px, so the thumb spans 130..170 and its centre is at 150.
        val thumbCenterX = progressWidth + paddingStartPx
        // The red fill runs past the thumb by the end padding: at value 0 it is 8 + 40 + 8 = 56px
        // wide, and at value 1 it reaches exactly barWidth.
        val fillEnd = thumbCenterX + thumbSizePx + paddingEndPx

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp)
                .background(
                    colorResource(
                        if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0x0F000000
                    ),
                    RoundedCornerShape(14.dp)
                ),
            content = {}
        )
        // Placed after the grey background and before the ticks and thumb, so those later siblings
        // paint over it.
        Box(
            modifier = Modifier
                .width(with(density) { fillEnd.toDp() })
                .height(28.dp)
                .background(
                    colorResource(Color2.color_0xFFFF002B),
                    RoundedCornerShape(14.dp)
                ),
            content = {}
        )
        if (steps > 1) {
            for (i in 0 until steps) {
                val stepFraction = i.toFloat() / (steps - 1)
                // This is where the thumb's centre sits at this step's fraction, so the ticks line
                // up with the snap positions; 3dp is subtracted below to centre the 6dp dot.
                val tickX = paddingStartPx + (trackWidth * stepFraction) + (thumbSizePx / 2)
                // The 0.01 tolerance lights a tick when a snapped float lands a hair below its
                // fraction, e.g. 0.3333 against 1/3.
                val dotColor = if (value >= stepFraction - 0.01f) {
                    Color.White.copy(alpha = 0.4f)
                } else {
                    if (isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.08f)
                }
                Box(
                    modifier = Modifier
                        .offset { IntOffset((tickX - with(density) { 3.dp.toPx() }).toInt(), 0) }
                        .size(6.dp)
                        .background(dotColor, CircleShape)
                        .align(Alignment.CenterStart),
                    content = {}
                )
            }
        }
        // Placed last so it sits above the fill and the ticks; its x offset is the left edge
        // computed above.
        Box(
            modifier = Modifier
                .offset { IntOffset(thumbCenterX.toInt(), 0) }
                .size(thumbDiameter)
                .background(Color.White, CircleShape)
                .border(0.5.dp, Color(436207616), CircleShape),
            content = {}
        )
    }
}
