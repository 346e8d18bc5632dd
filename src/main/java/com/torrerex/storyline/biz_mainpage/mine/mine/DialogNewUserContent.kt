/*
 * Builds a bottom-sheet style Compose panel where a user sets an avatar and a nickname, driven
 * entirely by MutableState holders the caller passes in. Reading their values here means the panel
 * recomposes whenever the caller or a handler changes them. The close icon writes false to
 * dialogState, and the camera badge writes true to takePhotoDialogState. The nickname row hands
 * scope and userNameState to randomizeUserName. The confirm box passes every state, userInfo and
 * context to saveUserInfo. The avatar shows takePhotoPathState's value, and the button's opacity
 * compares the current name and photo against userInfo.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_resource.R
import kotlinx.coroutines.CoroutineScope

// Dialog body for completing a new user's profile: avatar, nickname and confirm button.
@Composable
private fun dialogNewUserContent(
    userInfo: UserInfo?,
    dialogState: MutableState<Boolean>,
    takePhotoDialogState: MutableState<Boolean>,
    takePhotoPathState: MutableState<String>,
    stateLoadingState: MutableState<Boolean>,
    userNameState: MutableState<String>,
    context: Context,
    density: Density,
    scope: CoroutineScope,
) {
    // The outer Box fills the whole area so the Column can be pinned to BottomCenter. Only the
    // Column's top corners are rounded, so it reads as a sheet rising from the bottom edge.
    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color(0xFFF7F7F7.toInt()),
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                )
                .align(Alignment.BottomCenter), // 对齐到底部
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            //头部-上部分
            Spacer(
                modifier = Modifier
                    .padding(top = 8.dp, bottom = 13.dp)
                    .width(60.dp)
                    .height(3.dp)
                    .background(Color(0x1A000000.toInt()))
            )

            //头部-下部分
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This 20dp spacer mirrors the 20dp close icon on the right. With equal widths on
                // both sides, the weighted title centred in its slot is also centred in the row.
                Spacer(modifier = Modifier.width(20.dp))
                // Sizes are written in dp and converted with density. Dp.toSp divides by the font
                // scale, so the text keeps the same physical size whatever the system font setting
                // is.
                Text(
                    modifier = Modifier.weight(1f),
                    text = "完善个人信息",
                    color = Color(0x99000000.toInt()),
                    fontSize = with(density) { 14.dp.toSp() },
                    lineHeight = with(density) { 14.dp.toSp() },
                    textAlign = TextAlign.Center
                )
                // Closing only writes false to dialogState. The nickname and photo states keep
                // whatever values they hold.
                Icon(
                    painter = painterResource(R.drawable.immersive_comment_close),
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable { dialogState.value = false },
                    tint = Color.Black
                )
            }

            //头像
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
            ) {
                // The 86dp box is slightly larger than the 80dp avatar. This leaves room for the
                // 30dp camera badge at BottomEnd to overlap the avatar's lower-right edge.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(86.dp)
                ) {
                    // The default image is drawn first and AsyncImage second, so the loaded photo
                    // covers it. Whenever AsyncImage draws nothing for takePhotoPathState, the
                    // default picture stays visible.
                    Box
                    {
                        // 头像图片
                        Image(
                            painter = painterResource(id = R.drawable.ic_user_default),
                            contentDescription = "avatar",
                            modifier = Modifier
                                .align(Alignment.Center) // 居中
                                .size(80.dp),
                            contentScale = ContentScale.Crop
                        )

                        // 头像图片
                        AsyncImage(
                            model = takePhotoPathState.value,
                            contentDescription = "avatar",
                                modifier = Modifier
                                    .align(Alignment.Center) // 居中
                                    .clip(CircleShape)
                                    .size(80.dp),
                            contentScale = ContentScale.Crop
                        )
                    }

                    // 拍照按钮
                    Image(
                        painter = painterResource(id = R.drawable.ic_user_takephoto),
                        contentDescription = "",
                        modifier = Modifier
                            .align(Alignment.BottomEnd) // 右下角
                            .size(30.dp)
                            .clickable { takePhotoDialogState.value = true }, // 点击事件
                        contentScale = ContentScale.Crop
                    )
                }
            }

            //昵称
            Spacer(modifier = Modifier.height(35.dp))
            // Padding, background and padding again give a 12dp outer margin, a white rounded
            // card, and 16dp inner spacing around the label, name and refresh controls.
            Row(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .fillMaxWidth()
                    .height(53.dp)
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 昵称
                Text(
                    text = "昵称",
                    color = Color(0x99000000.toInt()),
                    fontSize = with(density) { 16.dp.toSp() },
                    lineHeight = with(density) { 21.dp.toSp() },
                )
                // weight(1f) gives the current name all the space left after the label and the
                // refresh controls. A long name stays on one line and ends in an ellipsis instead
                // of pushing the controls off the row.
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp),
                    text = userNameState.value,
                    color = Color.Black,
                    fontSize = with(density) { 16.dp.toSp() },
                    lineHeight = with(density) { 21.dp.toSp() },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The text label and the refresh icon both call randomizeUserName with the same
                // arguments, so tapping either one has the same effect.
                Text(
                    text = "换一个",
                    color = Color(0x66000000.toInt()),
                    fontSize = with(density) { 14.dp.toSp() },
                    lineHeight = with(density) { 19.dp.toSp() },
                    modifier = Modifier.clickable { randomizeUserName(scope, userNameState) }
                )
                // The 4dp gap separates the label from the 16dp refresh icon while keeping them
                // visually grouped as one control.
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    painter = painterResource(id = R.drawable.ic_username_refresh),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                        .clickable { randomizeUserName(scope, userNameState) },
                    tint = Color(0x4D000000.toInt())
                )
            }

            //按钮
            Spacer(modifier = Modifier.height(20.dp))
            // A null userInfo falls back to empty strings. Comparing against them makes any
            // non-empty name or photo path count as a change.
            val name = userInfo?.userName ?: ""
            val img = userInfo?.avatarUrl ?: ""
            // Alpha drops to 0.3 only when both the name and the photo path equal the originals.
            // For example, with userName "A" and avatarUrl "u", the states "A" and "u" give 0.3,
            // while changing either one gives 1. The clickable is not conditioned on this, so
            // saveUserInfo runs on every tap.
            Box(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(48.dp)
                    .background(
                        Color(0xFFFF002B).copy(
                            alpha = if (userNameState.value == name && takePhotoPathState.value == img) 0.3f else 1f
                        ), RoundedCornerShape(10.dp)
                    )
                    .clickable { saveUserInfo(userNameState, userInfo, takePhotoPathState, scope, stateLoadingState, dialogState, context) }
            ) {
                // The label is centred inside the fixed 48dp box, and maxLines keeps it to one
                // line.
                Text(
                    modifier = Modifier
                        .align(Alignment.Center),
                    text = "确认修改",
                    color = Color.White,
                    fontSize = with(density) { 16.dp.toSp() },
                    lineHeight = with(density) { 21.dp.toSp() },
                    maxLines = 1,
                )
            }

            // The trailing spacer keeps the confirm button 20dp above the bottom of the sheet.
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}
