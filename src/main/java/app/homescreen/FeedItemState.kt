package app.homescreen

// ==================== 状态定义 ====================

internal sealed class FeedItemState {
    /**
     * 占位项
     */
    object PlaceholderItem : FeedItemState()

    /**
     * 弹幕项
     */
    data class DanmakuItem(
        val index: Int
    ) : FeedItemState() {
        /**
         * Log form omits the class nesting, so a DanmakuItem at index 3 prints as
         * Danmaku(index=3).
         */
        override fun toString(): String {
            return "Danmaku(index=$index)"
        }
    }

    /**
     * Banner 项
     */
    data class BannerItem(
        val index: Int,
        val shouldActuallyPlay: Boolean
    ) : FeedItemState() {
        /**
         * Printing shouldActuallyPlay lets logs tell a visible-but-paused banner from a playing
         * one.
         */
        override fun toString(): String {
            return "Banner(index=$index, shouldActuallyPlay=$shouldActuallyPlay)"
        }
    }

    /**
     * 小卡片项
     */
    data class SmallCardItem(
        val index: Int
    ) : FeedItemState() {
        /**
         * Equality still compares index only; this override changes just the printed form.
         */
        override fun toString(): String {
            return "SmallCard(index=$index)"
        }
    }
}
