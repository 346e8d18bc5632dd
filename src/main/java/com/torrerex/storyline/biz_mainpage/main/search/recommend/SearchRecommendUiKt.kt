/*
 * Builds the search screen in Compose: a search bar, a body that switches between history, keyword
 * suggestions and a result grid, a delete-all confirmation, and a "keep" dialog for adding names
 * to a wish list. SearchPage owns the TextFieldState and passes it to SearchBar. Text changes
 * reach the view model through snapshotFlow and text-keyed LaunchedEffects. The view model's
 * isShowingResults, torleDexVisible and searchTop values decide what is drawn, when focus is
 * cleared and when the grid scrolls. KeepDialog turns a SearchPop into toggleable rows backed by a
 * SnapshotStateList, and confirming hands that list to submitWishList, which shows a toast on
 * success or failure.
 */
package com.torrerex.storyline.biz_mainpage.main.search.recommend

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.activity.OnBackPressedDispatcher
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.torrerex.dependencies.NetworkConnectivityReceiver
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.track.suspendLastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.search.SearchPop
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import app.search.result.SearchResultList
import app.mainpage.view.CommonDialog
import app.config.RemoteConfigManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ---- Constants / State Helpers ----
private fun dismissKeepDialog(state: MutableState<Boolean>) {
    // Writes false to the dialog flag. With the view-model-backed state built in SearchPage, this
    // write goes to dismissTorleDex rather than setting a plain field. KeepDialog uses it as the
    // dialog's own dismiss request.
    state.value = false
}
/**
 * Makes the same write as dismissKeepDialog. KeepDialog uses it for the close button path, so both
 * ways of closing end in the same flag change.
 */
private fun hideKeepDialogState(state: MutableState<Boolean>) {
    state.value = false
}
/**
 * Copies the selection with toList() before calling onConfirm, so the callback gets a fixed list
 * that later toggles in the SnapshotStateList cannot change. The dialog flag is cleared only after
 * onConfirm returns. Then RetentionPopupTrack is launched as a coroutine block in the scope passed
 * in, which is the scope remembered by KeepDialog.
 */
private fun confirmKeepDialog(
    onConfirm: (List<String>, String) -> Unit,
    list: SnapshotStateList<String>,
    state: MutableState<Boolean>,
    scope: CoroutineScope,
    extraInput: String
) {
    onConfirm(list.toList(), extraInput)
    state.value = false
    scope.launch(block = RetentionPopupTrack())
}
// 右上角的半透明渐变光圈
private fun DrawScope.drawGlow() {
    val radius = 76.dp.toPx()
    val cx0 = this.size.width
    val cx = cx0 - 10.dp.toPx()
    val cy = 10.dp.toPx()
    val colors = listOf(Color.White.copy(alpha = 0.04f), Color.White.copy(alpha = 0.08f))
    // The gradient runs from the top-left to the bottom-right corner of the circle's bounding
    // square, going from 4% to 8% white across the visible arc.
    val start = Offset(cx - radius, cy - radius)
    val end = Offset(cx + radius, cy + radius)
    this.drawCircle(
        brush = Brush.linearGradient(colors, start, end),
        radius = radius,
        center = Offset(cx, cy)
    )
}

