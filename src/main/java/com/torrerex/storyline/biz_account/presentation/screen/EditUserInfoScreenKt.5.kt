package com.torrerex.storyline.biz_account.presentation.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.torrerex.dependencies.utils.SettingUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import components.CardRow
import res.DrawableRes

@Composable
private fun PhotoBar(
    avatarUrl: MutableState<String>,
    showDialogState: MutableState<Boolean>,
    isDark: Boolean,
){

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        contentAlignment = Alignment.TopStart ) {


        // The 86dp box is 6dp larger than the 80dp avatar so the 30dp badge can reach past the
        // circle's edge.
        Box(modifier = Modifier
            .align(alignment = Alignment.Center )
            .size(86.dp)) {
            Box {
                Image(
                    painter = painterResource(DrawableRes.ic_user_smile),
                    contentDescription = "avatar",
                    modifier = Modifier
                        .align(alignment = Alignment.Center )
                        .size(80.dp),
                    contentScale = ContentScale.Crop)

                // Drawn after the placeholder in the same Box, so a loaded avatar covers the
                // smiley icon; while the URL is empty or failing to load, the icon underneath
                // stays visible.
                AsyncImage(modifier = Modifier
                    .align(alignment = Alignment.Center )
                    .clip(CircleShape)
                    .size(80.dp),

                    model = avatarUrl.value,
                    contentDescription = "avatar",
                    contentScale = ContentScale.Crop )
            }

            // Declared last so it sits on top of the avatar at the bottom-right corner of the 86dp
            // box, overlapping the 80dp circle.
            Image(
                painter = painterResource(DrawableRes.ic_user_takephoto),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(30.dp)
                    .border(
                        width = 2.1.dp,
                        color = if (isDark) Color.Black else Color.White,
                        shape = CircleShape
                    )
                    .clickable(interactionSource = null, indication = null) { showDialog(showDialogState) },
                contentScale = ContentScale.Crop)

        }

    }
}



/**
 * Shows at most one invitation-code card, picked in order: promoter, then bind input, then bound
 * code. A user who is a promoter never sees the bind field even if showBind is also true; when no
 * branch matches, only the top spacer is drawn.
 */
@Composable
fun PromoteCode(
    viewModel: AccountViewModel,
    onBackPress : () -> Unit,
    isDark : Boolean = SettingUtils.Setting.isHomeDarkMode(),

){

    // Captured here because onPromoteClick runs inside the click lambda, where LocalContext cannot
    // be read.
    var context = LocalContext.current


    val density = LocalDensity.current

    Spacer(modifier = Modifier.height(16.dp ))

    //邀请码
    if(viewModel.userInfo?.isPromoter == true){

        CardRow(
            isDark = isDark,
            clickEnable = true,
            onClick = {
                onPromoteClick(viewModel, context)
            },
            content = {

                Text(buildAnnotatedString {
                    // Font sizes are turned from dp into sp through the current density, so text
                    // keeps a fixed size and ignores the system font-scale setting. At font scale
                    // 2.0, 14.dp still maps to 7.sp, which renders at the same physical size as
                    // 14dp.
                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }){
                        append("我的邀请码：")
                    }

                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0x66FFFFFF else 0x66262400),
                            fontSize = 12.dp.toSp(),
                            fontWeight = FontWeight.W400
                        )
                    }){
                        append("    (点击查看邀请码二维码)")
                    }
                }, modifier = Modifier
                    .padding(start = 4.dp),
                    style = with(density) {
                        TextStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }
                )
            },


        )
    }else if(viewModel.userInfo?.showBind == true){
        //输入 邀请码
        val textFieldState = rememberTextFieldState()
        CardRow(
            isDark = isDark,
            clickEnable = false,
            content = {

                TextField(
                    state = textFieldState ,
                    textStyle = with(density) {
                        TextStyle(
                            color = Color(if (isDark) 0xFFFFFFFF else 0xFF000000),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W600
                        )
                    },
                    placeholder = {
                        with(density) {
                            Text("请输入抽成邀请码", style = TextStyle(
                                color = Color(if (isDark) 0xFFFFFFFF else 0xFF000000),
                                fontSize = 14.dp.toSp(),
                                fontWeight = FontWeight.W600
                            )
                            )
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 0.dp),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.background,
                        unfocusedContainerColor = MaterialTheme.colorScheme.background,
                        focusedPlaceholderColor = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                        unfocusedPlaceholderColor = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                        focusedTextColor = MaterialTheme.colorScheme.onBackground,
                        unfocusedTextColor = MaterialTheme.colorScheme.onBackground,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent
                    ),
                )

                //绑定 按钮
                Row(verticalAlignment = Alignment.CenterVertically,) {
                    Text("提交",
                        modifier = Modifier
                            .clickable {
                                // Only when binding completes are user info refreshed and the
                                // screen left. Nothing here checks the entered text, so an empty
                                // field is still sent to bindPromoter.
                                viewModel.bindPromoter(
                                    textFieldState.text.toString(),
                                    completed = {
                                        viewModel.getUserInfo()
                                        onBackPress()
                                    }
                                )
                            }
                        ,
                        style = with(density) {
                            TextStyle(
                                color = MaterialTheme.colorScheme.onBackground,
                                fontSize = 13.dp.toSp(),
                                fontWeight = FontWeight.W500,
                            )
                        }

                    )
                }

            })


    }
    else if(viewModel.userInfo?.promoterId?.isNotEmpty() == true){

        CardRow(
            isDark = isDark,
            clickEnable = false,
            content = {

                Text(buildAnnotatedString {
                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }){
                        append("邀请码：")
                    }

                    // The code itself is drawn larger and fully opaque, which sets it apart from
                    // the 80% opaque label before it.
                    withStyle(style = with(density) {
                        SpanStyle(
                            color = Color(if (isDark) 0xFFFFFFFF else 0xFF262400),
                            fontSize = 16.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }){
                        append(viewModel.userInfo?.promoterCode ?: "")
                    }

                }, modifier = Modifier
                    .padding(start = 4.dp),
                    style = with(density) {
                        TextStyle(
                            color = Color(if (isDark) 0xCCFFFFFF else 0xCC262400),
                            fontSize = 14.dp.toSp(),
                            fontWeight = FontWeight.W500
                        )
                    }
                )
            },


            )
    }else{
    }




}
