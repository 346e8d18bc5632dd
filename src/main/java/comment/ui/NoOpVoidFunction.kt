package comment.ui

/**
 * 功能：对任意参数都返回 null 的函数
 */
object NoOpVoidFunction : (Any?) -> Void? {

    /**
     * Ignores its argument and always yields null, for callers needing a Void result.
     */
    override fun invoke(item: Any?): Void? = null
}
