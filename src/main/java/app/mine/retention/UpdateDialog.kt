/*
 * Shows an app-update dialog pinned to the bottom of the screen. The builder-style setters fill
 * the inflated binding and return the same instance so calls can be chained. bindButtons sets up
 * both buttons from an AppUpdateInfo: each one opens a store page for the first installed package
 * in a semicolon list, or else downloads an APK from a URL, or else closes the whole task in
 * forced mode. Showing sets AppForegroundState to true and every dismiss sets it back to false.
 * Analytics events record when the dialog is exposed and whether it was confirmed or closed.
 */
package app.mine.retention

import android.app.Activity
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.lifecycleScope
import app.binding.UpdateDialogBinding
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.MarketUtils
import com.torrerex.storyline.base_data.main.entity.AppUpdateInfo
import app.foreground.AppForegroundState
import kotlinx.coroutines.launch
import app.res.Style

class UpdateDialog(private val activity: Activity) : AppCompatDialog(activity, Style.CustomDialogTheme) {
    private val binding = UpdateDialogBinding.inflate(LayoutInflater.from(context))
    /**
     * Set by the confirm button before it dismisses, so dismiss() skips the close event; it is
     * never reset, so later dismissals of this instance also skip it.
     */
    var confirmed: Boolean = false

    init {
        setContentView(binding.rootView)
    }

    override fun dismiss() {
        super.dismiss()
        // Back presses, outside touches, the cancel button and programmatic calls all reach here,
        // so each counts as a close unless confirm was pressed first.
        if (!confirmed) {
            lifecycleScope.launch {
                OneTrackAnalytics.track("function_popup_click", mutableMapOf<String, Any>().apply {
                    this["popup_type"] = "version_upgrade"
                    this["click_position"] = "close"
                })
            }
        }
        AppForegroundState.setForeground(false)
    }

    fun setSubtitle(title: String?, subtitle: String?): UpdateDialog {
        // A null or blank subtitle hides tvVersion with GONE so it takes no space.
        if (subtitle.isNullOrBlank()) {
            binding.tvVersion.visibility = View.GONE
        } else {
            binding.tvVersion.visibility = View.VISIBLE
            binding.tvVersion.text = subtitle
        }
        return this
    }

    fun bindButtons(info: AppUpdateInfo): UpdateDialog {
        binding.tvCancel.text = info.negative_button
        binding.tvCancel.setOnClickListener {
            // In forced mode the dialog stays open, so it remains on screen if a store or download
            // path below returns early.
            if (!info.force) {
                dismiss()
            }
            // Runs before any store or download handling, whatever that handling then does.
            negativeCallback?.invoke()
            info.negative_package
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    // Packages are tried in list order, and the first installed one whose detail
                    // page opens ends the handler. With "a;b" where only b is installed, a is
                    // skipped and b opens, so neither the download URL nor the forced exit is
                    // reached.
                    val packageList = it.split(";")
                    packageList.forEach { packageItem ->
                        if (MarketUtils.isInstalled(packageItem, Utils.getApp())) {
                            if (MarketUtils.launchAppDetail(
                                    Utils.getApp(),
                                    info.negative_deep_link, packageItem
                                )
                            ) {
                                return@setOnClickListener
                            }
                        }
                    }
                }
            // Reached only when no package page opened; both branches return, so a present
            // download URL always skips the forced exit, whether or not the network is connected.
            info.negative_download_url
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    if (NetworkUtils.isConnected()) {
                        CustomToastUtil.showTop(Utils.getApp(), "升级中，可在通知栏查看进度")
                        MarketUtils.downloadAndInstallApk(Utils.getApp(), it)
                        return@setOnClickListener
                    } else {
                        CustomToastUtil.showTop(context, "网络异常，请检查网络后重试")
                        return@setOnClickListener
                    }
                }
            // Only when neither path applied does a forced update close the dialog and finish
            // every activity in the task.
            if (info.force) {
                dismiss()
                activity.finishAffinity()
            }
        }
        binding.tvOk.text = info.positive_button
        binding.tvOk.setOnClickListener {
            // Must come before dismiss() so the close event is not also tracked.
            confirmed = true
            if (!info.force) {
                dismiss()
            }
            lifecycleScope.launch {
                OneTrackAnalytics.track("function_popup_click", mutableMapOf<String, Any>().apply {
                    this["popup_type"] = "version_upgrade"
                    this["click_position"] = "confirm"
                })
            }
            positiveCallback?.invoke()
            // Same order as the cancel button: store page first, then download URL, then forced
            // exit.
            info.positive_package
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    val packageList = it.split(";")
                    packageList.forEach { packageItem ->
                        if (MarketUtils.isInstalled(packageItem, Utils.getApp())) {
                            if (MarketUtils.launchAppDetail(
                                    Utils.getApp(),
                                    info.positive_deep_link, packageItem
                                )
                            ) {
                                return@setOnClickListener
                            }
                        }
                    }
                }
            info.positive_download_url
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    if (NetworkUtils.isConnected()) {
                        CustomToastUtil.showTop(Utils.getApp(), "升级中，可在通知栏查看进度")
                        MarketUtils.downloadAndInstallApk(Utils.getApp(), it)
                        return@setOnClickListener
                    } else {
                        CustomToastUtil.showTop(context, "网络异常，请检查网络后重试")
                        return@setOnClickListener
                    }
                }
            if (info.force) {
                dismiss()
                activity.finishAffinity()
            }
        }
        return this
    }

    fun setTitle(title: String?): UpdateDialog {
        if (title.isNullOrBlank()) {
            // A null or blank title hides btnComment instead of showing it empty.
            binding.btnComment.visibility = View.GONE
        } else {
            binding.btnComment.visibility = View.VISIBLE
            binding.btnComment.text = title
        }
        return this
    }

    fun setContent(content: String?): UpdateDialog {
        binding.contentText.text = content
        // Lets long content scroll inside the TextView.
        binding.contentText.movementMethod = ScrollingMovementMethod()
        return this
    }

    fun setVersion(version: String?): UpdateDialog {
        binding.titleText.text = version
        return this
    }

    /**
     * A forced update: passing true makes back and outside touches no longer cancel the dialog.
     */
    fun setForced(forced: Boolean): UpdateDialog {
        setCanceledOnTouchOutside(!forced)
        setCancelable(!forced)
        return this
    }

    override fun show() {
        // Full width, wrapped height, bottom gravity, light dim; -1 and -2 are the platform's
        // MATCH_PARENT and WRAP_CONTENT values.
        window!!.attributes.let {
            it.width = -1
            it.height = -2
            it.gravity = Gravity.BOTTOM
            it.dimAmount = 0.3F
            window!!.attributes = it
        }
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // For a destroyed or finishing activity nothing is shown, and the foreground flag and
        // exposure event are skipped as well.
        if (activity.isDestroyed) {
            return
        }
        if (activity.isFinishing) {
            return
        }
        super.show()
        // Paired with setForeground(false) in dismiss().
        AppForegroundState.setForeground(true)
        lifecycleScope.launch {
            OneTrackAnalytics.track("function_popup_expose", mutableMapOf<String, Any>().apply {
                this["popup_type"] = "version_upgrade"
            })
        }
    }

    /**
     * Read at click time, so they may be assigned after bindButtons.
     */
    var positiveCallback: (() -> Unit)? = null
    var negativeCallback: (() -> Unit)? = null
}
