/*
 * Draws the profile header of the mine page and collapses it as the page scrolls. The caller
 * passes in stateHeightDp, a negative offset that grows as the header collapses. From it the
 * composable derives one factor, alpha, which shrinks the box height, shifts it upward, fades it
 * and scales the avatar down. The content branches on whether userInfo is null: with a user it
 * shows the name and an edit link to AccountActivity, and without one it shows a login link and a
 * login button, both of which call AccountManager.login in a coroutine. loginLoading is received
 * but not read here.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_account.presentation.screen.AccountActivity
import com.torrerex.storyline.biz_account.util.AccountManager
import kotlinx.coroutines.launch
import kotlin.math.pow

private val Color_0x66000000: Color = Color(1711276032)
private val Color_0xFFFF002B: Color = Color(4294901803L)
private val Color_0xFFF3F3F3: Color = Color(4294177779L)

@Composable
fun UserActionBar(
    userInfo: UserInfo?,
    loginLoading: MutableState<Boolean>,
    stateHeightDp: MutableState<Dp>
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Fades and shrinks the bar as the header collapses (stateHeightDp goes negative)
    val alpha = stateHeightDp.value.value / 94.dp.value + 1f
    // The scope is tied to this composition, so a login coroutine launched from it is cancelled if
    // the bar leaves the composition.
    val scope = rememberCoroutineScope()
    // The height and the upward offset both follow stateHeightDp. At -94dp the box is 18dp tall
    // and moved up 94dp. Raising alpha to the tenth power keeps the bar nearly opaque early on and
    // then fades it sharply: at alpha 0.5 the opacity is about 0.001.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(112.dp + stateHeightDp.value)
            .offset(y = stateHeightDp.value)
            .alpha(alpha.pow(10)),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .padding(
                    top = 20.dp
                )
                .padding(horizontal = 16.dp)
                .height(56.dp)
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The placeholder is drawn first and the AsyncImage is stacked on top of it at the
            // same size and clip, so the placeholder shows through wherever the remote image has
            // not drawn, such as when avatarUrl is null.
            Box {
                // 占位图
                val painter = painterResource(id = R.drawable.ic_user_default)
                Image(
                    painter = painter,
                    contentDescription = "User Avatar",
                    modifier = Modifier
                        .size(56.dp - 20.dp * (1f - alpha))
                        .clip(CircleShape)
                        .border(
                            width = 1.dp,
                            color = Color_0xFFF3F3F3,
                            shape = CircleShape
                        ),
                    contentScale = ContentScale.Crop
                )
                AsyncImage(
                    model = userInfo?.avatarUrl,
                    contentDescription = "User Avatar",
                    modifier = Modifier
                        .size(56.dp - 20.dp * (1f - alpha))
                        .clip(CircleShape)
                        .border(
                            width = 1.dp,
                            color = Color_0xFFF3F3F3,
                            shape = CircleShape
                        ),
                    contentScale = ContentScale.Crop
                )
            }

            // weight(1f) lets this column take all the width left over by the avatar and, when
            // shown, the login button, which pushes that button to the end of the row.
            Column(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .weight(1f)
                    .height(56.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With no user, a fixed fallback string is shown in place of the name.
                Text(
                    text = userInfo?.userName ?: "未登录",
                    modifier = Modifier.padding(top = 4.5.dp),
                    color = Color.Black,
                    fontSize = with(density) { 18.dp.toSp() },
                    lineHeight = with(density) { 24.dp.toSp() }
                )

                Row(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .clickable {
                            // The same link does different things. A logged-in user is sent to
                            // AccountActivity to edit the profile, and a logged-out user starts
                            // the login flow.
                            if (userInfo != null) {
                                AccountActivity.startActivity(context)
                            } else {
                                scope.launch {
                                    AccountManager.login(context)
                                }
                            }
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = if (userInfo != null) "编辑个人信息" else "解锁完整个人信息",
                        color = Color_0x66000000,
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() }
                    )
                    // The arrow icon appears only in the logged-in case, next to the edit text.
                    if (userInfo != null) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_next_minepage),
                            contentDescription = "Edit",
                            modifier = Modifier
                                .padding(start = 2.dp)
                                .size(12.dp)
                        )
                    }
                }
            }
            // The button is only in the layout when no user is present, so a logged-in row holds
            // just the avatar and the text column.
            if (userInfo == null) {
                Box(
                    modifier = Modifier
                        .height(36.dp)
                        .background(
                            color = Color_0xFFFF002B,
                            shape = RoundedCornerShape(8.dp)
                        )
                        .padding(
                            horizontal = 16.dp,
                            vertical = 8.dp
                        )
                        .clickable { scope.launch { AccountManager.login(context) } }
                ) {
                    Text(
                        text = "立即登录",
                        modifier =
                            Modifier
                                .align(Alignment.Center),
                        color = Color.White,
                        fontSize = with(density) { 14.dp.toSp() },
                        lineHeight = with(density) { 19.dp.toSp() }
                    )
                }
            }
        }
    }
}
