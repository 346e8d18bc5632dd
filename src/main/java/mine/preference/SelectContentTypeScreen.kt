/*
 * Renders a content preference screen with up to four tag sections (age, viewing, type, theme); a
 * section appears only when the view model has keys for it. Selection lives in view-model maps
 * from tag name to MutableIntState, where 1 means checked, and each grid reads these maps to color
 * its tags. The first three sections add a clear tag and route taps to onSingleSelect or
 * deselectAll. The theme section routes taps to onMultiSelect and has no clear tag. Back and save
 * in the top bar both call onBackPress, and save is enabled only while viewModel.hasChanges() is
 * true.
 */
package mine.preference

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.biz_mainpage.mine.preference.viewmodel.PreferenceViewModel

import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings

/**
 * 选择内容类型页面
 */
@Composable
fun SelectContentTypeScreen(
    viewModel: PreferenceViewModel,
    onBackPress: () -> Unit
) {
    // The dark flag is read once here and passed down, so every child uses the same value for this
    // composition.
    val dark = RemoteConfigManager.isHomeDarkMode
    val density = LocalDensity.current
    // BarUtils reports the status bar height in pixels, so it is converted to dp with the current
    // density before it is used as top padding.
    val topPadding = with(density) { BarUtils.getStatusBarHeight().toDp() }
    val pageBackgroundColor = if (dark) Color.Black else colorResource(Color2.color_0xFFF7F7F7)

    // The status bar gap comes first, then the navigation bar inset, so the top bar starts below
    // the status bar and the list ends above the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackgroundColor)
            // 留出状态栏的高度
            .padding(top = topPadding)
            .navigationBarsPadding(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // 顶部栏
        TopBar(
            onBack = onBackPress,
            onSave = onBackPress,
            canSave = viewModel.hasChanges(),
            dark = dark
        )

        // 偏好内容
        LazyColumn(modifier = Modifier.weight(1f)) {
            // 顶部分隔线
            item(content = DividerItems.spacer32ContentA)

            // 年龄偏好 Section
            if (viewModel.ageKeyState.isNotEmpty()) {
                // Each section's header, grid and trailing spacer sit inside the same isNotEmpty
                // check, so an empty key set removes all three together.
                item { SectionHeader("年龄偏好", dark) }
                item {
                    // The keys are copied into a List because the grid splits them with
                    // chunked(3).
                    val ageKeyList = viewModel.ageKeyState.toList()
                    // The lambdas are wrapped in remember(viewModel) so their identity stays
                    // stable across recompositions. They are rebuilt only when a different view
                    // model is passed.
                    PreferenceTagGrid(
                        tags = ageKeyList,
                        checkedMap = viewModel.ageState,
                        dark = dark,
                        allLabel = "保密",
                        onTagClick = remember(viewModel) { { name -> viewModel.onSingleSelect(viewModel.ageKeyState, viewModel.ageState, name) } },
                        onClearClick = remember(viewModel) { { viewModel.deselectAll(viewModel.ageKeyState, viewModel.ageState) } }
                    )
                }
                // Each section has its own trailing spacer item, so the gap after a section
                // changes when that section's spacer is changed.
                item(content = DividerItems.spacer32ContentB)
            }

            // 看剧偏好 Section
            if (viewModel.classKeyState.isNotEmpty()) {
                // This section uses the same single-select and clear wiring as the age section,
                // but with the class maps and a different clear label.
                item { SectionHeader("看剧偏好", dark) }
                item {
                    val classKeyList = viewModel.classKeyState.toList()
                    PreferenceTagGrid(
                        tags = classKeyList,
                        checkedMap = viewModel.classState,
                        dark = dark,
                        allLabel = "不限",
                        onTagClick = remember(viewModel) { { name -> viewModel.onSingleSelect(viewModel.classKeyState, viewModel.classState, name) } },
                        onClearClick = remember(viewModel) { { viewModel.deselectAll(viewModel.classKeyState, viewModel.classState) } }
                    )
                }
                // This section ends with the 55 spacer, not a 32 spacer like the others.
                item(content = DividerItems.spacer55Content)
            }

            // 类型偏好 Section
            if (viewModel.shortPlayTypeKeyState.isNotEmpty()) {
                // This section's taps and clear action operate on the shortPlayType key set and
                // state map.
                item { SectionHeader("类型偏好", dark) }
                item {
                    val shortPlayTypeKeyList = viewModel.shortPlayTypeKeyState.toList()
                    PreferenceTagGrid(
                        tags = shortPlayTypeKeyList,
                        checkedMap = viewModel.shortPlayTypeState,
                        dark = dark,
                        allLabel = "不限",
                        onTagClick = remember(viewModel) { { name -> viewModel.onSingleSelect(viewModel.shortPlayTypeKeyState, viewModel.shortPlayTypeState, name) } },
                        onClearClick = remember(viewModel) { { viewModel.deselectAll(viewModel.shortPlayTypeKeyState, viewModel.shortPlayTypeState) } }
                    )
                }
                item(content = DividerItems.spacer32ContentC)
            }

            // 主题偏好 Section
            if (viewModel.themeKeyState.isNotEmpty()) {
                item { SectionHeader("主题偏好", dark) }
                item {
                    val themeKeyList = viewModel.themeKeyState.toList()
                    // No clear label and no clear action are passed here, so the grid shows only
                    // the theme tags. onMultiSelect receives only the state map, not the key set.
                    PreferenceTagGrid(
                        tags = themeKeyList,
                        checkedMap = viewModel.themeState,
                        dark = dark,
                        allLabel = null,  // 主题多选，不显示"不限"
                        onTagClick = remember(viewModel) { { name -> viewModel.onMultiSelect(viewModel.themeState, name) } },
                        onClearClick = null
                    )
                }
            }

            // 偏好底部分隔线
            item(content = DividerItems.spacer20Content)
        }
    }
}

