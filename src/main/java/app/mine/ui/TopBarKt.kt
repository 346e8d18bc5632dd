package app.mine.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_mainpage.main.actor.FollowActorsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.pow

// Small helpers: reading and writing the colour and Dp state, height tracking,
// the slide-and-fade layer, the audit gate in front of the account screen,
// and the openers of the follow-actors screen.

fun noOp() {}

/**
 * Returns the packed bits of the colour, not an ARGB int.
 */
fun getColorValue(state: State<Color>): Long = state.value.value.toLong()

fun getDpValue(state: MutableState<Dp>): Float = state.value.value

fun setDpValue(state: MutableState<Dp>, value: Float) {
    state.value = value.dp
}

fun onHeightChanged(
    density: Density,
    onHeightMeasured: (Dp) -> Unit,
    lastHeight: MutableState<Dp>,
    size: IntSize,
) {
    val newHeight = with(density) { size.height.toDp() }
    // Only a changed height is stored and reported, so repeated layouts of the same size do not
    // call onHeightMeasured again.
    if (newHeight.value != getDpValue(lastHeight)) {
        setDpValue(lastHeight, newHeight.value)
        onHeightMeasured(newHeight)
    }
}

fun applySlideFadeLayer(
    density: Density,
    progress: Float,
    translationDp: MutableState<Dp>,
    layerScope: GraphicsLayerScope,
) {
    // Offset is half the negated stored height scaled by what remains of progress; with 40 dp and
    // progress 0.5 the layer sits 10 dp up, and at 1 it rests at 0.
    layerScope.translationY = with(density) { ((-getDpValue(translationDp)).dp * (1 - progress)).toPx() } / 2
    // Raising progress to the 10th power keeps the layer almost invisible until the end: at 0.5
    // alpha is about 0.001, at 0.9 about 0.35.
    layerScope.alpha = progress.toDouble().pow(10).toFloat()
}

fun handleAuditGate(
    progress: Float,
    userInfo: UserInfo?,
    context: Context,
    scope: CoroutineScope,
) {
    // Taps are ignored until the bar is at least 90% revealed, so a barely visible bar never opens
    // login or the account screen.
    if (progress < 0.9) return
    when {
        // Not logged in
        userInfo == null -> scope.launch(block = AccountLoginAction(context))
        // A status of 0 means that part of the profile is still under review
        userInfo.nameAuditStatus == 0 ||
            userInfo.infoAuditStatus == 0 ||
            userInfo.avatarAuditStatus == 0 ->
            CustomToastUtil.showTop(context, "信息修改中，请稍后再试")
        else -> AccountActivity.start(context)
    }
}

fun openFollowActorsFirst(context: Context) {
    FollowActorsActivity.start(context, initialTab = 1)
}

fun openFollowActorsSecond(context: Context) {
    FollowActorsActivity.start(context, initialTab = 2)
}
