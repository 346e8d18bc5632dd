package app.permission

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Explains why the floating-window permission is needed before the system page asks for it.
 */
object OverlayPermissionHelper {
    /**
     * Holds only the latest dialog shown, which is the one isShowing reports on.
     */
    private var dialog: AlertDialog? = null

    /** The explanation is on screen. */
    val isShowing: Boolean get() = dialog?.isShowing == true

    /** [onResult] gets true when the user agrees to go on, false when they refuse. */
    fun showOverlayPermissionDialog(context: Context, onResult: (Boolean) -> Unit) {
        // Not cancelable, so back or an outside tap cannot close it; the user leaves only through
        // a button, and so onResult is always called.
        dialog = AlertDialog.Builder(context)
            .setTitle("悬浮窗权限")
            .setMessage("退出应用后小窗播放需要悬浮窗权限")
            .setPositiveButton("去开启") { _, _ -> onResult(true) }
            .setNegativeButton("取消") { _, _ -> onResult(false) }
            .setCancelable(false)
            .show()
    }
}
