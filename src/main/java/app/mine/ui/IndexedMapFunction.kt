/*
 * Maps a numeric index to transform(items[index]); 2.7 truncates to 2, and non-numbers or
 * out-of-range indexes throw.
 */
package app.mine.ui

class IndexedMapFunction(
    private val transform: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    operator fun get(idx: Int): Any? = transform.invoke(items[idx])

    override fun invoke(idx: Any?): Any? = get((idx as Number).toInt())
}
