package com.torrerex.storyline.biz_mainpage.festival

import android.content.Context
import android.content.Intent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torrerex.storyline.webview.WebActivity

/**
 * The festival and campaign pages (campus banner, reward entry, promote codes): the app's web
 * page opened on the link it is given.
 */
open class FestivalActivity : WebActivity() {
    companion object {
        fun start(context: Context, url: String) {
            val intent = Intent(context, FestivalActivity::class.java).apply {
                // The link and purpose travel as intent extras for the web page to open.
                putExtra("url", url)
                putExtra("purpose", "festival")
                // NEW_TASK lets callers start this from a non-Activity context, such as the
                // application.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /** The page's share sheet: the layout in a bottom sheet, as the drama detail's share opens; its close button closes it. */
    fun showShareLayout(layout: FestivalShareLayout) {
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(layout)
        // Opens already expanded, so the whole layout shows without a drag.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        layout.binding.ivClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
