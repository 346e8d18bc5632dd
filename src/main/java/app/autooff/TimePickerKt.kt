/*
 * Shows a full-screen dialog with a bottom panel where the user scrolls an hour wheel (0 to 23)
 * and a minute wheel (1 to 59), then confirms to get the choice as a millisecond duration.
 * TimePicker owns the hour and minute state and passes their values to SystemWheelTimePicker,
 * which lays out two WheelColumn lists. Each wheel writes back through onHourChanged or
 * onMinuteChanged whenever its middle row changes. Cancel, confirm and a dismiss request all set
 * dialogState to false, and only confirm calls onSelectMs.
 */
package app.autooff

import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import app.res.Color2

/**
 * The dialog fills the screen, and its content is a rounded panel at the bottom with a title, the
 * wheels and two buttons. When light is true, the panel uses a dark resource color with white text
 * and the window dims by 0.5. Otherwise the panel is white with black text and the dim is 0.3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimePicker(
    dialogState: MutableState<Boolean>,
    light: Boolean = false,
    onSelectMs: (Long) -> Unit,
) {
    // Used with dp.toSp() so that text sizes are given in dp. Dividing by the font scale keeps the
    // text from growing with the system font setting.
    val density = LocalDensity.current
    // The state is remembered here, so it survives recomposition but resets to 0 hours and 1
    // minute each time TimePicker enters composition. The 1 matches the lowest minute the wheel
    // can show.
    val hourState = remember { mutableStateOf(0) }
    val minuteState = remember { mutableStateOf(1) }
    // usePlatformDefaultWidth = false, together with fillMaxSize, lets the dialog cover the whole
    // screen width.
    BasicAlertDialog(
        onDismissRequest = { onDialogDismiss(dialogState) },
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // If this cast fails, the dim settings are skipped and the dialog still shows.
        val dialogWindowProvider: DialogWindowProvider? = LocalView.current.parent as? DialogWindowProvider
        dialogWindowProvider?.window?.run {
            // setDimAmount only takes effect while FLAG_DIM_BEHIND is set.
            setFlags(FLAG_DIM_BEHIND, FLAG_DIM_BEHIND)
            setDimAmount(if (light) 0.5f else 0.3f)
        }
        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .padding(bottom = 10.dp)
                    .fillMaxWidth()
                    .background(
                        if (light) colorResource(Color2.color_0xFF1A1A1A) else Color.White,
                        RoundedCornerShape(24.dp)
                    )
                    .align(Alignment.BottomCenter)
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 36.dp),
                    text = "设置关闭时间",
                    color = if (light) Color.White else Color.Black,
                    fontSize = with(density) { 18.dp.toSp() },
                    textAlign = TextAlign.Center,
                )
                // Each wheel uses its value only for its first scroll position, so later writes to
                // the states never move the wheels.
                SystemWheelTimePicker(
                    hour = getHour(hourState),
                    minute = getMinute(minuteState),
                    onHourChanged = { onHourChanged(hourState, it) },
                    onMinuteChanged = { onMinuteChanged(minuteState, it) },
                    light = light,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .padding(top = 8.dp, bottom = 24.dp)
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(50.dp)
                            .background(
                                colorResource(if (light) Color2.color_0x0DFFFFFF else Color2.color_0x0F000000),
                                RoundedCornerShape(100.dp)
                            )
                            .clickable { onCancelClick(dialogState) }
                    ) {
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center),
                            text = "取消",
                            color = colorResource(if (light) Color2.color_0xCCFFFFFF else Color2.color_0xCC000000),
                            fontSize = with(density) { 16.dp.toSp() },
                            textAlign = TextAlign.Center,
                        )
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(50.dp)
                            .background(colorResource(Color2.color_0xFFFF002B), RoundedCornerShape(100.dp))
                            .clickable { onConfirmClick(dialogState, onSelectMs, hourState, minuteState) }
                    ) {
                        Text(
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center),
                            text = "确定",
                            color = Color.White,
                            fontSize = with(density) { 16.dp.toSp() },
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one endless-looking wheel by repeating range 1000 times in a LazyColumn. The selected
 * value is the middle of three visible 48 dp rows. After the first scroll position, the scroll
 * position is the source of truth, and each change of the top row calls onValueChanged.
 */