// ─── Section 标题 ────────────────────────────────────────────────────────────
@Composable
private fun SectionHeader(text: String, dark: Boolean) {
    // Converting dp values with toSp keeps the header at a fixed physical size, because the system
    // font scale is divided out.
    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The Text's own CenterStart alignment overrides the Box's TopStart, which centers it
        // vertically in the 42dp row.
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 24.dp),
            color = if (dark) colorResource(ColorRes.white_90_transparent) else colorResource(Color2.color_0xFF000000),
            fontSize = with(density) { 16.dp.toSp() },
            lineHeight = with(density) { 21.dp.toSp() }
        )
    }
}

// ─── 偏好标签区（多行，每行最多3列）────────────────────────────────────────
@Composable
private fun PreferenceTagGrid(
    tags: List<String>,
    checkedMap: Map<String, MutableIntState>,
    dark: Boolean = RemoteConfigManager.isHomeDarkMode,
    allLabel: String? = null,
    onTagClick: (String) -> Unit,
    onClearClick: (() -> Unit)? = null
) {
    // For example, tags [A, B, C, D] with allLabel "不限" become [A, B, C, D, 不限]. That list splits
    // into rows [A, B, C] and [D, 不限].
    val allDisplayTags = if (allLabel != null) tags + allLabel else tags

    // The clear tag shows as checked when no value in checkedMap equals 1, so it lights up when
    // nothing is chosen. This check covers every map entry, not only the displayed tags. With no
    // allLabel it is always false.
    val allChecked = allLabel != null && checkedMap.values.none { it.intValue == 1 }

    Column(
        modifier = Modifier
            .padding(top = 8.dp)
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each chunk of three becomes one Row. A short last row is padded with weighted Spacers,
        // so [D, 不限] gets one Spacer and each tag keeps a third of the width.
        allDisplayTags.chunked(3).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { tag ->
                    val isChecked = if (tag == allLabel) allChecked else (checkedMap[tag]?.intValue ?: 0) == 1
                    // Equal weights across the tags and padding Spacers give every cell the same
                    // width, whatever the label length.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The click lambda is remembered with every value it captures as a key, so
                        // a new tag or new callbacks produce a fresh lambda.
                        val onClick: () -> Unit = remember(tag, allLabel, onClearClick, onTagClick) {
                            {
                                // When onClearClick is null, tapping the clear entry does nothing.
                                if (tag == allLabel) onClearClick?.invoke()
                                else onTagClick(tag)
                            }
                        }
                        ItemTag(label = tag, selected = isChecked, isDark = dark, onClick = onClick)
                    }
                }
                // 补位（行不满3个时空白）
                repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

// ─── 单个偏好标签动作 ─────────────────────────────────────────────────────────
@Composable
private fun ItemTag(label: String, selected: Boolean, isDark: Boolean = RemoteConfigManager.isHomeDarkMode, onClick: () -> Unit) {
    val shape = RoundedCornerShape(18.dp)

    // Only the selected background passes the rounded shape. The unselected background still looks
    // rounded because of the clip applied in the Row modifier.
    val bgModifier = if (selected) {
        Modifier.background(
            color = colorResource(Color2.color_0xFFFF002B).copy(alpha = if (isDark) 0.2f else 0.05f),
            shape = shape
        )
    } else {
        Modifier.background(
            color = if (isDark) colorResource(Color2.color_0xFF1A1A1A) else colorResource(Color2.color_0x0D3D4B66)
        )
    }

    // The selected color is checked first, so a selected tag uses the same red text in both light
    // and dark mode.
    val textColor = when {
        selected -> colorResource(Color2.color_0xFFFF002B)
        isDark -> colorResource(ColorRes.white_80_transparent)
        else -> colorResource(Color2.color_0xCC000000)
    }

    // Clipping before the background and the click area keeps both inside the rounded shape.
    // Passing a null indication means taps show no ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .clip(shape)
            .then(bgModifier)
            .clickable(interactionSource = null, indication = null, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The two weighted Spacers on either side of the label center it horizontally. The Row's
        // 4dp spacing adds a small gap on each side of the text.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = label,
            color = textColor,
            fontSize = 14.sp,
            lineHeight = 19.sp,
            fontWeight = FontWeight(550)
        )
        Spacer(modifier = Modifier.weight(1f))
    }

}

