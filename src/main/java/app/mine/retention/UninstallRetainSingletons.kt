/*
 * Supplies the composable parts of the uninstall retention screen: a drag handle, the page with
 * its reason bottom sheet, and the uninstall button label. The page keeps a remembered Boolean
 * flag. The page's callback sets it true, and every sheet callback sets it false, all through
 * setSheetVisible. The sheet is composed only while the flag is true. Because the flag is
 * remembered inside retainPageContent, the sheet starts hidden each time that content enters
 * composition.
 */
package app.mine.retention

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrerex.storyline.biz_mainpage.R

/**
 * 卸载挽留页面复用的可组合内容。
 */
@OptIn(ExperimentalMaterial3Api::class)
internal object UninstallRetainSingletons {
    /**
     * 底部弹窗拖动条。
     */
    var sheetDragHandle: @Composable () -> Unit = {
        Box(
            Modifier
                .padding(top = 8.dp, bottom = 12.dp)
                .size(60.dp, 3.dp)
                .background(colorResource(R.color.color_0x1A000000))
        )
    }

    /**
     * 页面内容。
     */
    var retainPageContent: @Composable () -> Unit = {
        val sheetVisible = remember { mutableStateOf(false) }
        UninstallRetentionPage({ showSheet(sheetVisible) })
        if (isSheetVisible(sheetVisible)) {
            // Swiping down or tapping outside calls onDismissRequest. That clears the flag, so the
            // sheet leaves composition on the next recomposition.
            ModalBottomSheet(
                onDismissRequest = { dismissSheet(sheetVisible) },
                shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
                containerColor = Color.White,
                dragHandle = sheetDragHandle
            ) {
                // Both callbacks given to ReasonSheetContent end up setting the flag to false.
                ReasonSheetContent({ hideSheet(sheetVisible) }, { closeSheet(sheetVisible) })
            }
        }
    }

    /**
     * 卸载按钮内容。
     */
    var uninstallButtonLabel: @Composable RowScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // The label is centred in a box that fills the button's content row.
            Text(
                "狠心卸载",
                Modifier.align(Alignment.Center),
                color = colorResource(R.color.color_0xFFFFFFFF),
                fontSize = 16.sp
            )
        }
    }

    /**
     * 显示底部弹窗。
     */
    private fun showSheet(state: MutableState<Boolean>) {
        // Setting the flag to true makes retainPageContent recompose and show the sheet.
        setSheetVisible(state, true)
    }

    /**
     * 隐藏底部弹窗。
     */
    private fun hideSheet(state: MutableState<Boolean>) {
        setSheetVisible(state, false)
    }

    /**
     * 关闭底部弹窗。
     */
    fun closeSheet(state: MutableState<Boolean>) {
        // This is the only public helper here. Like hideSheet and dismissSheet, it only clears the
        // flag.
        setSheetVisible(state, false)
    }

    private fun dismissSheet(state: MutableState<Boolean>) {
        setSheetVisible(state, false)
    }

    /**
     * 更新底部弹窗可见状态。
     */
    private fun setSheetVisible(state: MutableState<Boolean>, visible: Boolean) {
        // The write makes readers of this state, such as the isSheetVisible check, recompose.
        state.value = visible
    }

    /**
     * 判断底部弹窗是否可见。
     */
    private fun isSheetVisible(state: MutableState<Boolean>): Boolean = state.value
}
