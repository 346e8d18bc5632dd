/*
 * Shows a full-screen content-preference editor: below a title bar, a scrolling list holds two
 * white cards, one filled from viewModel.classState and one from viewModel.themeState. Each card
 * holds one three-way selector per key. Each selector writes -1, 0 or 1 straight into the
 * MutableIntState it was given, so the change lands in the view model's map with no callback. A
 * local remembered flag opens a bottom dialog that toggles the boolean entries of
 * viewModel.themeSelectState and calls saveLocalSelect when its save button is tapped. The flag is
 * set by the "类型选择" text and cleared by dismissing, the close icon or saving.
 */
package com.torrerex.storyline.biz_mainpage.mine.preference

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel.PreferenceViewModel

/**
 * 内容偏好调节界面
 */
@Composable
fun SelectContentTypeScreen(viewModel: PreferenceViewModel, onBackPress: () -> Unit) {
    // Taken once and reused for every dp-to-sp conversion. Density.toSp divides by the font scale,
    // so these text sizes stay at their dp size whatever the user's system font scale is.
    val density = LocalDensity.current
    // Despite the name, this is the status-bar height, which BarUtils reports in pixels and which
    // is converted to dp here. It becomes the Column's top padding so the top bar starts below the
    // status bar.
    val bottomNavigationBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }
    // Remembered so the dialog flag survives recomposition. It starts false, so the dialog stays
    // hidden until the user taps "类型选择".
    val bottomDialog = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7))
            .padding(top = bottomNavigationBarHeight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        TopBar(onBackPress)

        // The weight gives the list all height left under TopBar, so only the list scrolls and the
        // top bar stays fixed.
        LazyColumn(modifier = Modifier.weight(1f)) {
            item {
                headerSpacer()
            }
            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(43.dp)) {
                    Text(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 20.dp),
                        text = "类型偏好",
                        color = Color(0x99000000),
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() })
                }
            }
            item {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxWidth()
                        .background(color = Color.White, shape = RoundedCornerShape(16.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Rows follow the iteration order of the map's keys. The !! holds because each
                    // key comes from the same map. Each row receives the state object itself, so a
                    // tap edits the view model's entry directly.
                    for (key in viewModel.classState.keys) {
                        SelectItem(key, viewModel.classState[key]!!)
                    }
                }
            }
            item {
                middleSpacer()
            }
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(43.dp)
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "主题偏好",
                        color = Color(0x99000000),
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() }
                    )
                    Spacer(Modifier.weight(1f))
                    // Only this text opens the dialog. Setting the flag recomposes the screen, and
                    // the check at the end of the function then composes SelectAlertDialog.
                    Text(
                        modifier = Modifier.clickable { bottomDialog.value = true },
                        text = "类型选择",
                        color = Color(0x99000000),
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() }
                    )
                    Icon(modifier = Modifier.size(12.dp), painter = painterResource(R.drawable.ic_next_minepage), contentDescription = "", tint = Color(0x99000000))
                }
            }
            item {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxWidth()
                        .background(color = Color.White, shape = RoundedCornerShape(16.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Same pattern as the class card, but it reads themeState. This card is a
                    // separate map from themeSelectState, which the dialog edits.
                    for (key in viewModel.themeState.keys) {
                        SelectItem(key, viewModel.themeState[key]!!)
                    }
                }
            }

            item {
                bottomSpacer()
            }
        }
    }

    // The dialog is composed outside the Column and only while the flag is true. It receives the
    // same MutableState and closes itself by writing false to it.
    if (bottomDialog.value) {
        SelectAlertDialog(bottomDialog, viewModel)
    }
}

/**
 * 头部布局
 */
@Composable
private fun TopBar(onBackClick: () -> Unit) {
    val density = LocalDensity.current
    // The order of modifiers matters: the 10.08dp top offset is applied first, then the 64dp
    // height, then the 20dp side insets, which shrink the space left for the children.
    Box(
        modifier = Modifier
            .padding(top = 10.08f.dp)
            .fillMaxWidth()
            .height(64.dp)
            .padding(horizontal = 20.dp))
    {
        // The 40dp size minus 6dp padding on each side leaves a 28dp area for the icon content.
        IconButton(
            onClick = onBackClick,
            modifier = Modifier
                .padding(top = 8.dp)
                .size(40.dp)
                .padding(6.dp),
            content = backIcon
        )
        // This Column fills the same Box as the back button and overlaps it. The titles are
        // therefore centred across the full width rather than in the space right of the button.
        Column(
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 标题
            Text(
                text = "调节内容偏好",
                color = Color.Black,
                fontSize = with(density) { 20.dp.toSp() },
                lineHeight = with(density) { 27.dp.toSp() },
            )
            Text(
                text = "为你推荐喜欢的内容",
                color = Color(0x99000000),
                fontSize = with(density) { 13.dp.toSp() },
                lineHeight = with(density) { 17.dp.toSp() },
            )
        }
    }
}

/**
 * 偏好选择项：减少(-1) / 默认(0) / 增加(1)
 */
