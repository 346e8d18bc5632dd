package trending.view

/**
 * Mapeador (function reference + captured list) que converte um índice em um item
 * por meio da função mapper fornecida.
 */
internal class ListItemMapper(
  private val mapper: (SeriesItem) -> Any?,
  private val items: List<SeriesItem>
) : (Int) -> Any? {

  /**
   * An index outside items throws IndexOutOfBoundsException before the mapper runs.
   */
  override fun invoke(index: Int): Any? = getItem(index)

  /**
   * Retorna o item correspondente ao índice usando o mapper fornecido.
   */
  fun getItem(index: Int): Any? = mapper(items[index])
}
