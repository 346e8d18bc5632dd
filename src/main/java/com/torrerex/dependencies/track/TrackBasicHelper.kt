/*
 * Holds the strings used as event names, parameter keys and values for OneTrackAnalytics.track;
 * the E_, K_ and V_ prefixes mark which is which. The strings are sent exactly as written, so
 * changing one changes what is reported. content_item_video_over is the one event whose duration
 * checkDuration caps at one hour instead of 24.
 */
package com.torrerex.dependencies.track

/**
 * Has no instance members; callers read the constants through the class name, as in
 * TrackBasicHelper.E_APP_OPEN.
 */
class TrackBasicHelper {
    /**
     * Each constant is a compile-time const, so its value is copied into every place that uses it.
     */
    companion object {

        // 通用键值，可根据实际情况调整
        /** 活动类型 */
        const val K_ACTIVITY_TYPE = "activity_type"

        /** 弹窗类型 */
        const val K_POP_UP_TYPE = "popup_type"

        /** 按钮 */
        const val K_BUTTON = "button"

        /** 点击位置 */
        const val K_CLICK_POSITION = "click_position"

        /** 页面 */
        const val K_PAGE = "page"
        /**
         * Value for a page parameter; trackClick and trackExpose also put pages under the same
         * "page" key as K_PAGE.
         */
        const val V_PAGE_DETAIL = "detail"

        /**
         * Key for an exposure count; OneTrackAnalytics never fills it, so callers must add it to
         * their own params.
         */
        const val K_EXPOSE_CNT = "expose_cnt"



        // 通用事件, 不随位置变化而变化
        /** 进入App **/
        const val E_APP_OPEN = "app_open"
        /** 今日登录成功开启App **/
        const val E_APP_START_CTA = "app_cta"
        /** 退出App **/
        const val E_APP_QUIT = "app_quit"
        /** 每日新增用户 **/
        const val E_APP_NEW_USER = "app_nu"
        /** 用户环境数据 **/
        const val E_ENV_COLLECT = "env_collect"

        /** Api性能接口指标收集 **/
        const val E_API_NETWORK_PERFORMANCE = "app_net_performance"

        // 用户时长事件
        const val E_APP_DURATION = "app_duration"


        /** 课程详情页展现m **/
        const val E_PAGE_VIEW = "page_view"

        /** 元素曝光事件 **/
        const val E_PAGE_EXPOSE="page_expose"



        // 小窗模式音频
        /** 音频小窗关闭 **/
        const val V_CLOSE = "close"

        /** 补充: 小窗退出事件(播放页降级事件), 与用户主动退出是两个独立事件 */
        const val E_PLAYBACK_SCREEN_EXIT = "playback_screen_exit"

        /** 新用户横幅 曝光/点击 **/
        const val E_NEW_USER_BANNER_EXPOSE = "content_item_newuser_banner_expose"
        /**
         * Click counterpart of E_NEW_USER_BANNER_EXPOSE; the comment above covers both.
         */
        const val E_NEW_USER_BANNER_CLICK = "content_item_newuser_banner_click"

        /** 首页的课程视频 播放课程量 **/
        const val E_HOMEPAGE_ITEM_VIDEO_PLAY = "homepage_item_video_play"
        /** 首页的课程视频 播放结束量 **/
        const val E_HOMEPAGE_ITEM_VIDEO_OVER = "homepage_item_video_over"

        // 连载页相关事件，开始
        /** 某一个连载专辑中item 点击 **/
        const val E_ITEM_SERIAL_CLICK = "item_serial_click"
        /**
         * Exposure counterpart of E_ITEM_SERIAL_CLICK, for the same items.
         */
        const val E_ITEM_SERIAL_EXPOSE = "item_serial_expose"
        // 以下连载页相关事件，开始
        /** 连载页视频 开始播放 **/
        const val E_CONTENT_ITEM_VIDEO_PREPARE = "content_item_video_prepare"

        /** 连载页视频 播放状态正常 **/
        const val E_CONTENT_ITEM_VIDEO_PLAY = "content_item_video_play"

        /** 连载页视频 播放状态异常 **/
        const val E_CONTENT_ITEM_VIDEO_FAILED = "content_item_video_failed"

        /** 连载页视频 播放状态异常-卡顿 **/
        const val E_CONTENT_ITEM_VIDEO_LAG = "content_item_video_lag"

        /** 连载页视频 播放完成 **/
        const val E_CONTENT_ITEM_VIDEO_OVER = "content_item_video_over"

        /** 连载页视频 点击-播放或暂停 **/
        const val E_CONTENT_ITEM_CLICK = "content_item_click"

        /** 连载页评论 上拉查看评论 **/
        const val E_FUNCTION_TO_COMMENT_CLICK = "to_comment_click"

        /**
         * Like on a comment, one of the comment events listed alongside it.
         */
        const val E_CONTENT_ITEM_COMMENT_LIKE = "content_item_comment_like"
        /** 连载页评论 发送评论**/
        const val E_CONTENT_ITEM_COMMENT_SEND = "content_item_comment_send"
        /** 连载页评论 曝光评论**/
        const val E_CONTENT_ITEM_COMMENT_EXPOSE = "content_item_comment_expose"
        /** 连载页评论 阅读评论 **/
        const val E_CONTENT_ITEM_COMMENT_READ = "content_item_comment_read"

        /** 连载页评论 点击不感兴趣 **/
        const val E_CONTENT_ITEM_COMMENT_DISLIKE = "content_item_comment_dislike"

        /** 连载页 收藏 **/
        const val E_CONTENT_ITEM_COLLECT = "content_item_collect"

        /** 连载页 分享 **/
        const val E_CONTENT_ITEM_SHARE = "content_item_share"

        /** 连载页 读 content item_serial_read 当用户持续阅读超过35秒上报 **/
        const val E_CONTENT_ITEM_SERIAL_READ = "content_item_serial_read"

        /** 连载页 游戏 点击game item_serial_click **/
        const val E_CONTENT_ITEM_SERIAL_CLICK = "content_item_serial_click"

        // 功能弹窗事件开始
        /** 功能浮窗 **/
        const val E_POPUP_EXPOSE = "function_popup_expose"
        /**
         * E_POPUP_EXPOSE and E_POPUP_CLICK share their strings with E_FUNCTION_POPUP_EXPOSE and
         * E_FUNCTION_POPUP_CLICK, so the reported data cannot tell which pair was used.
         */
        const val E_POPUP_CLICK = "function_popup_click"

        /** 功能弹窗 曝光/点击 **/
        const val E_FUNCTION_POPUP_EXPOSE = "function_popup_expose"
        /**
         * The button events below use the same strings that trackExpose and trackClick send.
         */
        const val E_FUNCTION_POPUP_CLICK = "function_popup_click"

        // 功能浮窗中功能按钮这两个事件 K_ACTIVITY_TYPE暂不使用
        const val E_FUNCTION_BTN_EXPOSE = "function_button_expose"
        /** button 值，参考下列配置，有变更以产品需求文档为准。
         * 倍速-less_speed切换页面-less_switch_page点赞-less_like切换到上一个-less_prev切换到下一个-less_next切换到下一个-less_close点击笔记-less_note点击课件-less_courseware开启和关闭自动切集拖动进度条-less_setting点击进度条-less_progress键盘（快进、后退、暂停）-less_progress-keyboard定时关闭-less_timer屏幕重力旋转-less_rotate音量调节-less_volume亮度调节-less_brightness点击播放暂停-less_play_pause点击进度-less_progress-skip
         */
        const val E_FUNCTION_BTN_CLICK = "function_button_click"


        // 功能弹窗中评分、画中画、版本升级、快捷桌面、设置-隐私、开发者选项、撤销授权 处理
        // 传入值：值域分别为功能浮窗曝光事件的值域中位置8的值

        /** 剧情评分 11 **/
        const val V_PLOT_RATING = "plot_rating"

        /** 画中画 12 **/
        const val V_PICTURE_IN_PICTURE = "picture_in_picture"

        /** 版本升级 13 **/
        const val V_VERSION_UPGRADE = "version_upgrade"

        /** 快捷桌面 14 **/
        const val V_DESKTOP_SHORTCUT = "desktop_shortcut"

        /** 隐私设置 15 **/
        const val V_SETTINGS_PRIVACY = "settings_privacy"

        /** 撤销隐私授权 17 **/
        const val V_WITHDRAW_PRIVACY_CONSENT = "withdraw_privacy_consent"

        /* 音效弹窗 18 **/
        const val V_EFFECTS_POPUP = "effects_popup"

        // 功能弹窗事件结束




        // 课程列表页 require_code="item_serial_click"and page="top_serial"
        // 勋章相关事件，开始
        /** 点击勋章icon icon_medal_click **/
        const val E_ICON_MEDAL_CLICK = "icon_medal_click"

        /** 横幅弹窗曝光 **/
        const val E_MEDAL_BANNER_EXPOSE = "medal_banner_expose"
        /** 横幅弹窗点击（图片链接） **/
        const val E_MEDAL_BANNER_CLICK = "medal_banner_click"

        /** 剧情评分 态度评分 **/
        const val K_RATING = "rating"
        /**
         * Key for a card id; like the other K_ keys, it is sent only when a caller puts it in
         * params.
         */
        const val K_CARD_ID = "card_id"

    }
}
