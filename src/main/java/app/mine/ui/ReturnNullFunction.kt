/*
 * Function that ignores its argument and returns null; one shared instance is kept.
 */
package app.mine.ui

class ReturnNullFunction : Function1<Any?, Void?> {
    override fun invoke(idx: Any?): Void? = null

    companion object {
        val instance = ReturnNullFunction()
    }
}
