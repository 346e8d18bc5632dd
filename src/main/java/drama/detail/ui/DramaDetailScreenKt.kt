package drama.detail.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.airbnb.lottie.LottieComposition
import com.torrerex.storyline.base_data.main.entity.ActorInfo
import com.torrerex.storyline.base_data.video.entity.CommentEntity
import com.torrerex.storyline.base_data.video.entity.CommentReplyEntity
import com.torrerex.storyline.biz_mainpage.trending.detail.viewmmodel.DramaDetailActViewModel
import app.common.res.ColorRes
import app.res.Color2
import app.res.DrawableRes2
import app.device.AppHelper
import app.selritro.SelriTroManager
import anim.LottieSpec
import kotlinx.coroutines.CoroutineScope

@JvmField
val items: MutableList<Any> = ArrayList<Any>()

@JvmField
val hiddenItems: MutableList<Any> = ArrayList<Any>()

@JvmField
val lock: Any = Any()

fun replayCommentReply(entity: CommentReplyEntity, model: DramaDetailActViewModel, context: Context, rememberCoroutineScope: CoroutineScope, dramaDetail: CommentEntity, selriTroManager: SelriTroManager) {
  // Collapses repeated taps: a second call under the same "replay-support" key within 1000 ms is
  // expected to be dropped, so a double tap does not toggle support twice.
  AppHelper.runWithKeyGuard("replay-support", 1000) {
    toggleCommentSupport(entity, model, context, rememberCoroutineScope, dramaDetail, selriTroManager)
  }
}

fun LottieSpec.toLottieComposition(): LottieComposition {
  return readComposition(this)
}

fun setStateFlag(flag: MutableState<Boolean>, value: Boolean) {
  flag.value = value
}

@Composable
private fun ActorRow(actorInfoList: List<ActorInfo>, starColor: Color, model: DramaDetailActViewModel, isLeft: Boolean = false) {
  val rememberCoroutineScope = rememberCoroutineScope()
  val context = LocalContext.current
  val state = rememberLazyListState()
  val paddingValues = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
  val arrangement = Arrangement.spacedBy(18.dp)
  // Width measurement is delegated to measureWithPadding16, which receives the full-width
  // constraints before the row lays out.
  val modifier = Modifier.fillMaxWidth().layout { measurable, constraints ->
    measureWithPadding16(
      this,
      measurable,
      constraints,
    )
  }
  LazyRow(modifier, state, paddingValues, false, arrangement) {
    populateActorRow(
      actorInfoList,
      starColor,
      model,
      context,
      this,
    )
  }
  // Exposure tracking watches the same list state as the row, so visible indices map straight into
  // actorInfoList.
  HandleLazyRowExpose(state, actorInfoList, { index, item ->
    launchActorAction(
      rememberCoroutineScope,
      index,
      item,
    )
  }, model, false)
}

@Composable
private fun ActorItem(actorInfo: ActorInfo, starColor: Color, onFollowClick: (ActorInfo) -> Unit) {
  val context = LocalContext.current
  val scaling = LocalDensity.current
  // interactionSource and indication are null, so taps show no ripple.
  Column(
    Modifier.width(70.dp).clickable(interactionSource = null, indication = null, onClick = { openActorDetail(context, actorInfo) }),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Box(Modifier.padding(horizontal = 7.dp, vertical = 0.dp).height(60.dp)) {
      // RGB_565 halves bitmap memory against ARGB_8888 but has no alpha; the circular clip on the
      // image does the rounding, so no transparency is needed in the bitmap.
      val imageRequest = ImageRequest.Builder(context)
          .data(actorInfo.avatarUrl)
          .bitmapConfig(Bitmap.Config.RGB_565)
          .placeholder(DrawableRes2.ic_user_default)
          .error(DrawableRes2.ic_user_default)
          .allowHardware(true)
          .crossfade(false)
          .build()
      // Placeholder and error are null here because the request already supplies the default
      // avatar for both.
      AsyncImage(model = imageRequest, contentDescription = "头像", modifier = Modifier.size(50.dp).clip(CircleShape), placeholder = null, error = null, contentScale = ContentScale.FillBounds)
      // Fans get a filled accent circle with a white icon; non-fans get a white circle with the
      // icon tinted by starColor, so the icon always contrasts with its background.
      val followColor = if (actorInfo.isFans) colorResource(Color2.color_0xFFFF0D62) else Color.White
      // This follow button sits inside the column's clickable area; it has its own clickable so
      // that a tap on it runs the follow callback instead of opening actor detail.
      Box(Modifier.size(20.dp).background(followColor, CircleShape).align(Alignment.BottomCenter).clickable(interactionSource = null, indication = null, onClick = { invokeActorClick(onFollowClick, actorInfo) }), contentAlignment = Alignment.Center) {
        if (actorInfo.isFans) {
          Icon(painterResource(DrawableRes2.ic_drama_detail_act_actor_followed), "followed", Modifier.size(10.dp), Color.White)
        } else {
          Icon(painterResource(DrawableRes2.ic_drama_detail_act_actor_follow), "follow", Modifier.size(10.dp), starColor)
        }
      }
    }
    Spacer(Modifier.height(8.dp))
    // Font sizes go through dp.toSp, which cancels the user's font scale: 13.dp stays the same
    // physical size at any system text size, keeping names inside the 70.dp column.
    Text(actorInfo.name ?: "", color = colorResource(ColorRes.white), fontSize = with(scaling) { 13.dp.toSp() }, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1)
    val rolePlayingName = actorInfo.rolePlayingName
    // The role line and its spacer appear only when a role name exists, so actors without one take
    // up less height.
    if (!rolePlayingName.isNullOrEmpty()) {
      Spacer(Modifier.height(3.dp))
      Text("饰 ${actorInfo.rolePlayingName}", color = colorResource(ColorRes.white_60_transparent), fontSize = with(scaling) { 12.dp.toSp() }, fontWeight = FontWeight.Normal, textAlign = TextAlign.Center, lineHeight = with(scaling) { 17.dp.toSp() }, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
  }
}
