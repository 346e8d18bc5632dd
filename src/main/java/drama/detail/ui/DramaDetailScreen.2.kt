package drama.detail.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.collect.CollectAndHistoryManager
import app.selritro.SelriTroManager
import app.res.Color2
import app.res.DrawableRes2
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel

// This file shows part of the drama detail screen: the bottom bar with its comment
// and play buttons. The members below are declared elsewhere in the file and are used here:
// assignBooleanState(MutableState<Boolean>, Boolean)
// launchRecord(CoroutineScope, Context, SelriTroManager, Int)
// playStateVideo(DramaDetailActViewModel, CoroutineScope, Context, Int)
@Composable
fun BottomBar(
    selriTroManager: SelriTroManager,
    viewModel: DramaDetailActViewModel,
    modifier: Modifier,
    bgColor: Color,
    bgEdgeColor: Color,
    position: Int,
) {
    val na = 0.0f
    val mCollectBoolean = remember { mutableStateOf(false) }
    // Darkens the edge color by compositing 30% black over it, giving an opaque fill for the play
    // button.
    val aBg = Color.Black.copy(alpha = 0.3f).compositeOver(bgEdgeColor)
    val mBg = bgColor


    val density = LocalDensity.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()


    // Re-runs whenever the detail's oneId changes or stateCollectVersion is bumped, so the collect
    // state is reread after a collect toggle without a new detail load.
    LaunchedEffect(viewModel.stateVideoDetail?.oneId, viewModel.stateCollectVersion) {
        // Nothing is resolved until the detail has loaded; until then mCollectBoolean keeps its
        // initial false.
        val oneId = viewModel.stateVideoDetail?.oneId ?: return@LaunchedEffect
        // The local collect record is read by viewModel.mOneId, not by the detail's oneId, and
        // when it gives a value that value wins over the server's collect flag.
        val first = CollectAndHistoryManager.getCollectInfo(viewModel.mOneId).first
        if (first!=null){
            assignBooleanState(mCollectBoolean,first)
        }else{
            // With no local record, a server value of true is taken as is, while false or missing
            // falls back to isFollowing, so either source saying collected shows it as collected.
            when(viewModel.stateVideoDetail?.collect){
                true->assignBooleanState(mCollectBoolean,true)
                false->assignBooleanState(mCollectBoolean,CollectAndHistoryManager.isFollowing(oneId))
                // oneId is already non-null here because of the early return above, so the let
                // always runs.
                null-> oneId?.let {
                    assignBooleanState(mCollectBoolean,CollectAndHistoryManager.isFollowing(it))
                }
            }
        }
    }


    Row(
       modifier = modifier
           .height(58.dp)
           .background(Brush.verticalGradient(listOf( mBg.copy(alpha = na),mBg )))
           .padding(start = 24.dp,   end = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .clickable {
                   launchRecord(coroutineScope,context,selriTroManager,position)
                }
                .background(
                    Color.White.copy(alpha = 0.15f).compositeOver(mBg),
                    shape = RoundedCornerShape(100.dp)
                )
                .border(
                    0.3.dp,
                    colorResource(Color2.color_0x4DFFFFFF),
                    shape = RoundedCornerShape(100.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.padding(end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ){
                Image(
                    painter = painterResource(DrawableRes2.ic_drama_detail_btn_comment),
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(Color.White),
                    contentDescription = "write comment",
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    modifier = Modifier,
                    text = "写剧评",
                    color = colorResource(Color2.color_0xFFFFFFFF),
                    fontSize = with(density) { 15.dp.toSp() },
                    fontWeight = FontWeight(330),
                    lineHeight = with(density) { 20.dp.toSp() },
                    maxLines = 1,
                    overflow = TextOverflow.Clip
                )
            }

        }
        // The two buttons each take weight 1f, so after this 12.dp gap they split the remaining
        // width equally.
        Spacer(Modifier.width(12.dp))

        Row(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
                .clickable {
                  playStateVideo(viewModel,coroutineScope = coroutineScope, context = context, position = position)
                }
                .background(
                    aBg,
                    shape = CircleShape
                )
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {

            Image(
                painter = painterResource(DrawableRes2.ic_drama_detail_btn_play),
                contentDescription = "play",
                modifier = Modifier
                    .size(24.dp),
                colorFilter = ColorFilter.tint(Color.White)
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = "立即播放",
                color = colorResource(Color2.color_0xFFFFFFFF),
                fontSize = with(density) { 15.dp.toSp() },
                fontWeight = FontWeight(380),
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}
