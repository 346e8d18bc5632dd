package trending.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import app.series.SeriesListManager

/**
 * Conteúdo de item LazyList: responsável por criar o DisposableEffect que
 * registra/desregistra um listener para receber notificações de exposição.
 *
 * Quando o manager notifica que os índices visíveis incluem este item,
 * a callback `onItemClick` é chamada.
 */
internal class LazyItemContent(
  private val items: List<SeriesItem>,
  private val indexList: List<SeriesItem>, // passado para indexOf(item)
  private val onItemClick: (SeriesItem, Int) -> Unit,
  private val manager: SeriesListManager?,
  private val selected: Boolean,
  private val onItemAction: (SeriesItem, Int) -> Unit,
  private val onItemAltAction: (SeriesItem, Int) -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val item = items[index]
    // This is the item's position in indexList, not the render index. It is -1 when absent, which
    // suppresses the exposure callback, but -1 still reaches both click handlers.
    val indexOf = indexList.indexOf(item)

    // Keyed on item key and position. When either changes, the old listener is removed before the
    // new one is added.
    DisposableEffect(item.oneId, indexOf) {
      // Handler executado pelo SeriesListManager quando índices são expostos
      val listener: suspend (List<Int>) -> Unit = { visibles ->
        if (indexOf >= 0 && visibles.contains(indexOf)) {
          onItemClick(item, indexOf)
        }
      }
      // Registra listener no manager para receber notificações de índices visíveis
      manager?.addListener(listener)

      onDispose {
        // Remove listener ao desmontar item
        manager?.removeListener(listener)
      }
    }

    // Renderiza a UI do item via função composable
    showSeriesListItem(
      item = item,
      selected = selected,
      onClick = { onItemAction(item, indexOf) },
      onLongClick = { onItemAltAction(item, indexOf) }
    )
  }
}
