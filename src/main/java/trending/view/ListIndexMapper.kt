package trending.view

/**
 * Similar a ListItemMapper: dada a lista de items e um Function1 mapper,
 * fornece uma função que converte índice -> item mapeado.
 */
internal class ListIndexMapper(
  private val mapper: (SeriesItem) -> Any?,
  private val items: List<SeriesItem>
) : (Int) -> Any? {

  /**
   * Same behaviour as ListItemMapper: an out-of-range index throws IndexOutOfBoundsException
   * before the mapper runs.
   */
  override fun invoke(index: Int): Any? = getListItem(index)

  /**
   * Executando a função com o índice passado, retorna o item mapeado.
   */
  fun getListItem(index: Int): Any? = mapper(items[index])
}
