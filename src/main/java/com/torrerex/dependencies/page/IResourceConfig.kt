/*
 * Contract that supplies the app's resources. Splash, logos, icons, colors, backgrounds, layouts
 * and label texts come back as Int values. The CP package name, deep link scheme, server host,
 * home and close links, offline player page, resolution target and theme color string come back as
 * String. Callers stay independent of which implementation provides them.
 */
package com.torrerex.dependencies.page

import android.content.Context

/**

 * App 资源资源接口类，整个工程的资源统一通过此类获取

 */
interface IResourceConfig {
    /**

     * 欢迎页资源

     */
    fun getSplashResource(): Int

    fun getThemeColor(): Int

    /**

     * CP接入包名

     */
    fun getBindCp(): String


    fun getDplScheme(): String


    fun getChildModeInfoTopBg(): Int
    fun getChildModeInfoTopBgDark(): Int

    fun getCollapseIcon(): Int
    fun getExpandIcon(): Int

    fun getFilterColorBg(): Int

    fun getCheckBg(): Int

    fun getServerHost(): String

    fun getBackLogo(): Int

    fun getHistoryProgressDrawable(): Int// 播放历史观看进度
    fun getAppLogo(): Int

    fun getAppLabel(): Int

    fun getThemeColorString(): String// 主题色

    // 切换开关
    fun getPreferenceLayoutCheckout(): Int
    fun getPreferenceStyleSwitch(): Int
    fun getSelectorMediaControlSeekbarBg(): Int
    fun getSelectorMediaControlSeekbarThumb(): Int
    fun getMineHistoryBgDrawable(): Int
    // 设置的UI选择
    fun getSelectorSeekBarThumb(): Int
    fun getSelectorSeekbarBg(): Int
    fun getSelectorSwitchBg(): Int
    // 离线通知
    fun getOfflineNotificationLayout(): Int

    /**

     * 没登陆时显示提示文字

     */
    fun getAccountBindTip(): Int

    /**

     * 离线播放UI

     */
    fun getOfflinePlayerPage(): String

    /**
     * The isDark flag lets the implementation give a separate image for dark mode.
     */
    fun getBackDialogImg(isDark: Boolean): Int

    fun getDownloadVideoDialogString(): Int
    fun getDownloadVideoOpenVipString(): Int

    fun getDetailEpisodeSummaryPlayIcon(): Int
    fun getDetailRankArrow(): Int
    fun getDetailEpisodeSelectIcon(): Int
    fun getDetailEpisodeSelectBorder(): Int
    fun getDetailShowAllIcon(): Int

    fun getOfflineProgress(): Int
    fun getOfflineStop(): Int
    fun getOfflineStart(): Int
    /**
     * Child mode may use a different search icon.
     */
    fun getMainBarSearchIcon(isChildMode: Boolean): Int
    fun getPlayerLoadingLogo(): Int
    fun getVipPlayerLoadingLogo(): Int
    fun getVipPlayerLoadingLogoSub(): Int
    fun getPlayerLoadingBg(): Int
    fun getPlayerLoadingBarBg(): Int
    fun getPlayerLoadingBarIcon(): Int
    fun getRankEntranceColor(): Int
    fun getLightAppMenu(): Int
    fun getDialogBtnBg(): Int// 播放页辅助弹窗 按钮背景色

    /**
     * Accepts a null root, so the implementation must handle a missing value.
     */
    fun getVideoResolutionVipTarget(root: String?): String

    // 首页分集封面上的角标
    fun getEpisodePreviewCornerLogo(): Int
    // 我的模块
    fun getMineMessageIcon(): Int
    fun getMineSettingIcon(): Int

    fun getLightAppHomeLink(): String
    fun getLightAppCloseLink(): String
    fun getMainAppHomeLink(): String

    // 离线下载
    fun getMoreOfflineIcon(): Int
    fun getEpisodeDownloadingIcon(): Int

    /**
     * isVip and isDark together select one of four variants; the button and button text color
     * getters below take the same pair.
     */
    fun getMineVipBg(isVip: Boolean, isDark: Boolean): Int
    fun getMineVipButton(isVip: Boolean, isDark: Boolean): Int

    fun getMineVipButtonTextColor(isVip: Boolean, isDark: Boolean): Int

    // 离线播放摆脱广告的提示支持下
    fun getOfflineBuyVipTip(ctx: Context?): String

    fun getOutlineMineTabColor(): Int
    fun getOutlineMineTabDrawable(): Int

    fun getChildDialogArrow(): Int
    fun getVipHeadFlag(): Int
}
