/*
 * Shows a report bottom sheet for one review of an item. The open sheet is kept in a field so
 * dismissDialog can close it from elsewhere, and its dismiss listener clears that field again.
 */
package app.selritro

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import app.res.Style
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrerex.storyline.biz_mainpage.trending.view.ReportSelriTroLayout

object ReportDialogHelper {
    private var dialog: BottomSheetDialog? = null

    fun showReportDialog(context: Context, oneId: String, reviewId: String) {
        // Needs an Activity context and a non-empty reviewId and oneId; otherwise it returns
        // without showing anything.
        if (context !is Activity) return
        if (reviewId.isEmpty()) return
        if (oneId.isEmpty()) return
        dialog = BottomSheetDialog(context, Style.BottomSheetDialog).apply {
            val view = ReportSelriTroLayout(context).apply {
                this.oneId = oneId
                this.reviewId = reviewId
            }
            setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Each call creates a new sheet and overwrites the stored reference; a sheet already
        // showing is not dismissed here.
        dialog?.show()
        dialog?.setOnDismissListener { onDialogDismiss(it) }
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    private fun onDialogDismiss(di: DialogInterface) {
        dialog = null
    }
}
