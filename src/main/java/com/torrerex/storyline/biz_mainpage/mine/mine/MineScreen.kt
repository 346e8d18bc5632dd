/*
 * Builds the personal page: a full-screen horizontal pager of two grid pages, with a translucent
 * glass header laid over it and login-loading, new-user and photo dialogs. On first composition it
 * loads the account user, subscribes to login changes and asks both view models for their lists.
 * Both pages scroll through one shared LazyGridState. The first visible item's offset is turned
 * into a dp value in stateHeightDp, which the header bars read. The pager content is the glass
 * source, so the header blurs whatever the pages draw beneath it.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.blankj.utilcode.util.BarUtils
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.presentation.screen.TakePhotoAlertDialog
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.CollectViewModel
import com.torrerex.storyline.biz_mainpage.mine.mine.viewmodel.HistoryViewModel
import com.kyant.liquidglass.GlassStyle
import com.kyant.liquidglass.liquidGlass
import com.kyant.liquidglass.liquidGlassProvider
import com.kyant.liquidglass.material.GlassMaterial
import com.kyant.liquidglass.refraction.InnerRefraction
import com.kyant.liquidglass.refraction.RefractionAmount
import com.kyant.liquidglass.refraction.RefractionHeight
import com.kyant.liquidglass.shadow.GlassShadow
import com.kyant.liquidglass.rememberLiquidGlassProviderState
import kotlinx.coroutines.launch

private const val Text_Edit_Personal_Info = "\u7f16\u8f91\u4e2a\u4eba\u4fe1\u606f"
private const val Text_LoadData_Done = "\u5185\u5bb9\u5230\u5e95\u4e86\uff5e"
private const val Text_Not_Login = "\u672a\u767b\u5f55"
private const val Text_To_Login = "\u7acb\u5373\u767b\u5f55"
private const val Text_UnLock_More_Info = "\u89e3\u9501\u5b8c\u6574\u4e2a\u4eba\u4fe1\u606f"
private val tabs = listOf("\u8ffd\u5267", "\u5386\u53f2")
private val Color_0x66000000 = Color(0x66000000)
private val Color_0xCC000000 = Color(0xCC000000)
private val Color_0xFFFF002B = Color(0xFFFF002B)
private val Color_0xFFF3F3F3 = Color(0xFFF3F3F3)
private val Color_0x1AFF002D = Color(0x1AFF002D)
private val Color_0x0A000000 = Color(0x0A000000)
private val Color_0xFFFF002D = Color(0xFFFF002D)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineScreen(collectViewModel: CollectViewModel, historyViewModel: HistoryViewModel) {
    val density = LocalDensity.current
    // BarUtils gives the status bar height in pixels; converting through the current density
    // yields the dp padding used by the header and handed to both pages.
    val statusBarHeight = with(density) { BarUtils.getStatusBarHeight().toDp() }
    val scope = rememberCoroutineScope()
    val userInfo = remember { mutableStateOf<UserInfo?>(null) }
    val dialogNewUser = remember { mutableStateOf(false) }
    val dialogTakePhoto = remember { mutableStateOf(false) }
    val userName = remember { mutableStateOf("") }
    val userAvatar = remember { mutableStateOf("") }
    // Keyed on Unit, this runs once per entry into composition, so the initial load, the listener
    // registration and the list requests are not repeated on recomposition.
    LaunchedEffect(Unit) {
        userInfo.value = AccountManager.getUserInfo()
        // Reload the shown user whenever the login state changes
        AccountManager.registerLoginStateChanged {
            // The reload is launched on the screen's own coroutine scope, so it is tied to
            // MineScreen's lifetime rather than to the listener.
            scope.launch {
                userInfo.value = AccountManager.getUserInfo()
            }
        }
        // Both lists are requested up front, although only one page is visible at a time.
        collectViewModel.requestList()
        historyViewModel.requestList()
    }
    val loginLoading = remember { mutableStateOf(false) }
    // 收藏 or 历史记录, 0:收藏Page, 1:历史记录Page
    val selectPagerState = rememberPagerState { 2 }
    // LazyGrid状态
    val lazyGridState = rememberLazyGridState()
    // UserActionBar高度动态偏移
    val stateHeightDp = remember {
        mutableStateOf(0.dp)
    }
    // 状态逻辑
    val v = lazyGridState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
    if (v == 0) {
        val offsetY = lazyGridState.layoutInfo.visibleItemsInfo.firstOrNull()?.offset?.y ?: 0
        // The offset is in pixels; dividing by density gives dp. For example, -150 px at density
        // 2.0 becomes -75.dp.
        val offsetYDp = (offsetY / density.density).dp
        // Only values between 0 and -94 dp are written. With -300 px at density 2.0 (-150.dp), the
        // state keeps its previous value.
        if (offsetYDp <= 0.dp && offsetYDp >= (-94).dp) {
            stateHeightDp.value = offsetYDp
        }
    } else {// 没够滚动到顶部, 直接隐藏
        // The inequality check avoids writing the same value on every recomposition while the
        // first item is scrolled away.
        if (stateHeightDp.value != (-94).dp) {
            stateHeightDp.value = (-94).dp
        }
    }
    // One provider state links the pager content, which records what it draws, with the header's
    // liquidGlass, which renders that content blurred behind it.
    val controllerState = rememberLiquidGlassProviderState(Color.White)
    Box(Modifier.fillMaxSize()) {
        // `it` is the page index. Both pages receive the same lazyGridState, so the header offset
        // follows whichever page is scrolled, and the two pages share a scroll position.
        HorizontalPager(selectPagerState) {
            Column(
                Modifier
                    .fillMaxSize()
                    .liquidGlassProvider(controllerState)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    if (it == 0) {
                        CollectPage(
                            collectViewModel = collectViewModel,
                            lazyGridState = lazyGridState,
                            statusBarHeight = statusBarHeight,
                            density = density
                        )
                    } else {
                        HistoryPage(
                            historyViewModel = historyViewModel,
                            lazyGridState = lazyGridState,
                            statusBarHeight = statusBarHeight,
                            density = density
                        )
                    }
                }
            }
        }
        // It is declared after the pager inside the Box, so it draws on top of the pages at the
        // top edge. Its style uses a 24.dp blur, a white tint at 0.8 alpha, and zero shadow,
        // refraction and corner radius.
        Column(
            modifier = Modifier
                .liquidGlass(
                    controllerState,
                    GlassStyle(
                        material = GlassMaterial(
                            blurRadius = 24.dp,
                            brush = SolidColor(Color.White),
                            alpha = 0.8f
                        ),
                        shadow = GlassShadow(0.dp, offset = DpOffset(0.dp, 0.dp)),
                        innerRefraction = InnerRefraction(RefractionHeight(0.dp), RefractionAmount(0.dp)),
                        shape = RoundedCornerShape(0.dp)
                    )
                )
                .padding(top = statusBarHeight),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Both bars get the same offset state object, so they respond to the same scroll
            // value.
            TopBar(userInfo = userInfo.value, stateHeightDp = stateHeightDp)
            UserActionBar(
                userInfo = userInfo.value,
                loadingState = loginLoading,
                stateHeightDp = stateHeightDp
            )
            SelectorBar(selectPagerState)
            // The sort bar takes the history view model and is shown only while page 1 is current.
            if (selectPagerState.currentPage == 1) {
                SortInsertBar(historyViewModel)
            }
        }
        // 全屏登陆加载框
        if (loginLoading.value) {
            // The empty onDismissRequest and disabled back press keep the spinner up until
            // loginLoading becomes false; that state is also handed to UserActionBar. SecureOn
            // marks the dialog window secure.
            BasicAlertDialog(
                onDismissRequest = {},
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    securePolicy = SecureFlagPolicy.SecureOn,
                    usePlatformDefaultWidth = false
                )
            ) {
                CircularProgressIndicator()
            }
        }
    }
    // The mutable states themselves are passed, not their values, so DialogNewUser shares
    // userName, dialogTakePhoto and userAvatar with this screen. userAvatar is the same object the
    // photo dialog receives as its path.
    if (dialogNewUser.value) {
        DialogNewUser(userInfo = userInfo.value, dialogNewUser, userName, dialogTakePhoto, userAvatar)
    }
    // 相册 or 拍照弹窗
    if (dialogTakePhoto.value) {
        // Passing the state objects gives the dialog both its own visibility flag and the avatar
        // path it shares with DialogNewUser.
        TakePhotoAlertDialog(dialogState = dialogTakePhoto, path = userAvatar)
    }
}
