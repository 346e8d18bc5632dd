/*
 * Returns a null grid key for each index after reading that list element.
 */
package trending.view

class GridIndexKeyFunction<T>(
    private val list: List<T>,
) : Function1<Int, Any?> {

    // 访问对应位置的元素后返回 null
    override fun invoke(index: Int): Any? {
        list[index]
        return null
    }

}
