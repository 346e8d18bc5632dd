package share

import trending.view.PosterShareController

/**
 * Whether a share sheet covers the screen: a drama's share sheet (ShareLayout, counted while it
 * sits in a window) or the poster share sheet.
 */
object ShareDialogManager {

    private var openSheets = 0

    fun onSheetAttached() {
        openSheets++
    }

    fun onSheetDetached() {
        // Never goes below zero, so an extra detach cannot cancel out a later attach.
        if (openSheets > 0) openSheets--
    }

    fun isShowing(): Boolean = openSheets > 0 || PosterShareController.shown
}