// ─── 顶部动作栏 ───────────────────────────────────────────────────────────────
@Composable
private fun TopBar(onBack: () -> Unit, onSave: () -> Unit, canSave: Boolean, dark: Boolean) {
    // Density is needed so the title size can be given in dp and converted to sp, which keeps it
    // unaffected by the system font scale.
    val density = LocalDensity.current
    val textColor = if (dark) Color.White else Color.Black

    // The 10.08dp top padding is applied before height, so it adds space above the 56dp bar
    // instead of shrinking it.
    Row(
        modifier = Modifier
            // 状态栏高度已在外层留出，这里只加顶部间距
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 返回按钮 —— 跟随主题颜色切换
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .size(40.dp)
                .padding(6.dp)
        ) {
            // The back icon's tint follows the same text color as the title, so it switches with
            // the theme.
            Icon(
                painter = painterResource(id = DrawableRes2.ic_back),
                contentDescription = "back",
                modifier = Modifier.size(28.dp),
                tint = textColor
            )
        }

        // 中央标题 —— 跟随主题颜色切换
        Text(
            text = stringResource(Strings.text_new_adjust_content_preferences),
            modifier = Modifier.weight(1f),
            color = textColor,
            fontSize = with(density) { 20.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 27.dp.toSp() }
        )

        // 保存文字按钮
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickable(interactionSource = null, indication = null, enabled = canSave, onClick = onSave),
            contentAlignment = Alignment.Center
        ) {
            // When canSave is false, the click is disabled and the label is drawn at 40% alpha to
            // show it is inactive.
            Text(
                text = "保存",
                color = textColor.copy(alpha = if (canSave) 1f else 0.4f),
                fontSize = 16.sp,
                lineHeight = 22.sp
            )
        }
    }

}