@Composable
private fun SelectItem(type: String, source: MutableIntState) {
    val density = LocalDensity.current
    // The label sits on the left, and the weighted Spacer pushes the fixed-width segmented control
    // to the right edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(69.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = type,
            color = Color.Black,
            fontSize = with(density) { 16.dp.toSp() },
            lineHeight = with(density) { 21.dp.toSp() }
        )
        Spacer(Modifier.weight(1f))
        // The track is 220dp wide with 4dp padding, which leaves 212dp. The three equal-weight
        // segments are about 70.7dp each.
        Row(
            modifier = Modifier
                .width(220.dp)
                .height(37.dp)
                .background(color = Color(0xFFF7F7F7), shape = RoundedCornerShape(20.dp))
                .padding(4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A segment is white and its text black only when source equals its own value. A value
            // outside -1..1 highlights none of the three. Because all three segments read the same
            // state, a click on one recomposes all of them.
            Box(modifier = Modifier
                .weight(1f)
                .height(29.dp)
                .background(if (source.intValue == -1) Color.White else Color.Transparent, RoundedCornerShape(24.dp))
                .clickable { source.intValue = -1 },
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier.align(Alignment.Center),
                    text = "减少",
                    color = if (source.intValue == -1) Color.Black else Color(0x99000000),
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }
            // The middle segment stores 0, the neutral setting.
            Box(modifier = Modifier
                .weight(1f)
                .height(29.dp)
                .background(if (source.intValue == 0) Color.White else Color.Transparent, RoundedCornerShape(24.dp))
                .clickable { source.intValue = 0 },
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = "默认",
                    color = if (source.intValue == 0) Color.Black else Color(0x99000000),
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }

            // The last segment stores 1. The doubled parentheses around 1f change nothing.
            Box(modifier = Modifier
                .weight((1f))
                .height(29.dp)
                .background(if (source.intValue == 1) Color.White else Color.Transparent, RoundedCornerShape(24.dp))
                .clickable { source.intValue = 1 },
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = "增加",
                    color = if (source.intValue == 1) Color.Black else Color(0x99000000),
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) { 17.dp.toSp() }
                )
            }
        }
    }
}

/**
 * 主题类别选择弹窗
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SelectAlertDialog(dialogState: MutableState<Boolean>, viewModel: PreferenceViewModel) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // usePlatformDefaultWidth = false lets the dialog window span the whole screen width. Together
    // with fillMaxSize, this lets the inner Box pin the sheet to the bottom edge.
    BasicAlertDialog(
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),
        onDismissRequest = {
            dialogState.value = false
        }
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The order matters: the background is drawn before the horizontal padding, so the
            // white sheet is full width while its contents are inset 16dp. Its rounded top corners
            // and BottomCenter alignment make it look like a bottom sheet.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                    )
                    .padding(horizontal = 16.dp)
                    .align(Alignment.BottomCenter),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A small grey bar at the top of the sheet, drawn as a Spacer with a background.
                // No drag handling is attached to it.
                Spacer(Modifier
                    .padding(top = 8.dp, bottom = 13.dp)
                    .width(60.dp)
                    .height(3.dp)
                    .background(color = Color(0x1A000000)))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This 20dp gap mirrors the 20dp close icon on the other side, so the weighted
                    // title text stays visually centred.
                    Spacer(Modifier.width(20.dp))
                    Text(
                        modifier = Modifier.weight(1f),
                        text = "选择要调节的类别",
                        color = Color(0x99000000),
                        textAlign = TextAlign.Center,
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 14.dp.toSp() })
                    Icon(
                        modifier = Modifier
                            .size(20.dp)
                            .clickable { dialogState.value = false },
                        painter = painterResource(R.drawable.immersive_comment_close),
                        contentDescription = "",
                        tint = Color.Black
                    )
                }
                Spacer(Modifier.height(24.5f.dp))
                // The whole FlowRow is a single lazy item. All chips are composed together, and
                // the list scrolls them as one block.
                LazyColumn {
                    item {
                        FlowRow(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Each entry maps a category name to a MutableState<Boolean>. That
                            // flag drives the chip's tinted background, its text colour and the
                            // click logic below.
                            for (item in viewModel.themeSelectState.entries) {
                                Row(
                                    modifier = Modifier
                                        .height(36.dp)
                                        .background(if (item.value.value) Color(0x1AFF002B) else Color(0x0a000000), RoundedCornerShape(6.dp))
                                        .clickable {
                                            // Selecting a chip is never blocked. Deselecting is
                                            // allowed only when viewModel.checkSelect() returns
                                            // true. Otherwise the chip stays selected and a toast
                                            // says at least six categories must be chosen.
                                            if (item.value.value) {
                                                if (viewModel.checkSelect()) {
                                                    // The value is known to be true here, so the toggle
                                                    // always clears it.
                                                    item.value.value = !item.value.value
                                                } else {
                                                    Toast
                                                        .makeText(context, "至少选择6个类别", Toast.LENGTH_SHORT)
                                                        .show()
                                                }
                                            } else {
                                                // The value is false here, so the toggle always sets
                                                // it.
                                                item.value.value = !item.value.value
                                            }
                                        }
                                        .padding(start = 16.dp, end = 16.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The name is cut to one line with an ellipsis, so a long name
                                    // cannot make the chip taller than its fixed 36dp height.
                                    Text(
                                        text = item.key,
                                        color = if (item.value.value) Color(0xFFFF002B) else Color(0xCC000000),
                                        fontSize = with(density) { 14.dp.toSp() },
                                        lineHeight = with(density) { 19.dp.toSp() },
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                // The save button spans the sheet width, minus the sheet's 16dp side padding.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(color = Color(0xFFFF002B), shape = RoundedCornerShape(10.dp))
                        .clickable {
                            // The chip toggles have already been written into themeSelectState as
                            // they were tapped. This button differs from closing only in that it
                            // also calls saveLocalSelect after hiding the dialog.
                            dialogState.value = false
                            viewModel.saveLocalSelect()

                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = "保存选项",
                        color = Color.White,
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                        maxLines = 1
                    )
                }

                // Spacing below the save button, so it does not touch the bottom edge of the
                // screen.
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}
