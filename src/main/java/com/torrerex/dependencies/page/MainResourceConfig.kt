/*
 * Implements IResourceConfig with fixed values and no fields. The link getters return an empty
 * string, getDplScheme, getServerHost, getOfflinePlayerPage and getBindCp return the literal
 * "empty", and every other Int getter returns -1 or 0. Only a few members compute anything.
 * getThemeColor parses the hex from getThemeColorString, and getRankEntranceColor reuses that
 * color. getAppLogo and getBackLogo both read MiVideoLogoUtil.icLogo, and
 * getVideoResolutionVipTarget edits a query string. Each call therefore returns the same result
 * for the same arguments.
 */
package com.torrerex.dependencies.page

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.torrerex.dependencies.FrameworkApplication
import com.torrerex.dependencies.utils.MiVideoLogoUtil

class MainResourceConfig : IResourceConfig {
    override fun getMainAppHomeLink(): String {
        return ""
    }

    override fun getLightAppHomeLink(): String {
        return ""
    }

    override fun getLightAppCloseLink(): String {
        return ""
    }

    override fun getAppLabel(): Int {
        return -1
    }

    override fun getThemeColor(): Int {
        // Parsed from the fixed hex string returned by getThemeColorString.
        return Color.parseColor(getThemeColorString())
    }

    /**
     * A fixed hex string, which getThemeColor parses into its color value.
     */
    override fun getThemeColorString(): String {
        return "#028BF3"
    }

    /**
     * The isDark flag does not change the result; the same holds for the flags of
     * getBackDialogImg, getMineVipBg, getMineVipButton and getMineVipButtonTextColor, and for the
     * context passed to getOfflineBuyVipTip.
     */
    override fun getMainBarSearchIcon(isDark: Boolean): Int {
        return -1
    }

    override fun getAppLogo(): Int {
        // Shares MiVideoLogoUtil.icLogo with getBackLogo, so both logos change together.
        return MiVideoLogoUtil.icLogo
    }

    /**
     * The literal string "empty" is returned here, as by getServerHost, getOfflinePlayerPage and
     * getBindCp, not a zero-length string.
     */
    override fun getDplScheme(): String {
        return "empty"
    }

    override fun getRankEntranceColor(): Int {
        // Follows the theme color, so editing getThemeColorString recolors the rank entrance too.
        return getThemeColor()
    }

    override fun getDetailRankArrow(): Int {
        return -1
    }

    override fun getDetailEpisodeSelectIcon(): Int {
        return -1
    }

    override fun getDetailEpisodeSelectBorder(): Int {
        return -1
    }

    override fun getDetailEpisodeSummaryPlayIcon(): Int {
        return -1
    }

    override fun getDetailShowAllIcon(): Int {
        return -1
    }

    override fun getChildModeInfoTopBg(): Int {
        return -1
    }

    override fun getChildModeInfoTopBgDark(): Int {
        return -1
    }

    override fun getChildDialogArrow(): Int {
        return -1
    }

    override fun getEpisodePreviewCornerLogo(): Int {
        return -1
    }

    override fun getVipPlayerLoadingLogo(): Int {
        return -1
    }

    override fun getVipPlayerLoadingLogoSub(): Int {
        return -1
    }

    override fun getVipHeadFlag(): Int {
        return -1
    }

    override fun getPlayerLoadingBg(): Int {
        return -1
    }

    override fun getPlayerLoadingBarBg(): Int {
        return -1
    }

    override fun getPlayerLoadingBarIcon(): Int {
        return -1
    }

    override fun getPlayerLoadingLogo(): Int {
        return -1
    }

    override fun getBackDialogImg(isDark: Boolean): Int {
        return 0
    }

    override fun getMineMessageIcon(): Int {
        return -1
    }

    override fun getMineVipBg(state: Boolean, dark: Boolean): Int {
        return -1
    }

    override fun getMineSettingIcon(): Int {
        return -1
    }

    override fun getMineVipButton(state: Boolean, dark: Boolean): Int {
        return -1
    }

    override fun getCheckBg(): Int {
        return 0
    }

    override fun getSelectorSwitchBg(): Int {
        return -1
    }

    override fun getSelectorSeekbarBg(): Int {
        return -1
    }

    override fun getSelectorSeekBarThumb(): Int {
        return -1
    }

    override fun getSelectorMediaControlSeekbarBg(): Int {
        return -1
    }

    override fun getSelectorMediaControlSeekbarThumb(): Int {
        return -1
    }

    override fun getFilterColorBg(): Int {
        return -1
    }

    override fun getPreferenceStyleSwitch(): Int {
        return 0
    }

    override fun getPreferenceLayoutCheckout(): Int {
        return 0
    }

    override fun getVideoResolutionVipTarget(target: String?): String {
        // A position parameter is appended only to a target that already has a '?' and no
        // "position" text anywhere: "a/b?x=1" becomes "a/b?x=1&position=13", while "a/b" and
        // "a/b?position=2" come back unchanged. The check is a plain substring match, so
        // "position" inside any other parameter name or value also suppresses the append.
        return if (target != null && target.contains("?") && !target.contains("position")) {
            "$target&position=13"
        } else {
            // Null becomes an empty string, so callers never receive null.
            target ?: ""
        }
    }

    override fun getMineVipButtonTextColor(vipState: Boolean, backDark: Boolean): Int {
        return -1
    }

    override fun getServerHost(): String {
        return "empty"
    }

    override fun getHistoryProgressDrawable(): Int {
        return -1
    }

    override fun getOfflinePlayerPage(): String {
        return "empty"
    }

    override fun getOfflineProgress(): Int {
        return -1
    }

    override fun getMoreOfflineIcon(): Int {
        return -1
    }

    override fun getOfflineBuyVipTip(context: Context?): String {
        return ""
    }

    override fun getOfflineNotificationLayout(): Int {
        return -1
    }

    override fun getDownloadVideoDialogString(): Int {
        return -1
    }

    override fun getDownloadVideoOpenVipString(): Int {
        return -1
    }

    override fun getOutlineMineTabDrawable(): Int {
        return -1
    }

    override fun getOutlineMineTabColor(): Int {
        return -1
    }

    override fun getMineHistoryBgDrawable(): Int {
        return -1
    }

    override fun getSplashResource(): Int {
        return 0
    }

    override fun getAccountBindTip(): Int {
        return -1
    }

    override fun getBindCp(): String {
        return "empty"
    }

    override fun getBackLogo(): Int {
        return MiVideoLogoUtil.icLogo
    }

    override fun getDialogBtnBg(): Int {
        return -1
    }

    override fun getOfflineStart(): Int {
        return -1
    }

    override fun getOfflineStop(): Int {
        return -1
    }

    override fun getExpandIcon(): Int {
        return -1
    }

    override fun getCollapseIcon(): Int {
        return -1
    }

    override fun getEpisodeDownloadingIcon(): Int {
        return -1
    }

    override fun getLightAppMenu(): Int {
        return -1
    }
}
