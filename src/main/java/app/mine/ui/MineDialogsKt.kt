/*
 * Builds two bottom-sheet dialogs in Compose. The first collects a nickname, gender and avatar for
 * a newly logged-in account and submits them through AccountManager. The second lets the user
 * narrow a watch history by type, played length and time. The profile dialog keeps only its
 * loading flag and its default-avatar choice as its own state; name, gender, photo path and
 * visibility are MutableState objects passed in by the caller, so the gender and photo pickers it
 * opens can write their results back into those same states. The filter dialog seeds three string
 * states from an optional FilterOptions and draws each group with FilterSection. On confirm it
 * hands a FilterOptions, or null when every group is "全部", to onConfirm. Small top-level helpers
 * wrap the state reads, state writes and callbacks, so the click lambdas delegate to them instead
 * of touching state directly.
 */
package app.mine.ui

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import app.collect.getThemeLocal
import app.common.res.R as CommonR
import app.res.R
import coil.compose.AsyncImage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 新号登录，完善个人信息
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialogNewUser(
    isShowNewUserLoginDialog: UserInfo?,
    dialogState: MutableState<Boolean>,
    bottomGenderDialog: MutableState<Boolean>,
    userNameState: MutableState<String>,
    userGenderState: MutableIntState,
    takePhotoDialogState: MutableState<Boolean>,
    takePhotoPathState: MutableState<String>
) {
    // 埋点
    LaunchedEffect(Unit) {
        // Waits before sending the exposure event. LaunchedEffect(Unit) is cancelled when the
        // dialog leaves composition, so a dialog closed within 300 ms sends no exposure event. The
        // page value is read only after the wait.
        delay(300)
        // 埋点：弹层曝光
        OneTrackAnalytics.track(
            "function_popup_expose",
            mapOf(
                "popup_type" to "personal_info",
                "page" to OneTrackAnalytics.lastPageInfo()?.get("page")
            )
        )
    }
    val density = LocalDensity.current
    val context = LocalContext.current
    // This scope is tied to the dialog's composition. It runs the name refresh and the save
    // request, so those coroutines end if the dialog leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Guards the complete button against double submission. onCompleteClicked ignores clicks while
    // this is true and sets it back to false after updateUserInfo returns.
    val isCustomDialogLoading = remember { mutableStateOf(false) }
    val isDarkTheme = getThemeLocal().current
    // Holds the URL of the chosen default avatar. It is empty while the list is loading, when the
    // list came back empty, or after a photo replaced the choice.
    val avatarName = remember { mutableStateOf("") }
    // 先提前定义好avatarName 和 avatarList
    val avatarList = remember { mutableStateListOf<String>() }
    // 加载默认头像列表
    LaunchedEffect(Unit) {
        // A null result is treated as an empty list, so the row stays empty and no default is
        // picked. The list is remembered and only appended to here, so this load runs once each
        // time the dialog enters composition.
        val list = AccountManager.refreshAvatar().orEmpty()
        avatarList.addAll(list)
        // 只有未拍照的时候才使用默认头像
        if (list.isNotEmpty() && takePhotoPathState.value.isEmpty()) {
            // Pre-selects the first default avatar. For a list [a, b] with no photo, avatarName
            // becomes a, and that alone makes isCompleted true (see below).
            avatarName.value = list[0]
        }
    }
    // 当拍照路径更新时，清空默认头像选择
    LaunchedEffect(takePhotoPathState.value) {
        // Keyed on the photo path, so this reruns each time the path changes. A non-empty path
        // clears the default choice. An empty path, which is what tapping a default avatar sets,
        // leaves the new choice in place.
        if (takePhotoPathState.value.isNotEmpty()) {
            avatarName.value = ""
        }
    }
    // 新号登录-完善个人信息
    val initialUserName = isShowNewUserLoginDialog?.userName ?: ""
    // Despite its name, this is true only when nothing differs from the incoming UserInfo: the
    // name is the same, the gender is the same (0 when the info is null), and neither a photo nor
    // a default avatar is chosen. Example: once a default avatar has loaded, avatarName is
    // non-empty, so this is false and isCompleted is true even with no edits. With an empty avatar
    // list and no edits, it stays true and the button is dimmed.
    val isUserModified =
        (userNameState.value == initialUserName) &&
                (userGenderState.value == (isShowNewUserLoginDialog?.gender ?: 0)) &&
                (takePhotoPathState.value.isEmpty() && avatarName.value.isEmpty())
    // Sets the complete button's tint (full colour or 30% alpha) and decides whether
    // onCompleteClicked saves anything.
    val isCompleted = !isUserModified
    // 头像显示优先级：拍照路径 > 默认头像选择
    val avatarModel = if (takePhotoPathState.value.isEmpty()) {
        avatarName.value
    } else {
        takePhotoPathState.value
    }
    // A dismiss request only sets dialogState to false. The name, gender and photo states are left
    // as they are, because they belong to the caller.
    BasicAlertDialog(
        onDismissRequest = { dialogState.value = false },
        modifier = Modifier.fillMaxSize().padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The sheet is pinned to the bottom of a full-screen box. usePlatformDefaultWidth = false
        // lets the dialog window span the whole screen width.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (isDarkTheme) {
                            Color(0xFF1A1A1A)
                        } else {
                            colorResource(R.color.color_0xFFF7F7F7)
                        }, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                    )
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 拖动条
                Spacer(
                    modifier = Modifier
                        .padding(top = 9.dp, bottom = 12.dp)
                        .width(60.dp)
                        .height(3.dp)
                        .background(
                            if (isDarkTheme) {
                                Color.White.copy(0.2f)
                            } else {
                                colorResource(R.color.color_0x1A000000)
                            }, RoundedCornerShape(2.dp)
                        )
                )
                // 标题行
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Every text size in these dialogs is given in dp and converted with the
                    // current density. The text therefore keeps a fixed dp size instead of
                    // following the system font scale.
                    Text(
                        text = stringResource(id = R.string.text_complete_personal_information),
                        modifier = Modifier.weight(1f),
                        color = if (isDarkTheme) {
                            colorResource(R.color.color_0x99FFFFFF)
                        } else {
                            colorResource(R.color.color_0x99000000)
                        },
                        fontSize = with(density) { 14.dp.toSp() },
                        textAlign = TextAlign.Center,
                        lineHeight = with(density) { 19.dp.toSp() },
                    )
                }
                // 头像部分
                Box(modifier = Modifier.fillMaxWidth().height(120.dp)) {
                    Box(
                        modifier = Modifier.align(Alignment.Center).size(86.dp)
                    ) {
                        Box {
                            // Shows the photo path when one is set, otherwise the default avatar
                            // URL, as avatarModel decides. ic_user_default is drawn as the
                            // placeholder while the image loads.
                            AsyncImage(
                                model = avatarModel,
                                contentDescription = "avatar",
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .clip(CircleShape)
                                    .size(80.dp)
                                    .border(
                                        0.5.dp,
                                        if (isDarkTheme) {
                                            colorResource(R.color.color_0x1AFFFFFF)
                                        } else {
                                            colorResource(R.color.color_0x1A000000)
                                        },
                                        CircleShape
                                    ),
                                placeholder = painterResource(R.drawable.ic_user_default),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().height(72.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        modifier = Modifier.width(80.dp).height(72.dp)
                    ) {
                        // Tapping the camera icon only sets takePhotoDialogState. A picked photo
                        // reaches this dialog only through takePhotoPathState, which the
                        // path-keyed effect above watches.
                        Image(
                            painter = painterResource(R.drawable.ic_avatar_takephoto),
                            contentDescription = "",
                            modifier = Modifier.align(Alignment.Center).size(48.dp).clickable {
                                // 触发拍照/选择头像
                                takePhotoDialogState.value = true
                            },
                            contentScale = ContentScale.Crop
                        )
                    }
                    // Scrolls horizontally next to the fixed 80 dp camera slot, with 4 dp of
                    // padding at each end and 16 dp between avatars.
                    LazyRow(
                        modifier = Modifier.fillMaxWidth().height(72.dp),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(
                            horizontal = 4.dp
                        ),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // Items are counted from the snapshot state list, so the row recomposes
                        // when the avatar load appends entries.
                        items(avatarList.size) { index ->
                            val path = avatarList[index]
                            // A default avatar counts as selected only while no photo is set,
                            // which matches the priority used for avatarModel.
                            val isSelected = takePhotoPathState.value.isEmpty() && avatarName.value == path
                            AsyncImage(
                                model = path,
                                contentDescription = "",
                                modifier = Modifier.clip(CircleShape).size(56.dp).border(
                                    if (isSelected) 2.dp else 0.5.dp, if (isSelected) {
                                        colorResource(R.color.white_transparent)
                                    } else {
                                        if (isDarkTheme) {
                                            colorResource(R.color.color_0x1AFFFFFF)
                                        } else {
                                            colorResource(R.color.color_0x0F000000)
                                        }
                                    }, CircleShape
                                ).clickable {
                                    // Clearing the photo path switches both the large avatar and
                                    // the selection ring to this URL. The path-keyed effect then
                                    // sees an empty path and keeps avatarName as set here.
                                    avatarName.value = path
                                    takePhotoPathState.value = ""
                                },
                                contentScale = ContentScale.Crop,
                                placeholder = painterResource(R.drawable.ic_user_default)
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // 用户名
                Row(
                    modifier = Modifier.padding(
                        horizontal = 12.dp
                    ).fillMaxWidth().height(53.dp).background(
                        if (isDarkTheme) {
                            Color.Black
                        } else {
                            Color.White
                        }, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
                    ).padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        modifier = Modifier,
                        text = stringResource(id = R.string.text_nick_name),
                        color = if (isDarkTheme) {
                            colorResource(R.color.color_0x99FFFFFF)
                        } else {
                            colorResource(R.color.color_0x99000000)
                        },
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                    )

                    // Shows the caller's name state as it is, cut to one line with an ellipsis. An
                    // empty name, for example after refreshName returns null, shows nothing.
                    Text(
                        modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                        text = userNameState.value,
                        color = if (isDarkTheme) {
                            Color.White
                        } else {
                            Color.Black
                        },
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )

                    Text(
                        modifier = Modifier.clickable {
                            // Fetches a new name from AccountManager and writes it into the
                            // caller's name state when the coroutine resumes. A name that differs
                            // from the initial one makes isCompleted true.
                            resetNameInScope(coroutineScope,userNameState)
                        },
                        text = stringResource(id = R.string.text_change),
                        color = if (isDarkTheme) {
                            colorResource(R.color.color_0x66FFFFFF)
                        } else {
                            colorResource(R.color.color_0x66000000)
                        },
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() },
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        painter = painterResource(id = R.drawable.ic_username_refresh),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp).clickable {
                            // Starts a coroutine that calls resetNameInScope, which starts a
                            // second coroutine in the same scope to do the fetch. The visible
                            // result is the same as tapping the text_change label.
                            resetDialogInScope(coroutineScope,userNameState)
                        }.padding(1.75.dp),
                        tint = if (isDarkTheme) {
                            colorResource(R.color.color_0x4DFFFFFF)
                        } else {
                            colorResource(R.color.color_0x4D000000)
                        },
                    )
                }
                // 性别
                val userGender = when (userGenderState.value) {
                    // Gender codes 1, 2 and 3 map to their own labels, and any other value shows
                    // the not-set label. The value text below is dimmed to 30% alpha only for 0,
                    // so an unknown code such as 5 shows the not-set label at full colour.
                    1 -> stringResource(id = R.string.text_male)
                    2 -> stringResource(id = R.string.text_female)
                    3 -> stringResource(id = R.string.text_unwilling_to_disclose)
                    else -> stringResource(id = R.string.text_not_set)
                }
                // Tapping anywhere on this row sets bottomGenderDialog. The dialog only reads
                // userGenderState, so a chosen gender shows up here only once the caller writes it
                // into that state.
                Row(
                    modifier = Modifier.padding(
                        horizontal = 12.dp
                    ).fillMaxWidth().height(53.dp).background(
                        if (isDarkTheme) {
                            Color.Black
                        } else {
                            Color.White
                        }, RoundedCornerShape(bottomEnd = 16.dp, bottomStart = 16.dp)
                    ).padding(horizontal = 16.dp)
                        .clickable { bottomGenderDialog.value = true },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        modifier = Modifier,
                        text = stringResource(id = R.string.text_gender),
                        color = if (isDarkTheme) {
                            colorResource(R.color.color_0x99FFFFFF)
                        } else {
                            colorResource(R.color.color_0x99000000)
                        },
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(
                        modifier = Modifier.weight(1f),
                        text = userGender,
                        color = if (userGenderState.value == 0) {
                            (if (isDarkTheme) {
                                Color.White
                            } else {
                                Color.Black
                            }).copy(0.3f)
                        } else {
                            if (isDarkTheme) {
                                Color.White
                            } else {
                                Color.Black
                            }
                        },
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                    )
                    Icon(
                        painter = painterResource(id = R.drawable.ic_next_minepage),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp),
                        tint = if (isDarkTheme) {
                            colorResource(R.color.color_0x4DFFFFFF)
                        } else {
                            colorResource(R.color.color_0x4D000000)
                        },
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
                // 完成按钮
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(
                            if (isCompleted) {
                                colorResource(R.color.color_0xFFFF002B)
                            } else {
                                colorResource(R.color.color_0xFFFF002B).copy(alpha = 0.3f)
                            },
                            RoundedCornerShape(10.dp)
                        )
                        .clickable {
                            // Clicks always reach onCompleteClicked, whatever the tint. When
                            // shouldSave is false the call does nothing, so a dimmed button is
                            // inert.
                            onCompleteClicked(
                                shouldSave = isCompleted,
                                scope = coroutineScope,
                                isLoading = isCustomDialogLoading,
                                userNameState = userNameState,
                                isShowNewUserLoginDialog = isShowNewUserLoginDialog,
                                userGenderState = userGenderState,
                                takePhotoPath = takePhotoPathState,
                                showDialog = dialogState,
                                context = context,
                                avatarName = avatarName
                            )
                        }
                ) {
                    Text(
                        text = stringResource(id = R.string.text_complete),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                        maxLines = 1
                    )
                }
                // bottom
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}


/**
 * “完成”按钮的点击处理：信息有改动且未在加载中时，上报埋点并提交用户信息。
 */
private fun onCompleteClicked(
    shouldSave: Boolean,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    userNameState: MutableState<String>,
    isShowNewUserLoginDialog: UserInfo?,
    userGenderState: MutableIntState,
    takePhotoPath: MutableState<String>,
    showDialog: MutableState<Boolean>,
    context: Context,
    avatarName: MutableState<String>,
) {
    // 只有在未处于加载状态时才执行
    if (!isLoading.value) {
        // 仅在信息有改动时才保存
        if (shouldSave) {
            // Page info is read at click time, before the coroutine starts, so the event carries
            // the page that was current when the user clicked.
            val pageLY = OneTrackAnalytics.lastPageInfo()
            // 设置加载状态为true，并启动协程
            isLoading.value = true
            // The analytics event, the update request and the state resets run in order inside one
            // coroutine. The resets and the toast therefore happen only after updateUserInfo
            // returns.
            scope.launch {
                // 埋点: 执行保存
                OneTrackAnalytics.track(
                    "function_popup_button_click",
                    mapOf(
                        "button_content" to "complete",
                        "button_number" to "1",
                        "page" to pageLY?.get("page")
                    )
                )
                // A photo goes up as a local file, a picked default avatar as its URL; the gender
                // is sent only when it changed.
                AccountManager.updateUserInfo(
                    userNameState.value,
                    null,
                    if (isShowNewUserLoginDialog?.gender != userGenderState.value) userGenderState.value else null,
                    takePhotoPath.value.ifEmpty { avatarName.value.ifEmpty { null } },
                )
                // Clears the loading flag and empties the caller's photo path, so that state
                // starts empty the next time it is read. Name and gender states are not reset.
                // Setting showDialog to false closes the dialog before the success toast is shown.
                isLoading.value = false
                takePhotoPath.value = ""
                showDialog.value = false
                CustomToastUtil.showTop(context, context.getString(R.string.update_userinfo_success))
            }
        }
    }
}


/**
 * Replaces the name state with a freshly fetched name, turning a null result into an empty string.
 * The write happens when the launched coroutine resumes, so a caller cannot read the new name
 * right after this returns.
 */
fun resetNameInScope(
    scope: CoroutineScope,
    userNameState: MutableState<String>
) {
    scope.launch {
        // 获取新用户名
        userNameState.value = AccountManager.refreshName().orEmpty()
    }
}

/**
 * 点击刷新图标时，在协程作用域内重新获取昵称
 */
fun resetDialogInScope(
    scope: CoroutineScope,
    state: MutableState<String>
){
    // The outer coroutine only starts resetNameInScope, which launches the actual fetch as a
    // separate coroutine in the same scope.
    scope.launch{
        resetNameInScope(scope, state)
    }
}

/**
 * A plain read of a filter state. The type, duration and time getters and setters below differ
 * only in name. Reading a state during composition, as FilterDialog does, makes that composable
 * recompose when the state changes.
 */
fun getTypeFilter(state: MutableState<String>) : String {
    return state.value
}

/**
 * A plain write. Any composable that read this state during composition, such as FilterSection's
 * selection highlight, recomposes.
 */
fun setTypeFilter(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Runs the callback at once on the calling thread. The full-screen backdrop uses it to dismiss the
 * dialog.
 */
fun invokeCallback(callback: () -> Unit){
    callback()
}

/**
 * Writes the tapped type into the dialog's own state. Nothing reaches the caller until
 * confirmFilters calls onConfirm.
 */
fun onTypeSelected(typeState: MutableState<String>, type: String){
    setTypeFilter(typeState, type)  // 使用mutation方法
}

fun getDurationFilter(state: MutableState<String>) : String {
    return state.value
}

fun setDurationFilter(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Same as onTypeSelected, for the played-length group.
 */
fun onDurationSelected(durationState: MutableState<String>, duration: String){
    setDurationFilter(durationState, duration)  // 使用mutation方法
}

fun getTimeFilter(state: MutableState<String>) : String {
    return state.value
}

fun setTimeFilter(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Same as onTypeSelected, for the time group.
 */
fun onTimeSelected(timeState: MutableState<String>, time: String){
    setTimeFilter(timeState, time)  // 使用mutation方法
}

/**
 * Puts all three groups back to "全部" and only then calls onClear. Resetting the states does not
 * close the dialog, so the count drops to 0 and the confirm label loses its number on the next
 * recomposition.
 */
fun resetAllFilters(
    onClear: () -> Unit,
    typeState: MutableState<String>,
    durationState: MutableState<String>,
    timeState: MutableState<String>
){
    // 清除筛选状态
    setTypeFilter(typeState, "全部")
    setDurationFilter(durationState, "全部")
    setTimeFilter(timeState, "全部")
    onClear()
}

fun confirmFilters(
    activeFilterCount: Int,
    scope: CoroutineScope,
    showAdBlockLabMineDialog: (FilterOptions?) -> Unit,
    typeState: MutableState<String>,
    durationState: MutableState<String>,
    timeState: MutableState<String>
){
    // When nothing is selected, the result is null rather than a FilterOptions filled with "全部".
    // Example: type 真人 with the other groups at 全部 gives a count of 1 and FilterOptions(真人, 全部,
    // 全部).
    val filterOptions = if (activeFilterCount == 0) {
        null
    } else {
        FilterOptions(
            type = getTypeFilter(typeState),
            duration = getDurationFilter(durationState),
            time = getTimeFilter(timeState)
        )
    }
    // 埋点
    scope.launch{
        // 埋点：筛选确认按钮点击
        OneTrackAnalytics.track(
            "function_popup_button_click",
            mapOf("button_name" to "sure")
        )
    }
    // launch returns without waiting for the tracking coroutine, so the callback runs before or
    // alongside the analytics event, not after it.
    showAdBlockLabMineDialog(filterOptions)
}

/**
 * 筛选对话框
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilterDialog(
    filterOptions: FilterOptions? = null,
    onDismiss: () -> Unit,
    onConfirm: (FilterOptions?) -> Unit,
    onClear: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val isDarkTheme = getThemeLocal().current
    // 滤镜状态管理
    val typeFilter = remember { mutableStateOf(filterOptions?.type ?: "全部") }
    val durationFilter = remember { mutableStateOf(filterOptions?.duration ?: "全部") }
    val timeFilter = remember { mutableStateOf(filterOptions?.time ?: "全部") }
    // 筛选选项
    val typeOptions = listOf("全部", "真人", "动漫")
    val durationOptions = listOf("全部", "超 1 集", "超 3 集", "超 10 集", "超 20 集", "超 30 集")
    val timeOptions = listOf("全部", "今天", "昨天", "一个月内", "三个月内", "更早")
    // 计算已选择的条件数量（非"全部"的选择）
    val activeFilterCount = listOf(
        getTypeFilter(typeFilter),
        getDurationFilter(durationFilter),
        getTimeFilter(timeFilter)
    ).count { it != "全部" }
    // onDismissRequest goes straight to onDismiss. The local states are never handed back on
    // dismissal, so unconfirmed picks do not reach the caller.
    BasicAlertDialog(
        onDismissRequest = onDismiss, properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The full-screen backdrop dismisses on tap. The sheet's pointerInput with an empty tap
        // detector consumes taps on the sheet, so they never reach this clickable and do not close
        // the dialog.
        Box(
            modifier = Modifier.fillMaxSize().clickable { invokeCallback(onDismiss) },
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .align(Alignment.BottomCenter)
                    .pointerInput(Unit) { detectTapGestures { } }
                    .background(
                        if (isDarkTheme) {
                            colorResource(id = R.color.color_0xFF1A1A1A)
                        } else {
                            Color.White
                        }, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 头部拖拽条与标题
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 9.dp, bottom = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .width(60.dp)
                            .height(3.dp)
                            .background(
                                if (isDarkTheme) {
                                    Color.White.copy(alpha = 0.2f) // rgba(255, 255, 255, 0.2)
                                } else {
                                    Color(0xFFE0E0E0)
                                },
                                CircleShape
                            )
                    )
                }
                Text(
                    text = "筛选观看历史",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = if (isDarkTheme) {
                        Color.White
                    } else {
                        Color.Black
                    },
                    fontSize = with(density) { 18.dp.toSp() },
                    fontWeight = FontWeight.Medium
                )
                // 筛选分组：类型
                FilterSection(
                    title = "类型",
                    options = typeOptions,
                    selected = getTypeFilter(typeFilter),
                    onSelect = { onTypeSelected(typeFilter, it) })
                // 筛选分组：已播放时长
                FilterSection(
                    title = "已播放时长",
                    options = durationOptions,
                    selected = getDurationFilter(durationFilter),
                    onSelect = { onDurationSelected(durationFilter, it) })
                // 筛选分组：时间
                FilterSection(
                    title = "时间",
                    options = timeOptions,
                    selected = getTimeFilter(timeFilter),
                    onSelect = { onTimeSelected(timeFilter, it) })
                // 底部操作按钮：清空和确定（显示已选条数）
                Row(
                    modifier = Modifier.fillMaxWidth().padding(
                        start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 清空按钮
                    Box(
                        modifier = Modifier.weight(1f).height(48.dp).background(
                            if (isDarkTheme) {
                                colorResource(id = R.color.color_0x1AFFFFFF)
                            } else {
                                colorResource(id = R.color.color_0x0F000000)
                            }, RoundedCornerShape(100.dp)
                        ).clickable { resetAllFilters(onClear, typeFilter, durationFilter, timeFilter) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "清空",
                            color = if (isDarkTheme) {
                                colorResource(id = R.color.color_0xE6FFFFFF)
                            } else {
                                colorResource(id = R.color.color_0xCC000000)
                            },
                            fontSize = with(
                                density
                            ) { 16.dp.toSp() },
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    // 确定按钮（显示已选条数）
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(
                                colorResource(id = R.color.color_0xFFFF002D),
                                RoundedCornerShape(100.dp)
                            )
                            .clickable {
                                // Passes the count from the latest composition along with the
                                // states. confirmFilters reads the current state values at click
                                // time to build the FilterOptions.
                                confirmFilters(
                                    activeFilterCount, coroutineScope, onConfirm,
                                    typeFilter, durationFilter, timeFilter
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The count is recomputed on every recomposition from the three states.
                        // Example: type 真人, duration 全部 and time 今天 give 2 and the label 确定（2）.
                        // With every group at 全部, the label has no number.
                        val buttonText =
                            if (activeFilterCount > 0) "确定（${activeFilterCount}）" else "确定"
                        Text(
                            text = buttonText,
                            color = Color.White,
                            fontSize =  with(density){16.dp.toSp()},
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}

// 预览用的空回调
private fun noopClick() {}
/**
 * An empty callback, so the preview can build FilterDialog without any behaviour behind its
 * buttons.
 */
private fun noopConfirm(it: FilterOptions?) {}
private fun noopClear() {}

@Preview(showBackground = true)
@Composable
fun FilterDialogPreview() {
    // Two of the three values differ from "全部", so the preview shows 真人 and 今天 highlighted and the
    // confirm label with a count of 2.
    val sampleFilters = FilterOptions(
        type = "真人",
        duration = "全部",
        time = "今天"
    )

    FilterDialog(
        filterOptions = sampleFilters,
        onDismiss = { noopClick() },
        onConfirm = { noopConfirm(it) },
        onClear = { noopClear() }
    )
}

/**
 * 单个筛选分组的Section组件
 * @param title 分组标题
 * @param options 选项列表
 * @param selected 当前选中的项目
 * @param onSelect 选中回调
 */
@Composable
private fun FilterSection(
    title: String,
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit
) {
    val density = LocalDensity.current
    val isDarkTheme = getThemeLocal().current
    Column(
        modifier = Modifier.fillMaxWidth().padding(
            bottom = 24.dp
        ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        // 分组标题
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = if (isDarkTheme) {
                    colorResource(id = CommonR.color.white_90_transparent)
                } else {
                    Color.Black
                },
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight(450)
            )
        }
        // 筛选项网格（每行三个等宽按钮，不足三个时用占位补齐，整体居左）
        val rows = options.chunked(3)
        // options.chunked(3) splits the options into rows of three. The six duration options give
        // two full rows, and the three type options give one row.
        rows.forEach { rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 为当前行的每个选项创建固定大小的按钮
                rowOptions.forEach { option ->
                    val isSelected = option == selected
                    // Every button and every filler spacer in a row has weight(1f), so all three
                    // slots share the row width equally after the 12 dp gaps.
                    Box(
                        modifier = Modifier.weight(1f).height(36.dp).background(
                            if (isSelected) {
                                // Selection is decided by plain string equality between the option
                                // and the group's current value. The background and text colours
                                // then depend on both selection and theme.
                                if (isDarkTheme) {
                                    colorResource(id = R.color.color_0x33FF002D)
                                } else {
                                    colorResource(id = R.color.color_0x0DFF002D)
                                }
                            } else {
                                if (isDarkTheme) {
                                    colorResource(id = R.color.color_0x0DFFFFFF)
                                } else {
                                    colorResource(id = R.color.color_0x0D3D4B66)
                                }
                            }, RoundedCornerShape(20.dp)
                        ).clickable { onSectionItemClick(onSelect, option) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = option, color = if (isSelected) {
                                if (isDarkTheme) {
                                    colorResource(id = R.color.color_0xFFFF002D)
                                } else {
                                    colorResource(id = R.color.color_0xFFFF002B)
                                }
                            } else {
                                if (isDarkTheme) {
                                    colorResource(id = R.color.color_0x99FFFFFF)
                                } else {
                                    colorResource(id = R.color.color_0xCC000000)
                                }
                            }, fontSize = with(density) { 14.dp.toSp() }, fontWeight = FontWeight(450), textAlign = TextAlign.Center,
                            maxLines = 1
                        )
                    }
                }
                // 如果当前行不足3个，添加弹簧来确保左对齐
                if (rowOptions.size < 3) {
                    // Fills the empty slots with equal-weight spacers so a short row keeps the
                    // same button width and stays left-aligned. For four options, the second row
                    // holds one button plus two spacers.
                    repeat(3 - rowOptions.size) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
            // 添加行间距（除了最后一行）
            if (rowOptions != rows.last()) {
                // Each row list is compared with rows.last() by equality, and the 16 dp gap is
                // added only when they differ, which puts it between rows.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

 /**
  * Forwards the tapped option to the section's onSelect. FilterDialog passes lambdas that write
  * into its own filter states.
  */
 fun onSectionItemClick(
    onSelect: (String) -> Unit,
    option: String
) {
    onSelect(option)
}
