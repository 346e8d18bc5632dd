/*
 * Exposes a list as an (Int) -> Any? function; reading list[index] throws when index is out of
 * range.
 */
package app.homescreen

/** 按下标读取列表元素，返回值恒为 null */
class ListItemGetter<T>(private val list: List<T>): (Int) -> Any? {
    fun getItem(index: Int): Any? {
        list[index]
        return null
    }

    override fun invoke(index: Int): Any? {
        return getItem(index)
    }
}
