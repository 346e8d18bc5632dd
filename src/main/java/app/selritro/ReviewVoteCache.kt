/*
 * Keeps one shared in-memory set of review ids. Adding an id reports whether it was new, and empty
 * ids are rejected with false.
 */
package app.selritro

/**
 * 评论投票缓存
 */
object ReviewVoteCache {

    private val reviewIds = mutableSetOf<String>()

    fun clear() {
        reviewIds.clear()
    }

    /**
     * 添加缓存项
     */
    fun addReviewId(reviewId: String): Boolean {
        if (reviewId.isEmpty()) {
            return false
        }
        return reviewIds.add(reviewId)
    }
}
