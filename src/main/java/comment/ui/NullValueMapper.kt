/*
 * A single stateless instance serves every caller as a function value.
 */
package comment.ui

/** 对任意输入都返回 null */
internal object NullValueMapper : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
