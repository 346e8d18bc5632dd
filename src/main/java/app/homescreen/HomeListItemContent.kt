/*
 * Renders one cell of the home feed's staggered grid. For each index, HomeListItemContent picks
 * one card composable from the item's flags and data, checking them in a fixed priority order. It
 * wires each card's clicks to handler objects built from the shared view models, the offset state
 * and the index callback. Composing a cell also has side effects: near the end of the community
 * list it requests the next page, and the weekly and preference cards record when they were shown
 * in SPUtils stores, which the helper functions read back to decide whether the cards appear
 * again. Handlers that need the grid position get it from computeSpan, which shifts it by one when
 * a banner is present.
 */
package app.homescreen

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.torrerex.storyline.biz_mainpage.main.main.item.HomeListV2Item
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.CommunityContentViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.PreferenceCardViewModel
import app.config.RemoteConfigManager
import app.device.AppHelper
import com.blankj.utilcode.util.SPUtils
import kotlinx.coroutines.delay
import java.util.Calendar
import kotlin.ranges.coerceAtLeast

/**
 * Holds everything the cell needs across compositions. spanFlag is passed to computeSpan as the
 * banner flag. flagState is shared by the long-press and preference handlers. indexCallback is
 * handed to every click handler that reports a position.
 */
internal class HomeListItemContent(
    private val items: List<HomeListV2Item>,
    private val communityModel: CommunityContentViewModel,
    private val mainModel: MainViewModel,
    private val spanFlag: Boolean,
    private val highlighted: Boolean,
    private val preferenceModel: PreferenceCardViewModel,
    private val flagState: MutableState<Offset>,
    private val indexCallback: (Int) -> Unit
) {
    /**
     * The when chain is checked top to bottom, so an item matching several conditions gets the
     * first card listed. For example, a history item at the weekly card position renders the
     * weekly card while that card is due.
     */
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        // The caller must pass an index inside items, because nothing here checks the range.
        val listItem = items[index]
        // Paging is driven by composition: composing any cell within the last three positions of
        // the community list calls loadMore until loading is done. For example, with 20 loaded
        // items, indices 17 and up trigger it. The check uses communityModel.items, not the list
        // passed in.
        if (!communityModel.isLoadDone() && index >= communityModel.items.size - 3) {
            communityModel.loadMore()
        }
        // Read once so that the preference interval check and the time handed to
        // PreferenceCardSessionSaver are the same instant.
        val now = System.currentTimeMillis()
        val outerModifier = Modifier
            .padding(
                top = if (AppHelper.isSquareScreen()) {
                    // On square screens the first four cells get no top gap, elsewhere only the
                    // first two. For example, square index 3 gives 0dp and index 4 gives 8dp,
                    // while non-square index 2 gives 8dp.
                    if (index != 0 && index != 1 && index != 2 && index != 3) 8.dp else 0.dp
                } else if (index == 0 || index == 1) 0.dp else 8.dp
            )
            .fillMaxWidth()
        // Highlighted mode switches card backgrounds from white to a dark gray.
        val card = if (highlighted) Color(0xFF262626) else Color.White

        when {
            // Quick preference cards take precedence over every other layout, and the grid index
            // is passed as userId.
            listItem.isQuickPreference -> QuickPreferenceCard(
                modifier = outerModifier,
                userId = index,
                scope = mainModel.viewModelScope,
                onSubmitted = QuickPreferenceSubmitAction(communityModel)
            )

            listItem.showWatchedCard -> {
                // Span-adjusted position: for example, index 3 becomes 4 when spanFlag is true.
                // The click action receives this value, while the card itself gets the raw index.
                val index2 = computeSpan(index, spanFlag)
                // Barrage comments are looked up by the item's oneId and are null when the item or
                // its id is missing.
                WatchedItemCard(
                    item = listItem,
                    modifier = outerModifier,
                    index = index,
                    scope = mainModel.viewModelScope,
                    onClick = WatchedCardAction(communityModel, index2),
                    comments = listItem.item?.oneId?.let { id -> communityModel.barrageComments[id] },
                    onPreferenceVisibilityEffect = PreferenceStateToggle(flagState, mainModel),
                    onItemPlayClick = WatchedItemClickHandler(indexCallback, communityModel, listItem)
                )
            }

            else -> {
                // Position of the weekly card; -1 when no play list index is configured
                val startIndex = RemoteConfigManager.instance.playListDtoConfig?.index
                    ?.let { (it.toInt() - 1).coerceAtLeast(0) } ?: -1
                // A configured index of 3 puts the weekly card at grid index 2, and values of 1 or
                // below put it at 0. With -1 the first branch never matches.
                when {
                    // Only the day of year is compared. Once WeeklyCardEffect has stored today's
                    // day, later compositions of this slot fall through to the remaining branches.
                    index == startIndex && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != lastWeeklyCardDay() -> {
                        // Keyed on Unit, so the effect runs once each time this branch enters
                        // composition, not on every recomposition.
                        LaunchedEffect(Unit, WeeklyCardEffect())
                        WeeklyCard(
                            modifier = outerModifier,
                            index = index,
                            scope = mainModel.viewModelScope,
                            backgroundColor = card,
                            onClick = SearchIndexOffsetCallback(indexCallback)
                        )
                    }

                    (listItem.item?.commentPlayOrder ?: 0) > 0 &&
                        !listItem.item?.commentReviewId.isNullOrEmpty() &&
                        !listItem.item?.commentCoverColor.isNullOrEmpty() &&
                        !listItem.item?.appraisalGeneratePicUrl.isNullOrEmpty() -> {
                        // A comment card needs a positive play order and a non-empty review id,
                        // cover color and picture URL. A null item fails these checks and falls to
                        // the next branch.
                        CommentCard(
                            modifier = outerModifier,
                            index = index,
                            scope = mainModel.viewModelScope,
                            item = listItem,
                            backgroundColor = card,
                            enableHistory = highlighted,
                            onItemLongPressed = VideoLongPressHandler(flagState, mainModel, listItem),
                            showBottomBox = MainBottomBoxSetter(mainModel),
                            onPlayCallback = PlayerOpenCallback(indexCallback, communityModel, listItem)
                        )
                    }

                    listItem.rankList?.isNotEmpty() == true -> {
                        // Only the first ranking is shown; element 0 exists because the check
                        // above required a non-empty list. totalCount is fixed at 0.
                        RankItemCardV2(
                            rank = listItem.rankList!![0],
                            modifier = outerModifier,
                            index = index,
                            totalCount = 0,
                            onClick = RankIndexOffsetCallback(indexCallback)
                        )
                    }

                    listItem.isHistory -> {
                        // History items reach this card only when none of the weekly, comment or
                        // rank conditions matched.
                        LastVisibleCard(
                            mainViewModel = mainModel,
                            modifier = outerModifier,
                            item = listItem,
                            index = index,
                            onItemLongClick = ItemLongPressHandler(flagState, mainModel),
                            onClick = ListIndexOffsetCallback(indexCallback)
                        )
                    }

                    (
                        index == 7 && 
                            (
                                communityModel.showPreferenceCardInSession ||
                                    now - lastPreferenceTime() > RemoteConfigManager.instance.preferenceStep * 24 * 60 * 60 * 1000L
                            )
                        ) -> {
                        // Index 7 shows the preference flow when the session flag is set or more
                        // than preferenceStep days have passed since the stored time. For example,
                        // a step of 3 needs over 259,200,000 ms, and with nothing stored the time
                        // is 0, so the check passes.
                        LaunchedEffect(Unit, PreferenceCardSessionSaver(communityModel, now))
                        // Remembered per slot and handed to ItemPreference as preferenceState. It
                        // starts false, so the picker shows until this state or the global done
                        // flag turns true.
                        val showPreferenceState1 = remember { mutableStateOf(false) }
                        // Restarts whenever the flag changes. The pending delay is cancelled if
                        // the flag flips back or the slot leaves composition, so the fetch runs
                        // only if the flag stays true for 100 ms.
                        LaunchedEffect(showPreferenceState1.value) {
                            if (!showPreferenceState1.value) return@LaunchedEffect
                            delay(100)
                            if (RemoteConfigManager.instance.sessionInsert) {
                                // Runs only while the remote sessionInsert switch is on, calling
                                // fetchAndInsertAfter with 4.
                                communityModel.fetchAndInsertAfter(4)
                            }
                        }
                        // Either the global done flag or this slot's local state switches the slot
                        // from the picker to a normal item card.
                        val showPreferenceOption = PreferenceCardViewModel.preferenceDone.value || showPreferenceState1.value
                        // Keyed on the combined flag, so the visibility effect reruns with the new
                        // value each time it changes.
                        LaunchedEffect(showPreferenceOption, PreferenceCardVisibilityEffect(communityModel, showPreferenceOption))
                        if (showPreferenceOption) {
                            // The card shown after preferences are done never plays inline and
                            // gets no barrage comments.
                            ItemCard(
                                item = listItem,
                                modifier = outerModifier,
                                backgroundColor = card,
                                enableHistory = highlighted,
                                exposedItems = exposedItems,
                                scope = mainModel.viewModelScope,
                                isPlaying = false,
                                index = index,
                                onItemPlayClick = PreferenceItemClickHandler(flagState, mainModel),
                                removeItem = PreferenceItemDismissHandler(mainModel),
                                onItemClick = ItemCardClickHandler(indexCallback, communityModel, listItem),
                                from = "homepage_interaction"
                            )
                        } else {
                            // The picker is sized by a fixed width-to-height ratio rather than by
                            // its content.
                            ItemPreference(
                                modifier = outerModifier.aspectRatio(0.71484375f),
                                index = index,
                                scope = mainModel.viewModelScope,
                                preferenceState = showPreferenceState1,
                                preferenceViewModel = preferenceModel
                            )
                        }
                    }

                    else -> {
                        val oneId = listItem.item?.oneId
                        val comments2 = oneId?.let { communityModel.barrageComments[it] }
                        val winner = communityModel.getActiveMediaWinner()
                        val index3 = computeSpan(index, spanFlag)
                        // Inline playback is on only when the active media winner is a small card
                        // at this span-adjusted position and the fragment is visible. For example,
                        // with spanFlag true, index 4 plays when the winner's index is 5.
                        val isPlaying =
                            winner is FeedItemState.SmallCardItem &&
                                winner.index == index3 &&
                                communityModel.isFragmentVisible()
                        // The same winner read above is passed to MediaWinnerPlayHandler together
                        // with the span-adjusted position.
                        ItemCard(
                            item = listItem,
                            modifier = outerModifier,
                            backgroundColor = card,
                            onSmallCardPlayerReleased = MediaWinnerPlayHandler(winner, index3),
                            comments = comments2,
                            enableHistory = highlighted,
                            exposedItems = exposedItems,
                            scope = mainModel.viewModelScope,
                            isPlaying = isPlaying,
                            index = index,
                            onItemPlayClick = ItemCardPlayHandler(flagState, mainModel),
                            removeItem = ItemCardDismissHandler(mainModel),
                            onItemClick = ItemCardCommentHandler(indexCallback, communityModel, listItem),
                            from = "homepage_interaction"
                        )
                    }
                }
            }
        }
    }
}

// The grid index of a feed item: a banner takes grid slot 0, so with one the items sit one further on.
private fun computeSpan(index: Int, hasBanner: Boolean): Int = if (hasBanner) index + 1 else index

// Day of year on which the weekly card was last shown (WeeklyCardEffect stores it), -1 before the first.
private fun lastWeeklyCardDay(): Int = SPUtils.getInstance("weekly_card_time").getInt("last_weekly_card_day", -1)

// When the preference card was last shown (PreferenceCardSessionSaver stores it), 0 before the first.
private fun lastPreferenceTime(): Long = SPUtils.getInstance("preference_time").getLong("last_preference_feature_time", 0L)
