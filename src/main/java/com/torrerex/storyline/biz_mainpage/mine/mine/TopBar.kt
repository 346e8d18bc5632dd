/*
 * Draws a fixed-height header row whose avatar opacity follows a height state owned and written by
 * the caller. Each icon button at the end of the row launches an activity from the composition's
 * context. Every change to stateHeightDp recomposes this row and recomputes the avatar opacity.
 * The avatar is drawn only when user info is present.
 */
package com.torrerex.storyline.biz_mainpage.mine.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.storyline.base_data.account.entity.UserInfo
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_mainpage.mine.preference.PreferenceActivity
import com.torrerex.storyline.biz_mainpage.mine.setting.SettingActivity

// Top bar of the mine screen: the avatar and the two icon buttons that open
// the preference and setting pages.
@Composable
fun TopBar(userInfo: UserInfo?, stateHeightDp: MutableState<Dp>) {

    // Captured during composition so the click lambdas below can start activities with it.
    val context = LocalContext.current

    // The avatar fades in as the header collapses
    val alpha = ((stateHeightDp.value)/(94.dp)) + 1
    // The top padding sits outside the 56dp height, while the horizontal padding is taken from
    // inside the full width.
    Row(
        modifier = Modifier
            .padding(top = 10.08.dp)
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without user info no avatar is drawn, but the Spacer still pushes both buttons to the
        // right edge.
        userInfo?.let { userInfo ->
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                // The drawn opacity is 1 - alpha, which reduces to -stateHeightDp / 94dp. At 0dp
                // it is 0, at -47dp it is 0.5 and at -94dp it is 1, while positive heights give a
                // negative value.
                Image(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(CircleShape)
                        .alpha(1-alpha),
                    painter = painterResource(R.drawable.ic_user_default),
                    contentDescription = userInfo.userName,
                    contentScale = ContentScale.Crop
                )
                // Stacked over the default image in the same Box with the same size, clip and
                // opacity, so the default shows wherever the remote image has not drawn.
                AsyncImage(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(CircleShape)
                        .alpha(1-alpha),
                    model = userInfo.avatarUrl,
                    contentDescription = userInfo.userName,
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // Takes all leftover width, which puts the avatar at the start and the buttons at the end.
        Spacer(Modifier.weight(1f))
        // The end padding is added outside the 28dp size, which leaves a 16dp gap before the
        // setting button.
        IconButton(
            onClick = { PreferenceActivity.start(context) },
            modifier = Modifier
                .padding(end = 16.dp)
                .size(28.dp)
        ) {
            Icon(
                modifier = Modifier.size(28.dp),
                imageVector =  ImageVector.vectorResource(id = R.drawable.ic_preference),
                contentDescription = "preference"
            )
        }
        // This is the last item in the row, so it sits against the row's 20dp end padding.
        IconButton(
            onClick = { SettingActivity.start(context) },
            modifier = Modifier.size(28.dp)
        ) {
            Icon(
                modifier = Modifier.size(28.dp),
                imageVector =  ImageVector.vectorResource(id = R.drawable.ic_setting),
                contentDescription = "setting"
            )
        }
    }
}