// ---- Dialogs ----
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KeepDialog(
    dialogState: MutableState<Boolean>,
    pop: SearchPop,
    onConfirm: (List<String>, String) -> Unit
) {
    // This scope belongs to the dialog's composition. It is only used to launch the tracking block
    // after a confirm.
    val coroutineScope = rememberCoroutineScope()
    // A null query becomes an empty string. That value keys the selection below and marks which
    // row gets the extra label.
    val query = pop.query ?: ""
    val popTypeNumber = pop.popupType
    // select source names based on popup type
    val dramaNames: List<String?> = when (popTypeNumber) {
        1 -> pop.dramaNames ?: emptyList()
        2 -> pop.relatedActors ?: emptyList()
        3 -> listOf(pop.query)
        else -> emptyList()
    }
    // keep track of selected names
    val selectedNames = remember(query) {
        mutableStateListOf<String>().apply {
            if (query.isNotEmpty()) add(query)
        }
    }
    // Remembered on dialogState so the same dismiss lambda instance is reused across
    // recompositions.
    val onDismiss = remember(dialogState) { { dismissKeepDialog(dialogState) } }
    // With usePlatformDefaultWidth false, the fillMaxSize modifier can fill the whole window. With
    // decorFitsSystemWindows false, content may extend under the system bars, so the dim backdrop
    // in KeepDialogContent covers the full screen.
    val dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = false
    )
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxSize(),
        properties = dialogProperties
    ) {
        // Inside the dialog content, LocalView refers to the dialog window's view. That view goes
        // to DialogWindowSetup, whose result runs once as a coroutine block with the
        // LaunchedEffect scope as receiver.
        val view = LocalView.current
        LaunchedEffect(Unit) {
            DialogWindowSetup(view).invoke(this)
        }
        val desc = pop.desc ?: ""
        val onClose = remember(dialogState) { { hideKeepDialogState(dialogState) } }
        // Rebuilt only when one of the four keys changes. The string argument is passed through as
        // extraInput, and onAddClick always supplies an empty string.
        val onAdd = remember(
            onConfirm, selectedNames, dialogState, coroutineScope
        ) { { s: String ->
            confirmKeepDialog(
                onConfirm = onConfirm,
                list = selectedNames,
                state = dialogState,
                scope = coroutineScope,
                extraInput = s
            )
        } }
        KeepDialogContent(
            popupTypeNumber = popTypeNumber,
            dramaNames = dramaNames,
            selectedNames = selectedNames,
            query = query,
            desc = desc,
            onClose = onClose,
            onAdd = onAdd
        )
    }
}
@Composable
private fun KeepDialogContent(
    popupTypeNumber: Int?,
    dramaNames: List<String?>,
    selectedNames: SnapshotStateList<String>,
    query: String,
    desc: String,
    onClose: () -> Unit,
    onAdd: (String) -> Unit
) {
    // Text sizes are given in dp and converted with toSp, which divides by fontScale. Rendered
    // text therefore keeps its dp size whatever the system font scale is.
    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .wrapContentWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 300dp stack drawn in this order: the back letter image, the gradient card, the
            // front letter image over the card's lower part, and the add button on top. Every
            // layer except the card's inner content is bottom-aligned, so they stay anchored
            // together as the card grows taller with more rows.
            Box(
                modifier = Modifier
                    .width(300.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = DrawableRes2.letter_bottom),
                    contentDescription = null,
                    modifier = Modifier
                        .width(300.dp)
                        .height(215.dp)
                        .align(Alignment.BottomCenter)
                )
                // The card is 276dp wide and raised 12dp from the bottom, so it sits inside the
                // 300dp letter images.
                Box(
                    modifier = Modifier
                        .width(276.dp)
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    val innerColors = listOf(
                        Color(0xFFF22C4D),
                        Color(0xFFFFB22E)
                    )
                    // Modifier order matters here. The clip comes first, then the gradient
                    // background, then the glow, so the glow paints over the gradient and both are
                    // cut to the 24dp rounded shape. Padding comes last, so it insets only the
                    // children and not the drawn layers.
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(24.dp))
                            .background(Brush.linearGradient(innerColors), RoundedCornerShape(24.dp))
                            .drawBehind { drawGlow() }
                            .padding(start = 20.dp, end = 20.dp, top = 0.dp, bottom = 0.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Image(
                            painter = painterResource(id = DrawableRes2.search_dialog_title),
                            contentDescription = "加入想看清单",
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(top = 26.dp)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        if (desc.isNotEmpty()) {
                            Text(
                                text = desc,
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .width(236.dp),
                                color = Color.White.copy(alpha = 0.9f),
                                fontSize = with(density) { 14.dp.toSp() },
                                textAlign = TextAlign.Center,
                                lineHeight = with(density) { 20.dp.toSp() }
                            )
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        // Each name becomes one row. isSelected reads the snapshot list, so a
                        // toggle recomposes the affected rows. Rows with equal text share one
                        // selection state, because contains matches by value.
                        dramaNames.forEach { item ->
                            val isSelected = selectedNames.contains(item)
                            // Only the row whose text equals the query gets the extra label. With
                            // popupType 3, the only row is the query itself.
                            val isQuery = item == query
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp)
                                    .height(42.dp)
                                    .background(
                                        color = Color.White.copy(if (isSelected) 0.9f else 0.20f),
                                        shape = RoundedCornerShape(25.dp)
                                    )
                                    .border(
                                        width = 0.36.dp,
                                        color = Color.White.copy(if (isSelected) 1f else 0.30f),
                                        shape = RoundedCornerShape(25.dp)
                                    )
                                    .padding(start = 14.dp, end = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // This inner Row takes the width left after the 10dp spacer and
                                // the 22dp check icon. The name Text also has weight 1, so a long
                                // name is cut with an ellipsis before the query label is squeezed
                                // out.
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = item ?: "",
                                        modifier = Modifier.weight(1f),
                                        color = if (isSelected) Color(0xFF66000B) else Color.White,
                                        fontSize = with(density) { 15.dp.toSp() },
                                        fontWeight = FontWeight.Normal,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                    if (isQuery) {
                                        Spacer(modifier = Modifier.width(6.dp))
                                        Text(
                                            text = "你的搜索",
                                            modifier = Modifier
                                                .background(
                                                    if (isSelected) Color(0xFFFF002B).copy(alpha = 0.08f)
                                                    else Color.White.copy(alpha = 0.3f),
                                                    RoundedCornerShape(6.dp)
                                                )
                                                .padding(horizontal = 6.dp, vertical = 4.dp),
                                            color = Color(0xFFA30011).copy(alpha = 0.6f),
                                            fontSize = with(density) { 12.dp.toSp() },
                                            fontWeight = FontWeight.Normal
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.width(10.dp))
                                // Only the check icon reacts to taps; the rest of the row is not
                                // clickable.
                                KeywordCheckIcon(
                                    isSelected = isSelected,
                                    onSelectedChange = { selected -> updateKeywordSelection(selectedNames, item, selected) }
                                )
                            }
                        }
                        // This 128dp gap at the bottom of the card is the area that the front
                        // letter image and the add button are laid over.
                        Spacer(modifier = Modifier.height(128.dp))
                    }
                }
                Image(
                    painter = painterResource(id = DrawableRes2.letter_front),
                    contentDescription = null,
                    modifier = Modifier
                        .width(300.dp)
                        .height(136.dp)
                        .align(Alignment.BottomCenter)
                )
                // When the selection is empty, the clickable modifier is not applied at all, so
                // taps on the button do nothing and the button and its text use their dimmed
                // colours.
                val isAddClickable = selectedNames.isNotEmpty()
                val btnBgColor = if (isAddClickable) colorResource(id = Color2.color_0xFFFF002B) else Color(0xFFFFC0C0)
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 32.dp)
                        .size(width = 162.dp, height = 41.dp)
                        .background(btnBgColor, RoundedCornerShape(70.dp))
                        .let {
                            // The clickable is added conditionally through let. onAddClick always
                            // passes an empty extra string.
                            if (isAddClickable) it.clickable { onAddClick(onAdd) } else it
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "加入清单",
                        color = if (isAddClickable) Color.White else Color.White.copy(alpha = 0.7f),
                        fontSize = with(density) { 16.dp.toSp() },
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            // The close image sits 20dp below the card stack and is the only close control inside
            // the content; it calls onClose through onCloseClick.
            Image(
                painter = painterResource(id = DrawableRes2.dialog_close_btn),
                contentDescription = "close",
                modifier = Modifier
                    .size(32.dp)
                    .clickable { onCloseClick(onClose) }
            )
        }
    }
}
// ---- Previews ----
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun KeepDialogPreview() {
    // Preview with one name that equals the query and is preselected, so it shows the selected row
    // style together with the query label. Both callbacks do nothing.
    val dramaNames = listOf("大家好短剧都来看啊很好看")
    val selectedNames = remember { mutableStateListOf("大家好短剧都来看啊很好看") }
    KeepDialogContent(
        popupTypeNumber = 1,
        dramaNames = dramaNames,
        selectedNames = selectedNames,
        query = "大家好短剧都来看啊很好看",
        desc = "我们会努力上线相关内容\n并第一时间提醒你",
        onClose = { emptyAction() },
        onAdd = { s -> ignoreInput(s) }
    )
}
// ---- KeepDialog subcomponents ----
@Composable
private fun KeywordCheckIcon(
    isSelected: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The same size-and-clickable modifier is shared by both branches, so checked and unchecked
    // states have the same 22dp tap area. toggleKeyword reports the opposite of the current
    // isSelected.
    val baseModifier = modifier.size(22.dp).clickable { toggleKeyword(onSelectedChange, isSelected) }
    if (isSelected) {
        Image(
            painter = painterResource(id = DrawableRes2.search_item_checked),
            contentDescription = "checked",
            modifier = baseModifier
        )
    } else {
        // The unchecked state is an empty Box drawn only as a 1.6dp circular outline.
        Box(
            modifier = baseModifier.border(
                width = 1.6.dp,
                color = Color.White.copy(alpha = 0.7f),
                shape = CircleShape
            )
        )
    }
}
// ---- Search page composables ----
@Composable
private fun SearchBar(
    model: SearchRecommendViewModel,
    state: TextFieldState,
    focusRequester: FocusRequester,
    bDark: Boolean,
    onBack: () -> Unit
) {
    // The controller is nullable. performSearchAction and onSearchTextClick call hide on it only
    // when it is present.
    val controller = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.size(40.dp).padding(6.dp)
        ) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_back),
                contentDescription = "back",
                modifier = Modifier.size(28.dp),
                tint = if (bDark) Color.White.copy(alpha = 0.5f) else Color.Black
            )
        }
        Spacer(modifier = Modifier.width(6.dp))
        // The bar background, icon tints, text colour and hint colour all switch on bDark. Some
        // use fixed alphas of white, others use colour resources.
        val barBackground = colorResource(id = if (bDark) Color2.color_0x26FFFFFF else Color2.color_0x0D3D4B66)
        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .background(color = barBackground, RoundedCornerShape(39.dp)),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                val iconTint = if (bDark) Color.White.copy(alpha = 0.4f) else colorResource(id = Color2.color_0x33000000)
                Icon(
                    painter = painterResource(id = DrawableRes2.ic_search_hint),
                    contentDescription = "search",
                    modifier = Modifier.padding(start = 10.dp).size(30.dp).padding(3.dp),
                    tint = iconTint
                )
                Box(
                    modifier = Modifier
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    val textStyle = TextStyle.Default.copy(
                        color = if (bDark) Color.White.copy(alpha = 0.9f) else Color.Black,
                        fontSize = with(density) { 15.dp.toSp() },
                        lineHeight = with(density) { 20.dp.toSp() }
                    )
                    // ImeAction.Search shows a search key on the keyboard. Pressing it runs
                    // performSearchAction through the KeyboardActionHandler instead of the default
                    // action. focusRequester is attached here so the entry effect below can focus
                    // this field.
                    BasicTextField(
                        state = state,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(horizontal = 4.dp)
                            .fillMaxWidth()
                            .background(Color.Transparent)
                            .focusRequester(focusRequester),
                        textStyle = textStyle,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        onKeyboardAction = KeyboardActionHandler {
                            performSearchAction(state, model, controller, focusManager, it)
                        },
                        lineLimits = TextFieldLineLimits.SingleLine,
                        cursorBrush = SolidColor(colorResource(id = Color2.color_0xFFFF002B))
                    )
                    // The hint is drawn over the field only while the text is empty. It shows
                    // defaultHint when that is non-empty, otherwise the text_search string
                    // resource.
                    if (state.text.isEmpty()) {
                        val hint = model.defaultHint.takeIf { it.isNotEmpty() } ?: stringResource(id = Strings.text_search)
                        val hintColor = if (bDark) Color.White.copy(alpha = 0.3f) else colorResource(id = Color2.color_0x4D000000)
                        Text(
                            text = hint,
                            modifier = Modifier.padding(horizontal = 6.dp).align(Alignment.CenterStart),
                            color = hintColor,
                            fontSize = with(density) { 15.dp.toSp() },
                            lineHeight = with(density) { 20.dp.toSp() },
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                // The clear icon appears only when there is text. Clearing it changes
                // textState.text, which re-runs SearchPage's text-keyed effects and switches the
                // body back to history.
                if (state.text.isNotEmpty()) {
                    // clear icon
                    val clearIcon = Icons.Default.Clear
                    val clearTint = if (bDark) Color.White.copy(alpha = 0.6f) else Color.White
                    val clearBg = if (bDark) Color.White.copy(alpha = 0.1f) else colorResource(id = Color2.color_0x33000000)
                    Icon(
                        imageVector = clearIcon,
                        contentDescription = "clear",
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .size(18.dp)
                            .background(clearBg, CircleShape)
                            .padding(3.dp)
                            .clickable { clearInputText(state) },
                        tint = clearTint
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // The search label is dimmed only when both the field and defaultHint are empty. In that
        // case a tap finds blank text, so onSearchTextClick just clears the field and returns.
        val searchTextColor = when {
            state.text.isEmpty() && model.defaultHint.isEmpty() -> if (bDark) Color.White.copy(alpha = 0.3f) else colorResource(id = Color2.color_0xFFFF002B).copy(alpha = 0.3f)
            else -> if (bDark) Color.White else colorResource(id = Color2.color_0xFFFF002B)
        }
        Text(
            text = stringResource(id = Strings.text_search),
            modifier = Modifier.clickable {
                onSearchTextClick(state, model, coroutineScope, controller, focusManager)
            },
            color = searchTextColor,
            fontSize = with(density) { 17.dp.toSp() },
            fontWeight = FontWeight.Medium,
            lineHeight = with(density) { 23.dp.toSp() }
        )
    }
    // 进入页面时：需要时自动搜索预设词，否则在未显示结果时请求焦点
    LaunchedEffect(Unit) {
        // This runs once when the bar enters composition. If
        // SearchRecommendActivity.isSearchVisible() is true, the field is empty and a preset
        // exists, it searches the preset and writes it into the field, with the search started
        // before the text is written. Otherwise, if results are not showing, it waits 100ms and
        // then requests focus on the field.
        if (SearchRecommendActivity.isSearchVisible()) {
            if (state.text.isEmpty() && model.defaultHint.isNotEmpty()) {
                val presetHint = model.defaultHint
                model.search(presetHint)
                state.edit { replace(0, length, presetHint) }
            }
        } else if (!model.isShowingResults) {
            delay(100)
            focusRequester.requestFocus()
        }
    }
}
/**
 * Root composable of the search screen. It owns the text state, the delete-dialog flag and the
 * network flag, and it switches the body on viewModel.isShowingResults and the current text. It
 * also registers the network observer and back callback, reports page and preset exposure to
 * OneTrackAnalytics, and shows CommonDialog and KeepDialog over the content when their flags are
 * set.
 */
@Composable
fun SearchPage(
    viewModel: SearchRecommendViewModel,
    onBackPressedDispatcher: OnBackPressedDispatcher,
    onBackClick: () -> Unit
) {
    @Suppress("UNUSED_VARIABLE")
    val resources = LocalResources.current
    // BarUtils returns the status bar height in pixels. It is converted to dp here and used as the
    // column's top padding.
    val statusBarHeight = with(LocalDensity.current) {
        BarUtils.getStatusBarHeight().toDp()
    }
    // 添加状态控制对话框显示
    val showDeleteDialog = remember { mutableStateOf(false) }
    // 添加文本状态
    val textState = rememberTextFieldState()
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // isDarkMode is read from RemoteConfigManager each time SearchPage composes and then passed
    // down to every child that changes colour.
    val isDarkMode = RemoteConfigManager.instance.isHomeDarkMode
    // 添加网络状态监听
    val isNetworkAvailable = remember { mutableStateOf(NetworkUtils.isConnected()) }
    // Runs once per entry into composition. It registers a NetworkChangeObserver under the key
    // "SearchPage" and adds a BackPressHandler to the dispatcher, which receives the same view
    // model, text state and back action as the on-screen back button.
    LaunchedEffect(Unit) {
        // 监听网络变化
        NetworkConnectivityReceiver.observer(
            "SearchPage",
            NetworkChangeObserver(model = viewModel, state = isNetworkAvailable)
        )
        // 处理物理返回键
        onBackPressedDispatcher.addCallback(
            BackPressHandler(viewModel, textState, onBackClick)
        )
    }
    // 监听搜索文本变化
    LaunchedEffect(Unit) {
        // snapshotFlow re-reads textState.text and emits only when the value differs from the
        // previous one, so SearchTextCollector sees each distinct text once.
        snapshotFlow { textState.text }.collect(SearchTextCollector(viewModel))
    }
    // 监听 isShowingResults 变化，移除焦点
    LaunchedEffect(viewModel.isShowingResults) {
        if (viewModel.isShowingResults) {
            delay(50)
            focusManager.clearFocus()
        }
    }
    Column(
        modifier = Modifier
            .padding(top = statusBarHeight)
            .fillMaxSize()
            .background(color = if (isDarkMode) Color.Black else Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SearchBar(
            model = viewModel,
            state = textState,
            focusRequester = focusRequester,
            bDark = isDarkMode,
            onBack = { handleBackPress(viewModel, textState, onBackClick) }
        )
        // Remembered at this level rather than inside SearchByKey, so its contents persist while
        // the body switches to results or history and back.
        val searchList = remember { mutableStateListOf<String>() }
        // Results take precedence over text. For example, with results showing the name is
        // "search_result" even when the field holds text; text "abc" with results hidden gives
        // "search_process"; an empty field with results hidden gives "search_find".
        val trackPageName = when {
            viewModel.isShowingResults -> "search_result"
            textState.text.isEmpty() -> "search_find"
            else -> "search_process"
        }
        // Re-runs when the page name or stateRestart changes. Preset exposure is tracked only
        // while the field is empty and defaultHint is non-empty and differs from the fixed literal
        // compared here. from_page comes from the last page info and may be null.
        LaunchedEffect(trackPageName, viewModel.stateRestart) {
            OneTrackAnalytics.trackPage(trackPageName)
            if (textState.text.isEmpty()) {
                val mapLast = OneTrackAnalytics.suspendLastPageInfo()
                if (viewModel.defaultHint.isNotEmpty() && viewModel.defaultHint != "搜索") {
                    OneTrackAnalytics.track(
                        "search_preset_expose",
                        mapOf(
                            "page" to "search_find",
                            "from_page" to mapLast?.get("from_page"),
                            "content" to viewModel.defaultHint,
                            "search_session" to SearchRecommendActivity.searchSession()
                        )
                    )
                }
            }
        }
        // This is a grid state despite its name. It is remembered outside the branch, so the
        // grid's scroll position persists while history or suggestions are shown, and the
        // searchTop effect below can scroll it.
        val lazyListState = rememberLazyGridState()
        // 根据 model.isShowingResults 切换内容区域
        if (viewModel.isShowingResults) {
            val results = viewModel.stateList
            val isLoading = viewModel.stateRequestLoading
            val isLoadDone = viewModel.stateLoadDone
            val networkAvailable = readFlag(isNetworkAvailable)
            // On refresh, connectivity is checked again first, and the keyword is searched again
            // only when the device is connected. The isLoadMore parameter receives stateLoadDone.
            // The row title is recorded on result click, and scroll-idle and resume events go
            // straight to the view model.
            SearchResultList(
                lazyGridState = lazyListState,
                stateList = results,
                isLoading = isLoading,
                isLoadMore = isLoadDone,
                isNetworkActive = networkAvailable,
                { refreshSearchResults(viewModel, isNetworkAvailable) },
                { loadSearchList(viewModel) },
                viewModel.searchKeyword,
                { title -> onResultClick(viewModel, title) },
                { handleScrollIdle(viewModel) },
                { checkTorleDexOnResume(viewModel) },
                isDarkMode
            )
        } else {
            // Because the text is trimmed here, whitespace-only input shows history, while
            // requestSearch below still receives the untrimmed text.
            if (textState.text.trim().isEmpty()) {
                // 显示历史记录
                SearchHistory(
                    viewModel = viewModel,
                    searchTextState = textState,
                    deleteAllDialogState = showDeleteDialog
                )
            } else {
                // 显示按关键字搜索
                SearchByKey(
                    viewModel = viewModel,
                    searchTextState = textState,
                    exposeList = searchList,
                    isDark = isDarkMode
                )
            }
            // 每次输入文本变化时请求搜索结果
            LaunchedEffect(textState.text) {
                viewModel.requestSearch(textState.text.toString())
            }
        }
        // This effect is outside the branch, so it watches every text change. It empties stateList
        // whenever the text becomes blank while results are hidden.
        LaunchedEffect(textState.text) {
            if (textState.text.trim().isEmpty() && !viewModel.isShowingResults) {
                viewModel.stateList.clear()
            }
        }
        // 监听 searchTop 的变化并滚动到顶部
        LaunchedEffect(viewModel.searchTop) {
            if (viewModel.searchTop > 0) {
                // 滚动到列表顶部
                lazyListState.scrollToItem(0, 0)
            }
        }
    }
    // Deleting through the view model happens only on OK. Cancel runs noOp, and closing is left to
    // CommonDialog through the shared flag.
    if (showDeleteDialog.value) {
        // 显示删除确认对话框
        CommonDialog(
            dialogState = showDeleteDialog,
            title = stringResource(id = Strings.text_dialog_delete_title),
            description = stringResource(id = Strings.text_dialog_delete_content),
            cancel = stringResource(id = Strings.text_cancel),
            ok = "删除",
            onCancel = { noOp() },
            onOk = { confirmDeleteAll(model = viewModel) },
            isDark = isDarkMode
        )
    }
    // Keep弹窗 - 仅观察 torleDexVisible
    if (viewModel.torleDexVisible) {
        val context = LocalContext.current
        val keepData = viewModel.torleDexData
        if (keepData != null) {
            // This state is a view onto the view model's torleDexVisible flag. Writing false goes
            // through dismissTorleDex rather than a plain assignment, so the dialog's own close
            // paths use the same dismissal.
            val keepDialogState = remember {
                object : MutableState<Boolean> {
                    override var value: Boolean
                        get() = viewModel.torleDexVisible
                        set(v) {
                            if (!v) viewModel.dismissTorleDex() else viewModel.torleDexVisible = true
                        }
                    override fun component1(): Boolean = value
                    override fun component2(): (Boolean) -> Unit = { v ->
                        if (!v) viewModel.dismissTorleDex() else viewModel.torleDexVisible = true
                    }
                }
            }
            // The context is captured here so submitWishList can show its toasts after the
            // asynchronous result arrives.
            KeepDialog(
                dialogState = keepDialogState,
                pop = keepData,
                onConfirm = { names, extra ->
                    submitWishList(
                        model = viewModel,
                        context = context,
                        list = names,
                        extraInput = extra
                    )
                }
            )
            // Tracked once each time this branch enters composition. Recompositions while the
            // dialog stays visible do not track it again.
            LaunchedEffect(Unit) {
                // Track keep dialog exposure
                OneTrackAnalytics.track(
                    "function_popup_expose",
                    mutableMapOf("popup_type" to "search_retention", "page" to "search_result_page")
                )
            }
        }
    }
}
// ---- top-level helpers ----
private fun handleBackPress(model: SearchRecommendViewModel, state: TextFieldState, onBack: () -> Unit) {
    if (model.isShowingResults) {
        model.isShowingResults = false
        state.clearText()
        return
    }
    if (state.text.isEmpty()) {
        onBack()
    } else {
        state.clearText()
    }
}
/**
 * Writes the current connectivity into the network flag through the generic flag helpers, then
 * searches searchKeyword again only if that flag is now true.
 */
private fun refreshSearchResults(model: SearchRecommendViewModel, state: MutableState<Boolean>) {
    setDialogVisible(state, NetworkUtils.isConnected())
    if (isDialogVisible(state)) {
        model.search(model.searchKeyword)
    }
}
private fun loadSearchList(model: SearchRecommendViewModel) {
    model.loadList()
}
private fun onResultClick(model: SearchRecommendViewModel, title: String) {
    model.recordSearchResultClick(title)
}
private fun handleScrollIdle(model: SearchRecommendViewModel) {
    model.onSearchResultScrollIdle()
}
private fun checkTorleDexOnResume(model: SearchRecommendViewModel) {
    model.checkAndShowTorleDexOnResume()
}
private fun noOp() { /* noop */ }
private fun confirmDeleteAll(model: SearchRecommendViewModel) {
    model.deleteAll()
}
/**
 * The names list is the copy made by confirmKeepDialog. On success or error, a top toast is shown
 * with the captured context.
 */
private fun submitWishList(
    model: SearchRecommendViewModel,
    context: Context,
    list: List<String>,
    extraInput: String
) {
    model.submitWishList(
        selected = list,
        extraInput = extraInput,
        onSuccess = { showAddSuccessToast(context) },
        onError = { showAddFailureToast(context, it) }
    )
}
private fun showAddSuccessToast(context: Context) {
    CustomToastUtil.showTop(context, "已成功加入想看清单")
}
private fun showAddFailureToast(context: Context, e1: Throwable?) {
    CustomToastUtil.showTop(context, "加入想看清单失败")
}
/**
 * readFlag and writeFlag are plain wrappers for MutableState reads and writes. isDialogVisible and
 * setDialogVisible forward to them, and here they are used on the network flag.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
internal fun isDialogVisible(state: MutableState<Boolean>): Boolean {
    return readFlag(state)
}
internal fun setDialogVisible(state: MutableState<Boolean>, visible: Boolean) {
    writeFlag(state, visible)
}
/**
 * Reports the opposite of the current state. For example, an unticked icon (false) sends true,
 * which adds the item to the selection.
 */
private fun toggleKeyword(onSelectedChange: (Boolean) -> Unit, selected: Boolean) {
    val next = !selected
    onSelectedChange(next)
}
/**
 * Adding appends without checking for duplicates. The UI calls it only from an unticked row, whose
 * text is not yet in the list. A null item is stored as an empty string. Removing deletes only the
 * first matching entry.
 */
private fun updateKeywordSelection(list: SnapshotStateList<String>, item: String?, selected: Boolean) {
    if (selected) {
        list.add(item ?: "")
    } else {
        list.remove(item)
    }
}
/**
 * The add button never supplies extra text, so extraInput is always empty on this path.
 */
private fun onAddClick(onAdd: (String) -> Unit) {
    val extra = ""
    onAdd(extra)
}
private fun onCloseClick(onClose: () -> Unit) {
    onClose()
}
// 空实现
private fun emptyAction() { /* noop */ }
private fun ignoreInput(str: String) { /* noop */ }
/**
 * 处理键盘搜索动作
 */
private fun performSearchAction(
    state: TextFieldState,
    model: SearchRecommendViewModel,
    controller: SoftwareKeyboardController?,
    manager: FocusManager,
    it: () -> Unit
) {
    // If the field is empty and a preset exists, the preset is searched and written into the
    // field. If the text is blank, the field is cleared and the function returns early, leaving
    // the keyboard and focus as they were. Otherwise the raw text is searched, so " abc " is sent
    // with its spaces. Whitespace-only text such as "   " is cleared even when a preset exists,
    // because its length is not zero.
    if (state.text.length == 0 && model.defaultHint.isNotEmpty()) {
        val hint = model.defaultHint
        model.search(hint)
        state.edit { replace(0, length, hint) }
    } else {
        val txt = state.text.toString()
        if (txt.isBlank()) {
            state.clearText()
            return
        }
        model.search(txt)
    }
    // The keyboard is hidden and focus is cleared only after a search was actually started.
    controller?.hide()
    manager.clearFocus()
}
/**
 * 清空输入框文本
 */
private fun clearInputText(state: TextFieldState) {
    // Clearing the field re-runs SearchPage's text-keyed effects, which switch the body to history
    // and empty stateList.
    state.clearText()
}
/**
 * 处理“搜索”文本点击
 */
private fun onSearchTextClick(
    state: TextFieldState,
    model: SearchRecommendViewModel,
    scope: CoroutineScope,
    controller: SoftwareKeyboardController?,
    manager: FocusManager
) {
    // Follows the same rules as performSearchAction. In addition, only the preset path launches
    // SearchPresetTrack in the bar's coroutine scope, after the preset has been searched and
    // written into the field.
    if (state.text.length == 0 && model.defaultHint.isNotEmpty()) {
        // 当输入框为空且有预设搜索词时，自动填入并搜索
        val hint = model.defaultHint
        model.search(hint)
        state.edit { replace(0, length, hint) }
        scope.launch(block = SearchPresetTrack(model))
    } else {
        val txt = state.text.toString()
        if (txt.isBlank()) {
            state.clearText()
            return
        }
        model.search(txt)
    }
    controller?.hide()
    manager.clearFocus()
}
