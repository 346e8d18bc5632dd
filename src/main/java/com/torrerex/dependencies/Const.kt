/*
 * Holds compile-time constants in Const.Action: action name strings, a title string, and privacy
 * agree (1) and disagree (0) flags.
 */
package com.torrerex.dependencies

object Const {
    object Action{
        const val ACT_SEARCH_RECOMMEND = "SearchRecommend"
        const val ACT_HOT_LIST = "HotList"
        const val ACT_SEARCH_RESULT = "SearchResult"

        const val TITLE_SETTING_TITLE = "设置"

        const val PRIVACY_AGREE = 1
        const val PRIVACY_DISAGREE = 0
    }
}
