/*
 * Builds the content of an invitation dialog in Jetpack Compose from a clipboard check result. A
 * fixed-width gradient card stacks a title row, a description, the inviter's avatar, nickname and
 * invite code, then an assist button and a decline link. A close icon sits below the card. The
 * composable keeps no state: it reads the result's fields and passes taps to two callbacks, so the
 * caller decides when the dialog is shown or dismissed. A private preview renders it with sample
 * data.
 */
package app.fission.invitation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.torrerex.storyline.biz_mainpage.festival.invitation.CheckClipboardResult

import app.common.res.ColorRes
import res.R.drawable as DrawableRes

/**
 * The decline link and the close icon both call onCancel, so the caller cannot tell them apart;
 * only the assist button calls onAssist.
 */
@Composable
fun FissionInvitationDialogContent(
    result: CheckClipboardResult,
    onAssist: () -> Unit,
    onCancel: () -> Unit,
) {
    // The outer column fills the width and centers both the card and the close icon below it.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clip comes before the background so the gradient follows the 20dp corners. The
        // padding comes after it, so the gradient also covers the padded edge. The card has no
        // bottom padding because the decline link at the end adds its own 16dp.
        Column(
            modifier = Modifier
                .width(310.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFFFF7B49),
                            Color(0xFFD91879),
                        ),
                    ),
                )
                .padding(start = 24.dp, top = 32.dp, end = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(id = DrawableRes.invite_dec_left),
                    contentDescription = null,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "好友邀你来助力",
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Image(
                    painter = painterResource(id = DrawableRes.invite_desc_right),
                    contentDescription = null,
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = result.activityDesc ?: "助力成功即可获得抽奖机会",
                modifier = Modifier.width(222.dp),
                color = Color.White,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 19.sp,
            )
            Spacer(modifier = Modifier.height(24.dp))
            // The translucent circle is drawn under the image, so it stays visible while the
            // avatar loads or if nothing is drawn. Crop scales a non-square picture to fill the
            // 54dp circle.
            AsyncImage(
                model = result.inviterAvatar,
                contentDescription = "邀请人头像",
                modifier = Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.3f))
                    .border(0.46.dp, Color.White.copy(alpha = 0.3f), CircleShape),
                contentScale = ContentScale.Crop,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = result.inviterNickname.orEmpty().ifBlank { "好友" },
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "邀请码：${result.inviteCode}",
                modifier = Modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color.White.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = colorResource(id = ColorRes.white_80_transparent),
                fontSize = 13.sp,
                letterSpacing = 1.sp,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.height(32.dp))
            // Modifier order matters here. The 16dp bottom padding is applied before height, so
            // the box takes 68dp while the button itself is 52dp. Shadow, clip, background, border
            // and the click area all apply only to that 52dp pill. The shadow comes before the
            // clip and uses clip = false, so it is drawn outside the rounded shape instead of
            // being cut off.
            Box(
                modifier = Modifier
                    .width(218.dp)
                    .padding(bottom = 16.dp)
                    .height(52.dp)
                    .shadow(
                        elevation = 12.dp,
                        shape = RoundedCornerShape(26.dp),
                        clip = false,
                        ambientColor = Color(0x268E0002),
                        spotColor = Color(0x268E0002),
                    )
                    .clip(RoundedCornerShape(26.dp))
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFFFFA02C),
                                Color(0xFFFF5117),
                            ),
                        ),
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color(0xCCFFF47A),
                                Color(0xCCFF8484),
                            ),
                        ),
                        shape = RoundedCornerShape(26.dp),
                    )
                    .clickable(onClick = onAssist),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "为Ta助力",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The padding is applied before clickable, so the tap area is just the text. The 24dp
            // sides and 16dp bottom around it do not respond to taps.
            Text(
                text = "暂不参与",
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 16.dp)
                    .clickable(onClick = onCancel),
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 13.sp,
            )
        }
        // Here clickable comes before padding, so the 20dp above and below the icon are part of
        // the tap area, which makes the close target larger than the image.
        Image(
            painter = painterResource(id = DrawableRes.invite_close),
            contentDescription = "",
            modifier = Modifier
                .clickable(onClick = onCancel)
                .padding(vertical = 20.dp),
        )
    }
}

/**
 * The preview leaves out activityDesc and inviterAvatar, so it shows the fallback description and
 * the empty avatar circle.
 */
@Preview(showBackground = true, backgroundColor = 0xFF1A0B22)
@Composable
private fun FissionInvitationDialogPreview() {
    FissionInvitationDialogContent(
        result = CheckClipboardResult(
            true,
            inviteCode = "QW2S45",
            inviterNickname = "煎饼加冰激凌",
        ),
        onAssist = { },
        onCancel = { },
    )
}
