package com.torrerex.dependencies.page

import android.content.Context

/**

 * App 资源资源接口类，整个工程的资源统一通过此类获取

 */
interface IResourceConfig {
    /**

     * 欢迎页资源

     */
    val splashResource: Int

    val themeColor: Int

    /**

     * CP接入包名

     */
    val bindCp: String


    val dplScheme: String


    val childModeInfoTopBg: Int
    val childModeInfoTopBgDark: Int

    val collapseIcon: Int
    val expandIcon: Int

    val filterColorBg: Int

    val checkBg: Int

    /**
     * Host of the backend server that this resource set points at.
     */
    val serverHost: String

    val backLogo : Int

    val historyProgressDrawable: Int// 播放历史观看进度
    val appLogo: Int

    val appLabel: Int

    /**
     * String form of the theme color, next to the Int themeColor, for places that take a color
     * string.
     */
    val themeColorString: String// 主题色

    // 切换开关
    val preferenceLayoutCheckout: Int
    val preferenceStyleSwitch: Int
    val selectorMediaControlSeekbarBg: Int
    val selectorMediaControlSeekbarThumb: Int
    val mineHistoryBgDrawable: Int
    // 设置的UI选择
    val selectorSeekBarThumb: Int
    val selectorSeekbarBg: Int
    val selectorSwitchBg: Int
    // 离线通知
    val offlineNotificationLayout: Int

    /**

     * 没登陆时显示提示文字

     */
    val accountBindTip: Int

    /**

     * 离线播放UI

     */
    val offlinePlayerPage: String

    /**
     * The isDark flag selects between light and dark theme variants of the image.
     */
    fun getBackDialogImg(isDark: Boolean): Int

    val downloadVideoDialogString: Int
    val downloadVideoOpenVipString: Int

    val detailEpisodeSummaryPlayIcon: Int
    val detailRankArrow: Int
    val detailEpisodeSelectIcon: Int
    val detailEpisodeSelectBorder: Int
    val detailShowAllIcon: Int

    val offlineProgress: Int
    val offlineStop: Int
    val offlineStart: Int
    /**
     * The isChildMode flag selects the child-mode variant of the search icon.
     */
    fun getMainBarSearchIcon(isChildMode: Boolean): Int
    val playerLoadingLogo: Int
    val vipPlayerLoadingLogo: Int
    val vipPlayerLoadingLogoSub: Int
    val playerLoadingBg: Int
    val playerLoadingBarBg: Int
    val rankEntranceColor: Int
    val lightAppMenu: Int
    val dialogBtnBg: Int// 播放页辅助弹窗 按钮背景色

    /**
     * Maps the given root string to the VIP target string that the video resolution selector uses.
     */
    fun getVideoResolutionVipTarget(root: String): String

    // 首页分集封面上的角标
    val episodePreviewCornerLogo: Int
    // 我的模块
    val mineMessageIcon: Int
    val mineSettingIcon: Int

    /**
     * Light app home and close links and main app home link are used for navigation between the
     * light app and the main app.
     */
    val lightAppHomeLink: String
    val lightAppCloseLink: String
    val mainAppHomeLink: String

    // 离线下载
    val moreOfflineIcon: Int
    val episodeDownloadingIcon: Int

    /**
     * Both flags together choose one of four background variants, by VIP state and by dark theme.
     */
    fun getMineVipBg(isVip: Boolean, isDark: Boolean): Int
    /**
     * Chosen by VIP state and dark theme, like the background above.
     */
    fun getMineVipButton(isVip: Boolean, isDark: Boolean): Int

    /**
     * Text color for the button above; it must use the same VIP and dark-theme pair as that
     * button.
     */
    fun getMineVipButtonTextColor(isVip: Boolean, isDark: Boolean): Int

    // 离线播放摆脱广告的提示支持下
    fun getOfflineBuyVipTip(ctx: Context): String

    val outlineMineTabColor: Int
    val outlineMineTabDrawable: Int

    val childDialogArrow: Int
    val vipHeadFlag: Int
}
