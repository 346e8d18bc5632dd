/*
 * Draws one cell of a lazy grid of expressions and handles its gestures. The cell looks up its
 * entity by index, shows the entity's emojiUrl through the shared image loader, and uses taps to
 * add that url to the shared selectedImages list, calling onUpdateSelect(true) after each add. A
 * long press writes the entity id into selectEmoji. Every cell compares selectEmoji with its own
 * id, so only the matching cell shows the popup menu, and both menu callbacks write -1L back.
 */
package comment.ui

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.ExpressionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.storyline.EmojiRepository
import comment.ui.ExpressionPicker.ExpressionPopupMenu

/**
 * 功能：表情网格中的单个表情项（点击选中，长按弹出删除菜单）
 */
class GridItemComposable(
    private val items: List<ExpressionEntity>,
    private val itemSize: Dp,
    //已选图片时是否用表情替换
    private val allowReplace: Boolean,
    private val selectedImages: SnapshotStateList<String>?,
    private val context: Context,
    private val onUpdateSelect: (Boolean) -> Unit,
    //长按选中的表情 id，-1 表示未选中
    private val selectEmoji: MutableLongState,
    private val imageLoader: ImageLoader,
    private val coroutineScope: CoroutineScope,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // items[index] throws for an index outside items, so the grid's item count must equal
        // items.size.
        val entity = items[index]
        Box(
            modifier = Modifier
                .size(itemSize)
                .pointerInput(entity.id, allowReplace, selectedImages?.size) {
                    detectTapGestures(
                        onLongPress = {
                            setLongState(selectEmoji, entity.id)
                        },
                        onTap = {
                            // 再次点击已长按的表情时取消选中
                            if (readLongState(selectEmoji) == entity.id) {
                                // Tapping the cell that is already long-pressed only clears
                                // selectEmoji and adds nothing.
                                setLongState(selectEmoji, -1L)
                                return@detectTapGestures
                            }
                            if (!selectedImages.isNullOrEmpty() && !allowReplace) {
                                // When images are already chosen and replacement is off, the tap
                                // only shows a toast, and the list and onUpdateSelect are left
                                // alone.
                                CustomToastUtil.showTop(
                                    context,
                                    "\u8868\u60c5\u548c\u56fe\u7247\u4e0d\u53ef\u540c\u65f6\u6dfb\u52a0"
                                )
                                return@detectTapGestures
                            }
                            if (allowReplace && !selectedImages.isNullOrEmpty()) {
                                // Clearing first leaves this url as the only entry, so ["a","b"]
                                // becomes [emojiUrl].
                                selectedImages.clear()
                                selectedImages.add(entity.emojiUrl)
                                onUpdateSelect(true)
                                return@detectTapGestures
                            }
                            if (selectedImages != null) {
                                // Reached only when the list is empty or null, so a non-null list
                                // ends up holding just this url. A null list means the tap adds
                                // nothing and skips onUpdateSelect.
                                selectedImages.add(entity.emojiUrl)
                                onUpdateSelect(true)
                            }
                        }
                    )
                }
        ) {
            AsyncImage(
                model = entity.emojiUrl,
                contentDescription = null,
                imageLoader = imageLoader,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Inside,
            )
            // The menu appears only in the cell whose id equals the stored selectEmoji value.
            if (readLongState(selectEmoji) == entity.id) {
                ExpressionPopupMenu(
                    entity,
                    { setLongState(selectEmoji, -1L) },
                    {
                        // selectEmoji is reset only after deleteExpression returns, so the menu
                        // stays open while the deletion runs.
                        coroutineScope.launch {
                            EmojiRepository.deleteExpression(entity.id, context)
                            setLongState(selectEmoji, -1L)
                        }
                    }
                )
            }
        }
    }
}
