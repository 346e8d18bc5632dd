/*
 * Shows an interest-picker card: a batch of tag strings from the view model fills a two-column
 * grid of toggle chips, and the user can load another batch or submit the chosen tags. One
 * snapshot state map from tag text to a selected flag drives the chips and the submit button's
 * enabled state, dimming and label, so one chip tap recomposes all of them. Incrementing
 * currentPage restarts the loading effect, which fills the map again from the model's flow. One
 * analytics event is posted the first time at least half of the card lies inside the window's
 * visible frame, and another is posted on submit, just before the selected keys go to model.save
 * and a toast is shown.
 */
package trending.view

import android.graphics.Rect
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.PreferenceCardViewModel

import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

@Composable
internal fun PreferenceScreen(
    model: PreferenceCardViewModel
) {
    // One-shot guard for the impression event; it is set before posting so later layout passes
    // skip the visibility maths, and being remembered it resets only if this composable leaves
    // composition.
    var impresAction by remember { mutableStateOf(false) }
    val view = LocalView.current
    // Starts true and is set false by the first emission or by a failure; nothing sets it back to
    // true, so after "change a batch" the old chips stay on screen until the new emission arrives.
    var loading by remember { mutableStateOf(true) }
    // Tag text to selected flag. Duplicate strings in one emission collapse into a single chip.
    val tagMap = remember { mutableStateMapOf<String, Boolean>() }
    // Used only as the effect key; its value is never passed to the model, so each increment just
    // forces a fresh request.
    var currentPage by remember { mutableIntStateOf(1) }
    // A key change cancels the running collection and starts a new one.
    LaunchedEffect(currentPage) {
        // On an upstream failure only the spinner is hidden; the map keeps its previous contents,
        // which is empty on the first load, so the grid then shows no chips.
        model.resuest34Tags().catch {
            loading = false
        }.collect {
            // Clearing before refilling makes each emission replace the batch, and every tag
            // starts unselected, so any selections from the previous batch are dropped.
            tagMap.clear()
            val take = it
            take.forEach { put ->
                tagMap[put] = false
            }
            loading = false
        }
    }
    // Sizes below go through dp.toSp(), which divides by the font scale, so text keeps its dp size
    // in pixels and does not grow with the system font setting.
    val density = LocalDensity.current
    val ctx = LocalContext.current
    Box(modifier = Modifier
        .fillMaxSize()
        .onGloballyPositioned { layoutCoordinates ->
            if (!impresAction) {
                // The window's visible display frame; only its height is used, as the bottom edge
                // of the visible area.
                val rect = Rect()
                view.getWindowVisibleDisplayFrame(rect)
                val loc = IntArray(2)
                view.getLocationOnScreen(loc)
                // Reports the impression once at least half of the card is visible in the window
                val pos = layoutCoordinates.positionInWindow().y
                val height = layoutCoordinates.size.height.toFloat()
                val width = layoutCoordinates.size.width.toFloat()
                // Pixels of the card pushed above the window's top edge (pos is negative then).
                val topBlock = maxOf(0f, -pos)

                // Example: height 2000, width 1080, pos -800, frame height 2200 gives topBlock
                // 800, visibleBottom min(2000, 3000) = 2000, visibleHeight 1200, ratio 1200/2000 =
                // 0.6, so the event fires. Width cancels out of the ratio.
                val visibleBottom = minOf(height, rect.height() - pos)
                val visibleHeight = maxOf(0f, visibleBottom - topBlock)
                val all = height * width
                val visible = width * visibleHeight
                // The all > 0 check skips zero-size layout passes, which would otherwise give a
                // NaN ratio.
                if (all > 0f && visible / all >= 0.5f) {
                    impresAction = true
                    // Main.immediate runs the post straight away when called on the main thread,
                    // as layout callbacks are, instead of queuing it.
                    CoroutineScope(Dispatchers.Main.immediate).launch {
                        AppControlCenter.obtain<ComponentBridge.Analyzer>().post(
                            ComponentBridge.authenticator("step=preference")
                                .spawnMonitor()
                        )
                    }
                }

            }
        }
        ,
        contentAlignment = Alignment.TopStart,
    ) {
        // Spinner until the first emission or failure; after that the content branch stays for
        // good.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.Center),
                color = Color.LightGray
            )
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top, modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center),) {
                Text(
                    text = stringResource(id = Strings.text_select_the_type_of_interest),
                    color = colorResource(Color2.color_0xFFFFFFFF),
                    fontSize = with(density) { 28.dp.toSp() },
                    lineHeight = with(density) {
                        37.dp.toSp()
                    },
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(id = Strings.text_get_more_accurate_recommendations),
                    color = colorResource(Color2.color_0x99FFFFFF),
                    fontSize = with(density) { 15.dp.toSp() },
                    lineHeight = with(density) {
                        20.dp.toSp()
                    },
                )
                // The gap depends on AppHelper.isEnabled(): 60dp when true, 40dp when false.
                Spacer(modifier = Modifier.height(if (AppHelper.isEnabled()) 60.dp else 40.dp))
                // The item count follows tagMap.size, so the grid rebuilds whenever an emission
                // refills the map.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(horizontal = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    content = {
                        items(
                            count = tagMap.size,
                        ) { index ->
                            val key = tagMap.keys.toList()[index]
                            // The key is picked by position in a key list rebuilt for each item,
                            // and its flag is read back from the map, so the chip shows the
                            // current state.
                            val selected = tagMap[key] ?: false
                            Box(
                                contentAlignment = Alignment.TopStart, modifier = Modifier
                                    .height(42.dp)
                                    .background(
                                        if (selected) colorResource(id = Color2.color_0x1FFF002B) else colorResource(id = Color2.color_0x0fFFFFFF),
                                        RoundedCornerShape(8.dp)
                                    )
                                    .clickable {
                                        // Writing the state map recomposes this chip, which
                                        // recaptures the new flag for the next tap, along with the
                                        // submit button that reads the same map.
                                        tagMap[key] = !selected
                                    }) {
                                Text(
                                    text = key,
                                    modifier = Modifier.align(Alignment.Center),
                                    color = if (selected) colorResource(id = Color2.color_0xFFFF1A40) else colorResource(id = Color2.color_0xFFFFFFFF),
                                    fontSize = with(density) { 16.dp.toSp() },
                                    lineHeight = with(density) {
                                        21.dp.toSp()
                                    },
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                    })
                // Reverses the earlier check: 50dp when AppHelper.isEnabled() is false, 60dp when
                // true.
                Spacer(modifier = Modifier.height(if (!AppHelper.isEnabled()) 50.dp else 60.dp))
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp),) {
                    // The "change a batch" button. Incrementing currentPage restarts the effect
                    // above, which drops all current selections.
                    Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .background(
                            colorResource(id = Color2.color_0x24FFFFFF), RoundedCornerShape(10.dp)
                        )
                        .clickable { currentPage++ },
                    ) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                            .fillMaxHeight()
                            .align(Alignment.Center),)
                        {
                            Icon(
                                painter = painterResource(id = DrawableRes2.ic_username_refresh),
                                contentDescription = "",
                                modifier = Modifier.size(20.dp),
                                tint = colorResource(id = Color2.color_0xCCFFFFFF)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = stringResource(id = Strings.text_change_a_batch),
                                modifier = Modifier,
                                color = colorResource(id = Color2.color_0xCCFFFFFF),
                                fontSize = with(density) { 16.dp.toSp() },
                                lineHeight = with(density) {
                                    20.dp.toSp()
                                },
                                textAlign = TextAlign.Center,
                            )
                        }

                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    // The submit button works only with at least one tag selected. With none, the
                    // colour copy dims the background to 0.3 and the later alpha modifier dims the
                    // label drawn inside it.
                    Box(contentAlignment = Alignment.TopStart, modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .background(
                            colorResource(id = Color2.color_0xFFFF002B).copy(
                                alpha = if (tagMap.filter { it.value }.keys.isEmpty()) 0.3f else 1f
                            ), RoundedCornerShape(10.dp)
                        )
                        .clickable(
                            enabled = tagMap.filter { it.value }.isNotEmpty()
                        ) {
                            // The submit event is posted before the save and the toast, in that
                            // order.
                            CoroutineScope(Dispatchers.Main.immediate).launch {
                                AppControlCenter.obtain<ComponentBridge.Analyzer>().post(
                                    ComponentBridge.authenticator("step=submit")
                                        .recoveryFactor()
                                )
                            }
                            // Only selected tags are sent; unselected keys are filtered out.
                            val map = tagMap.filter { it.value }
                            val keys = map.keys.toList()
                            // After saving, the selections and loading state are left as they are,
                            // so the button stays enabled and the card keeps showing.
                            model.save(keys)
                            CustomToastUtil.showTop(ctx, Strings.text_relevant_content_will_be_recommended)

                        }
                        .alpha(
                            if (tagMap
                                    .filter { it.value }
                                    .keys
                                    .isEmpty()
                            ) {
                                0.3F
                            } else {
                                1F
                            }
                        ),) {
                        Text(
                            text = if (tagMap
                                    .filter { it.value }
                                    .keys
                                    .isEmpty()
                            ) {
                                stringResource(id = Strings.text_submit)
                            } else {
                                // The label carries the selected count in full-width parentheses,
                                // e.g. three selected tags give the submit text followed by "（3）".
                                stringResource(id = Strings.text_submit) + "（" + tagMap
                                    .filter { it.value }
                                    .keys.size + "）"
                            },
                            modifier = Modifier.align(Alignment.Center),
                            color = colorResource(id = Color2.color_0xFFFFFFFF),
                            fontSize = with(density) { 16.dp.toSp() },
                            lineHeight = with(density) {
                                20.dp.toSp()
                            },
                            textAlign = TextAlign.Center,
                        )
                    }
                }

            }
            // Hint row pinned to the bottom centre of the card, outside the Column, and shown only
            // once loading has finished.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),) {
                Icon(
                    painter = painterResource(id = DrawableRes2.icon_up_scrolling),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp),
                    tint = colorResource(id = Color2.color_0x80FFFFFF)
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(id = Strings.text_swipe_up_to_continue_watching),
                    modifier = Modifier,
                    color = colorResource(id = Color2.color_0x80FFFFFF),
                    fontSize = with(density) { 13.dp.toSp() },
                    lineHeight = with(density) {
                        17.dp.toSp()
                    },
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
