package selritro.ui

/**
 * Ignores its argument and always returns null.
 */
object NoOpFunction1 : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
