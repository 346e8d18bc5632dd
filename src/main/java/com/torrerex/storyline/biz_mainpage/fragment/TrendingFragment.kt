package com.torrerex.storyline.biz_mainpage.fragment

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import widget.MiuiWidgetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import widget.dialog.WidgetDialog

class TrendingFragment {
    @Composable
    private fun WidgetDialogContent(
        showDialog: MutableState<Boolean>,
        addedWidgetsIds: List<String>,
        isOpenImportPermission: Boolean,
        activity: FragmentActivity,
    ) {
        // rememberCoroutineScope is called only while the dialog is shown, so its scope is
        // cancelled once showDialog turns false and any tracking launched after that point does
        // not run.
        if (showDialog.value) {
            val coroutineScope = rememberCoroutineScope()
            WidgetDialog(
                showDialog = showDialog,
                addedWidgetsIds = addedWidgetsIds,
                isOpenImportPermission = isOpenImportPermission,
                onConfirm = {
                    onWidgetConfirm(coroutineScope, activity, addedWidgetsIds, isOpenImportPermission)
                },
                onDismiss = {
                    onWidgetDismiss(coroutineScope)
                },
                onClose = {
                    onWidgetClose(coroutineScope)
                },
            )
        }
    }

    private fun onWidgetConfirm(
        coroutineScope: CoroutineScope,
        activity: FragmentActivity,
        addedWidgetsIds: List<String>,
        isOpenImportPermission: Boolean
    ) {
        // The click event is launched asynchronously, so the confirm call below does not wait for
        // tracking to finish.
        coroutineScope.launch { PopupClick() }
        MiuiWidgetHelper.confirm(
            activity = activity,
            addedWidgetsIds = addedWidgetsIds,
            openImportPermission = isOpenImportPermission
        )
    }

    private fun onWidgetDismiss(coroutineScope: CoroutineScope, ) {
        coroutineScope.launch { PopupExpose() }
    }

    private fun onWidgetClose(coroutineScope: CoroutineScope, ) {
        coroutineScope.launch {
            // The page value may be null when no previous page info exists; it is sent as is.
            OneTrackAnalytics.track("function_popup_click", mutableMapOf(
                "popup_type" to "recommended_desktop",
                "click_position" to "close",
                "page" to lastPageInfo(OneTrackAnalytics)?.get("page")
            ))
        }
    }

    /**
     * 小组件弹窗
     */
    suspend fun showWidgetDialogInTrending(activity: FragmentActivity) {
        // State is loaded once before composing; later changes to the added widgets or the import
        // permission are not reflected in this dialog.
        val (addedWidgetsIds, isOpenImportPermission) = MiuiWidgetHelper.loadState()

        val showDialog = mutableStateOf(true)

        // The view is attached over android.R.id.content at full size and is never removed here;
        // hiding the dialog only sets showDialog to false, so the empty ComposeView stays in the
        // hierarchy.
        ComposeView(activity).also {
            it.setContent {
                WidgetDialogContent(
                    showDialog = showDialog,
                    addedWidgetsIds = addedWidgetsIds,
                    isOpenImportPermission = isOpenImportPermission,
                    activity = activity
                )
            }

            activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
                .addView(it, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }
}
