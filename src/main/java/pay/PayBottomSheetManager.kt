/*
 * Shows two bottom-sheet dialogs with Compose content: a payment sheet and an add-to-home-screen
 * sheet. It also asks the launcher to pin a home widget and fetches ranked posters for the widget.
 * Both sheets are built by createBottomSheetDialog, which marks the app as foreground when a sheet
 * shows and as background when it is dismissed. Only one dialog reference is kept, so opening a
 * second sheet overwrites it, and dismissCurrentSheet reaches only the newest sheet. Pinning runs
 * a vendor hook first, then tries the platform pin API, then the widget picker intent, and ends
 * with a toast.
 */
package pay

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import app.foreground.AppForegroundState
import app.rank.RankApi
import app.res.Style
import com.torrerex.dependencies.net.RetrofitClient
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.DeviceVendorUtils
import com.torrerex.storyline.base_data.main.entity.HotVideoItem
import com.torrerex.storyline.base_data.main.entity.PayDetailInfo
import com.torrerex.storyline.base_data.net.ApiResponse
import com.torrerex.storyline.widget.MyWidgetProvider
import com.torrerex.storyline.widget.WidgetPinnedReceiver
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class PayBottomSheetManager {
    internal val TAG = "PayBottomSheetManager"

    /**
     * Set by each show method and set back to null by the dismiss listener, so any dismiss call
     * made after a sheet has closed does nothing.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Only the pay sheet stores its view here; the desktop sheet keeps its ComposeView in a local
     * variable.
     */
    var composeView: ComposeView? = null // 持有PayBottomSheet的ComposeView
    var payDetailInfo: PayDetailInfo? = null // 持有传入的PayDetailInfo
    var pendingCallback: ((List<WidgetPosterInfo>) -> Unit)? = null

    fun showPayBottomSheet(
        context: Context,
        payDetailInfo: PayDetailInfo,
        onDismiss: () -> Unit,
        onPayNow: (String, String, String) -> Unit
    ) {
        // 保存传入的PayDetailInfo
        this.payDetailInfo = payDetailInfo
        // Reset before the dialog is built so that state left by an earlier sheet does not carry
        // into this one.
        pendingCallback = null

        val view = ComposeView(context)
        composeView = view
        // By the time this lambda runs, createBottomSheetDialog has already nulled
        // bottomSheetDialog; the lambda then clears this sheet's view and info before it tells the
        // caller.
        bottomSheetDialog = createBottomSheetDialog(context, view) {
            composeView = null // 清空composeView
            this.payDetailInfo = null // 清空payDetailInfo
            pendingCallback = null
            onDismiss()
        }
        // 在onShowListener中设置Compose内容
        bottomSheetDialog?.setOnShowListener {
            // This listener replaces the one set in createBottomSheetDialog, so it has to repeat
            // the foreground call; the Compose content is set only once the dialog shows.
            AppForegroundState.setForeground(true)
            view.setContent {
                // 使用remember保存PayDetailInfo
                var currentPayDetailInfo by remember { mutableStateOf<PayDetailInfo?>(payDetailInfo) }

                // The second argument is true only when the info captured at show time is null.
                PayBottomSheetContent(
                    currentPayDetailInfo,
                    currentPayDetailInfo == null,
                    {
                        this@PayBottomSheetManager.bottomSheetDialog?.dismiss()
                    },
                    { selectedPackage, payMethod, discountInfo ->
                        onPayNow(selectedPackage, payMethod, discountInfo)
                        // onPayNow runs before dismiss, so the payDetailInfo field is still set
                        // while the caller handles the three strings.
                        this@PayBottomSheetManager.bottomSheetDialog?.dismiss()
                    }
                )
            }
        }
        // 配置BottomSheetBehavior
        bottomSheetDialog?.behavior?.setFitToContents(true)
        // Together with fit-to-contents, this opens the sheet at the full height of its content
        // rather than at a peek height.
        bottomSheetDialog?.behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        // 显示bottomSheetDialog
        bottomSheetDialog?.show()
    }

    fun createBottomSheetDialog(context: Context, view: View, onDismiss: (() -> Unit)?): BottomSheetDialog? {
        // The context must be an Activity; any other Context throws ClassCastException here.
        val dialog = BottomSheetDialog(context as Activity, Style.BottomSheetDialog)
        dialog.setContentView(view)
        // Steps run in a fixed order: the field is nulled, then the caller's callback runs, then
        // background state is reported. Code inside onDismiss therefore always sees
        // bottomSheetDialog as null.
        dialog.setOnDismissListener {
            bottomSheetDialog = null
            onDismiss?.invoke()
            // 通知应用已进入后台
            AppForegroundState.setForeground(false)
        }
        dialog.setOnShowListener {
            // 当 Dialog 显示时，设置应用为前台状态
            AppForegroundState.setForeground(true)
        }
        return dialog
    }

    /**
     * Reads page 1 of the rank list and returns at most two random candidates. Example: of five
     * items, one has an empty poster and one has an excluded oneId, leaving three; after
     * shuffling, two of them are returned.
     */
    internal suspend fun fetchRecommendPostersWithInfo(excludeOneIds: List<String>): List<WidgetPosterInfo> {
        try {
            val api = RetrofitClient.retrofit.create(RankApi::class.java)
            val rankResponse = api.list(1)
            // Any other response code, or null data, falls through to the empty list at the end,
            // just as an exception does.
            if (rankResponse.code == 200 && rankResponse.data != null) {
                // 过滤掉空数据、封面为空、以及当前视频，并在已筛选出的数据中随机选出两个
                val validItems = rankResponse.data!!.filter {
                    !it.vertPoster.isNullOrEmpty() && !it.oneId.isNullOrEmpty() && !excludeOneIds.contains(it.oneId)
                }
                if (validItems.isEmpty()) return listOf()

                // A null recommendEpisodeNumber becomes playOrder 1; progress always starts at 0.
                return validItems.shuffled().take(2).map {
                    WidgetPosterInfo(
                        vertPoster = it.vertPoster,
                        oneId = it.oneId,
                        playOrder = it.recommendEpisodeNumber ?: 1,
                        progress = 0,
                    )
                }
            }
        } catch (e: Exception) {
            // The exception is logged and swallowed, so callers get an empty list rather than an
            // exception.
            Log.e(TAG, "fetchNetworkRecommendPostersWithInfo failed", e)
        }
        return listOf()
    }

    private fun onWidgetAddFailed(context: Context) {
        Log.d(TAG, "Widget add failure detected (reserved for future implementation)")
    }

    fun dismissCurrentSheet(code: Int = 2) {
        // Only the most recently created dialog is dismissed; if it is already gone, the field is
        // null and nothing happens.
        bottomSheetDialog?.dismiss()
    }

    // 添加小组件入口,根据品牌调用对应的适配器逻辑
    fun requestPinHomeWidget(context: Context) {
        // 1. 品牌判断
        val vendor = DeviceVendorUtils.detectVendor()
        DeviceVendorUtils.logAddWidgetScene("request_pin_entry")
        Log.i(TAG, "requestPinHomeWidget entry, vendor=$vendor")
        // The vendor handler runs first for every vendor, and the method then goes on to the
        // generic pin flow whatever that handler did.
        when (vendor) {
            DeviceVendorUtils.Vendor.HUAWEI -> {
                DeviceVendorUtils.handleAddWidgetForHuawei(context)
            }
            DeviceVendorUtils.Vendor.HONOR -> {
                DeviceVendorUtils.handleAddWidgetForHonor(context)
            }
            DeviceVendorUtils.Vendor.XIAOMI -> {
                DeviceVendorUtils.handleAddWidgetForXiaomi(context)
            }
            DeviceVendorUtils.Vendor.OPPO -> {
                DeviceVendorUtils.handleAddWidgetForOppo(context)
            }
            DeviceVendorUtils.Vendor.VIVO -> {
                DeviceVendorUtils.handleAddWidgetForVivo(context)
            }
            DeviceVendorUtils.Vendor.OTHER -> {
                DeviceVendorUtils.handleAddWidgetForOther(context)
            }
        }
        // Below API 26 the pin API is not available, so the user only sees a toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Toast.makeText(context, "当前系统版本不支持一键添加小部件", Toast.LENGTH_SHORT).show()
            Log.e(TAG, "requestPinAppWidget not supported below Android O")
            return
        }

        val manager = context.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager
        val provider = ComponentName(context.packageName, WIDGET_PROVIDER_CLASS)

        // When the launcher cannot pin, the code first opens the picker with this provider named;
        // if that fails, it opens the picker without the provider; if that also fails, it asks the
        // user to add the widget by hand.
        if (!manager.isRequestPinAppWidgetSupported) {
            Log.w(TAG, "Launcher does not support requestPinAppWidget, trying alternative method")
            // Alternative flow (e.g. system widget list)
            try {
                // Try to open system widget picker
                val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, ComponentName(context.packageName, MyWidgetProvider::class.java.name))
                if (context is Activity) {
                    context.startActivity(intent)
                } else {
                    // A Context that is not an Activity needs NEW_TASK to start an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                Toast.makeText(context, "请在小部件列表中找到并添加本应用的小部件", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to open widget picker", e)
                try {
                    // Fallback: open system widget list
                    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK)
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
                    if (context is Activity) {
                        context.startActivity(intent)
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                    Toast.makeText(context, "请在系统小部件列表中找到本应用的小部件", Toast.LENGTH_LONG).show()
                } catch (e2: Exception) {
                    Log.e(TAG, "Failed to open system widget picker", e2)
                    Toast.makeText(context, "无法打开小部件选择器，请手动在桌面长按添加小部件", Toast.LENGTH_LONG).show()
                }
            }
            return
        }

        // 普通版官方API
        val success = manager.requestPinAppWidget(provider, null, PendingIntent.getBroadcast(context, 0, Intent(context, WidgetPinnedReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE))
        if (success) {
            CustomToastUtil.showTop(context, "已发起添加小部件请求", Toast.LENGTH_SHORT)
            Log.d(TAG, "requestPinAppWidget: request sent to launcher")
        } else {
            CustomToastUtil.showTop(context, "无法发起添加小部件请求", Toast.LENGTH_SHORT)
            Log.e(TAG, "requestPinAppWidget: launcher rejected request synchronously")
            onWidgetAddFailed(context)
        }
    }
    fun showAddDeskTop(
        context: Context,
        oneId: String,
        title: String?,
        onDismiss: () -> Unit,
        onAddToDesktop: (List<WidgetPosterInfo>) -> Unit
    ) {
        val composeView = ComposeView(context)
        // onDismiss is passed through unchanged, so only the dialog field is reset for this sheet.
        bottomSheetDialog = createBottomSheetDialog(context, composeView, onDismiss)
        bottomSheetDialog?.setOnShowListener {
            AppForegroundState.setForeground(true)
            composeView.setContent {
                // 弹窗中展示的海报
                val posterListState = remember { mutableStateOf<List<String>>(listOf()) }
                // 添加到桌面时使用的海报
                val desktopPosterListState = remember { mutableStateOf<List<WidgetPosterInfo>>(listOf()) }

                // Keyed on Unit, so it runs once when the content enters composition and fills the
                // preview poster list.
                LaunchedEffect(Unit, LabelListInit(title, posterListState))

                // Given this manager and both state holders, so it can fill the desktop list and
                // the preview list separately.
                LaunchedEffect(Unit, PosterPreviewLauncher(title, oneId, this@PayBottomSheetManager, desktopPosterListState, posterListState))

                PayAddDeskTopView(
                    posterListState.value,
                    {
                        bottomSheetDialog?.dismiss()
                    },
                    {
                        // The caller gets at most four entries from the desktop list, or an empty
                        // list if nothing has filled it yet.
                        val selectedThreePosters = desktopPosterListState.value.take(4)
                        onAddToDesktop(selectedThreePosters)
                        bottomSheetDialog?.dismiss()
                    }
                )
            }
        }

        bottomSheetDialog?.behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetDialog?.behavior?.setFitToContents(true)
        bottomSheetDialog?.show()
    }

    companion object {
        /**
         * Combined with the app's own package name to form the ComponentName passed to
         * requestPinAppWidget.
         */
        private const val WIDGET_PROVIDER_CLASS = "com.torrerex.storyline.widget.MyWidgetProvider"

    }

}
