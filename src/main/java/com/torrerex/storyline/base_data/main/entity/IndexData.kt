/*
 * Holds a single immutable snapshot of many independent settings, flags and lists in one Kotlin
 * data class, IndexData, with no methods of its own. All its behaviour comes from what the
 * compiler generates for a data class. Almost every property is nullable and has a default, so a
 * caller can name only the values it has and leave the rest. Nested types such as AppUpdateInfo,
 * PendentConfig and EmojiDtoV2 are carried as whole objects. Any reading logic, and any meaning of
 * each field, lives wherever an instance is consumed.
 */
package com.torrerex.storyline.base_data.main.entity

/**
 * Kotlin derives equals, hashCode, toString, copy and componentN from every constructor property.
 * Inserting a property in the middle therefore shifts positional destructuring, while
 * named-argument calls are unaffected. identifyLevelExpList is the only property without a
 * default, so every construction must pass it, even as null. currentTime is the only non-nullable
 * property and defaults to 0. Several nullable properties default to non-null values: homeVersion
 * to 1, homeVersionExpId to -1, bannerAutoScrollInterval to 5 and kingKongLightMode to 1. Readers
 * must still handle null. For example, IndexData(identifyLevelExpList = null) gives homeVersion 1,
 * but also passing homeVersion = null gives null.
 */
data class IndexData(
    val popUp: AppUpdateInfo? = null,
    val expIdList: List<Int>? = null,
    val clarityConfig: String? = null,
    val homeVersion: Int? = 1,
    val homeVersionExpId: Int? = -1,
    val defaultHomepage: String? = null,
    val secondStartDefaultHomePag: String? = null,
    val currentTime: Long = 0,
    val newDramaCount: Int? = 0,
    val pendentConfig: PendentConfig? = null,
    val danmakuStep: Int? = 0,
    val danmakuSendRateLimit: Long? = 0,
    val bannerAspectRatio: String? = null,
    val emojiDtos: List<CustomEmoji>? = null,
    val ot: Boolean? = null,
    val launchExpLink: String? = null,
    val commentPrompt: String? = null,
    val prefenceStep: Int? = null,
    val hd: Boolean? = null,
    val activityProfileBannerConfigs: List<UserPageBannerConfig>? = null,
    val dmkSwitch: Boolean? = null,
    val hotCommentDisplayTiming: Long? = 0,
    val isShowSeriesDrama: Boolean? = false,
    val weakNetworkOptimize: Boolean? = null,
    val playPageAutoDim: Boolean? = null,
    val playPageAutoDimInt: Int? = null,
    val isShowIdentifyLevel: Boolean? = false,
    val identifyLevelUp: String? = null,
    val identifyLevelExpList: List<LevelExpInfo>?,
    val playbackSpeed: Float? = null,
    val popupGuideTiming: List<Int>? = null,
    val videoSizeType: String? = null,
    val cs: String? = null,
    val av: String? = null,
    val continueWatchConfig: ContinueWatchConfig? = null,
    val preferencesTag: PreferencesTag? = null,
    val sessionEvents: List<String>? = null,
    val sessionInsert: Boolean? = null,
    val pressFeedback: List<FeedbackItem>? = null,
    val playPressFeedback: List<FeedbackItem>? = null,
    val videoCover: Int? = 0,
    val emojiDtosV2: EmojiDtoV2? = null,
    val playListDto: PlayListDto? = null,
    val volumeGain: Float? = null,
    val transitionAnimation: Boolean? = null,
    val homeBackRefresh: Boolean? = null,
    val homeExposureDedup: Boolean? = null,
    val iconGridData: List<IconGridItem>? = null,
    val homePageDarkModeDef: Boolean? = null,
    val isShowCpEntry: Boolean? = null,
    val completionShareGuide: CompletionShareGuide? = null,
    val bannerAutoScrollInterval: Int? = 5,
    val defaultSortRule: String? = null,
    val brightEnhance: Int? = null,
    val gyroscopeConfig: String? = null,
    val danmakuTopicGroup: Int? = null,
    val continueWatchInsertExpInfo: String? = null,
    val continueWatchInsertButtonExp: Boolean? = null,
    val splashAnimation: Boolean? = null,
    val myTabGuideLogInExp: Boolean? = null,
    val guideLogInStyleExp: Boolean? = null,
    val systemBrightnessExp: Boolean? = null,
    //置顶快捷入口低调不抢眼
    val kingKongLightMode: Int? = 1,
    // 首页-小组件展示开关 0- 关闭 1-开启
    val screenWidgetSwitch: Boolean? = null,
    // 首页-图标之间间隔 单位：dp
    val iconSpacing: Int? = null,
    // 首页-片库沉浸式顶部cateTab试验
    val immersiveCategoryTabExp: Boolean? = null,
    val uinSwitch: Boolean? = null,
    /**
     * 开关 首集预缓存
     */
    val preloadFirstEpisode: Boolean? = null,
    /**
     * 开关 首个播放器
     */
    val preloadFirstPlayer: Boolean? = null,
    val fissionCodeTextTemplates: List<String>? = null,
    /** 沉浸体验冷启动首帧视频缓存 */
    val immersionColdStartFirstVideoCache: Boolean? = null,
    /** 片库筛选栏折叠 展开实验 */
    val libraryFilterBarHide: Boolean? = null,
    /** 榜单热度标签下沉试验 */
    val rankHeatLabelDownward: Boolean? = null,
    /** 片单标题组含激励 0：否。1：是*/
    val dramaLibraryTest:Int?=0,
    /** 上次页面记忆语言过滤-上次是记忆的语言“中日韩”，返回应用时保持”中日韩“筛选 */
    val lastThemeFilter: Boolean? = null,
    /**
     * 新用户首次进入推荐tab气泡引导 0-关 1-开
     */
    val newUserRecommendPageBubbleGuide: Boolean? = null,
    /**
     * 气泡文字
     */
    val newUserRecommendPageBubbleGuideParam: String? = null,
    /**
     * 首页大卡轮播
     */
    val homePageBigCardCarousel: Boolean? = null,
    val telraNixActivityEnabled: Boolean? = null,
    val brimeLinConfig: BrimeLinConfig? = null,
    /** 约玩开屏资源配置 */
    val activitySplashConfig: SplashConfig? = null,
    /** 首页小卡剧名下新增"n条弹幕" */
    val homePageSmallCardDmCardNum: Boolean? = null,
    /** 充值-充值记录H5地址 */
    val rewardListUrl: String? = null,
    val giftListEntrySwitch: Boolean? = null,
    val rankTagOptimize: Boolean? = null,
    val canUseImg: Boolean? = null
)