@Composable
private fun WheelColumn(
    range: IntRange, value: Int, onValueChanged: (Int) -> Unit, modifier: Modifier = Modifier, light: Boolean = false
) {
    // A range ending at 23 gives true and one ending at 58 gives false. The minute wheel shows and
    // reports each entry plus one, so it covers 1 to 59.
    val isHour = range.last <= 24
    val density = LocalDensity.current
    val dataList = range.toList()
    // This gives 24 000 rows for hours and 59 000 for minutes, about 500 cycles of scrolling
    // either way from the start.
    val count = dataList.size * 1000
    // Start near the middle of the repeated list, aligned to a full cycle
    val half = count / 2
    // The index is the top row, one above the selected row, hence the minus one. Minutes subtract
    // one more to undo the plus-one shift. For example, half for minutes is 29 500, a multiple of
    // 59, so value 1 gives top row 29 499 and selected row 29 500, which is entry 0, shown as 01.
    val lazyListState = rememberLazyListState(half - half % dataList.size + value - (if (isHour) 1 else 2))
    // Snaps each fling to a row boundary so that a whole row rests in the middle.
    val flingBehavior = rememberSnapFlingBehavior(lazyListState)
    val view = LocalHapticFeedback.current
    // Runs once on first composition and again on every top-row change. So the initial value is
    // reported too, and a haptic tick plays for each row crossed.
    LaunchedEffect(lazyListState.firstVisibleItemIndex) {
        // Picks the row below the top row, and the modulo maps the repeated index back into
        // dataList.
        val newIndex = (lazyListState.firstVisibleItemIndex + 1) % dataList.size
        onValueChanged(if (isHour) dataList[newIndex] else dataList[newIndex] + 1)
        view.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
    Box(modifier = modifier.fillMaxHeight()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            flingBehavior = flingBehavior,
        ) {
            items(count) {
                // Highlights the same row the effect reports. This relies on the 144 dp wheel
                // height showing exactly three 48 dp rows.
                val isSelected = it == lazyListState.firstVisibleItemIndex + 1
                // Minutes are padded to two digits, so 5 becomes 05. Hours are not padded.
                val time = if (isHour) {
                    "${dataList[it % dataList.size]}"
                } else {
                    "${dataList[it % dataList.size] + 1}".padStart(2, '0')
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = time,
                        color = colorResource(
                            id = if (isSelected) {
                                Color2.color_0xFFFF002B
                            } else {
                                if (light) Color2.color_0x99FFFFFF else Color2.color_0x99000000
                            }
                        ),
                        fontSize = with(density) { if (isSelected) 24.dp.toSp() else 20.dp.toSp() },
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = with(density) { if (isSelected) 32.dp.toSp() else 27.dp.toSp() },
                    )
                }
            }
        }
    }
}

/**
 * The 244 dp height minus 30 dp of padding at top and bottom leaves 184 dp. That is 40 dp for the
 * labels and 144 dp for the two equal-width wheels.
 */
@Composable
private fun SystemWheelTimePicker(
    hour: Int, minute: Int, onHourChanged: (Int) -> Unit, onMinuteChanged: (Int) -> Unit, light: Boolean = false
) {
    val density = LocalDensity.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(244.dp)
            .padding(horizontal = 84.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = "时",
                color = colorResource(if (light) Color2.color_0x66FFFFFF else Color2.color_0x66000000),
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 24.dp.toSp() },
            )
            Text(
                modifier = Modifier.weight(1f),
                text = "分",
                color = colorResource(if (light) Color2.color_0x66FFFFFF else Color2.color_0x66000000),
                fontSize = with(density) { 18.dp.toSp() },
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 24.dp.toSp() },
            )
        }
        Row(modifier = Modifier.fillMaxWidth().height(144.dp)) {
            WheelColumn(IntRange(0, 23), hour, onHourChanged, modifier = Modifier.weight(1f), light = light)
            // The range is 0..58 because WheelColumn adds one to every minute entry.
            WheelColumn(IntRange(0, 58), minute, onMinuteChanged, modifier = Modifier.weight(1f), light = light)
        }
    }
}


// 获取当前小时
fun getHour(state: MutableState<Int>): Int = state.value

// 设置当前小时
fun setHour(state: MutableState<Int>, hour: Int) {
    state.value = hour
}

// 获取当前分钟
fun getMinute(state: MutableState<Int>): Int = state.value

// 设置当前分钟
fun setMinute(state: MutableState<Int>, minute: Int) {
    state.value = minute
}

// 关闭对话框
fun onDialogDismiss(dialogState: MutableState<Boolean>) {
    // Like cancel, this closes the dialog without calling onSelectMs.
    dialogState.value = false
}

// 更新小时
fun onHourChanged(state: MutableState<Int>, hour: Int) {setHour(state, hour)}

// 更新分钟
fun onMinuteChanged(state: MutableState<Int>, minute: Int) {setMinute(state, minute)}

// 取消按钮点击处理
fun onCancelClick(dialogState: MutableState<Boolean>) {
    dialogState.value = false
}

// 确定按钮点击处理
fun onConfirmClick(
    dialogState: MutableState<Boolean>,
    onSelectMs: (Long) -> Unit,
    hourState: MutableState<Int>,
    minuteState: MutableState<Int>,
) {
    dialogState.value = false
    val hour = getHour(hourState)
    val minute = getMinute(minuteState)
    // For example, 1 hour 30 minutes gives 3 600 000 + 1 800 000 = 5 400 000. The largest choice,
    // 23 h 59 min, gives 86 340 000. Since minutes start at 1, the result is never zero.
    val ms = hour * 60 * 60 * 1_000L + minute * 60 * 1_000L
    onSelectMs(ms)
}
