/*
 * Builds the Compose row contents for the promote-code part of an account screen: a label with a
 * trailing arrow, the current user's promoter id, and an editable code field, plus a handler for
 * the camera permission result. Each row piece picks its colors from isMyPage, using translucent
 * white on that page and black otherwise, and sizes text from dp through the given Density. Edits
 * in the code field pass through enforceMaxLength. Once the field has text, a confirm label
 * appears, and tapping it hands the model, field state, context and callback to
 * onPromoteInputClick.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import com.torrerex.storyline.biz_account.view.ClipImageActivity
import com.torrerex.storyline.biz_account.view.ClipImagePadActivity
import app.device.AppHelper
import app.res.DrawableRes2
import app.res.Strings
import java.io.File

// Row content: "my invite code" label with a trailing arrow icon
@Composable
private fun RowScope.PromoteCodeLabel(
    density: Density,
    isMyPage: Boolean,
) {
    // Text sizes are given in dp and turned into sp with density, so they stay fixed when the user
    // changes the system font scale. For example, at fontScale 1.3, 16.dp becomes about 12.3sp,
    // which still renders as 16dp.
    Text(
        "我的邀请码",
        color = if (isMyPage) {
            Color.White.copy(alpha = 0.9f)
        } else {
            Color.Black
        },
        fontSize = with(density) { 16.dp.toSp() },
        lineHeight = with(density) { 21.dp.toSp() },
    )
    // A weighted spacer takes up all the leftover width, which pushes the arrow icon to the end of
    // the row.
    Spacer(modifier = Modifier.weight(1f))
    Icon(
        painter = painterResource(DrawableRes2.ic_next_minepage),
        contentDescription = "",
        modifier = Modifier.size(16.dp),
        tint = if (isMyPage) {
            Color.White.copy(alpha = 0.3f)
        } else {
            Color.Black.copy(alpha = 0.3f)
        },
    )
}

// Row content: shows the promoter id of the current user
@Composable
private fun RowScope.PromoteCodePeople(
    density: Density,
    isMyPage: Boolean,
    model: AccountViewModel,
) {
    Text(
        text = stringResource(Strings.text_promote_people),
        color = if (isMyPage) {
            Color.White.copy(alpha = 0.6f)
        } else {
            Color.Black.copy(alpha = 0.6f)
        },
        fontSize = with(density) { 16.dp.toSp() },
        lineHeight = with(density) { 21.dp.toSp() },
    )
    Spacer(modifier = Modifier.width(12.dp))
    // Shows an empty string when either userInfo or its promoterId is null, so the row keeps its
    // layout without any id.
    Text(
        text = model.userInfo?.promoterId ?: "",
        fontSize = with(density) { 16.dp.toSp() },
        lineHeight = with(density) { 21.dp.toSp() },
        color = if (isMyPage) {
            Color.White.copy(alpha = 0.9f)
        } else {
            Color.Black
        },
        modifier = Modifier
            .align(Alignment.CenterVertically)
            .fillMaxWidth()
            .background(color = Color.Transparent)
    )
}

/**
 * This accent color is shared by the text cursor and the confirm label.
 */
private val RedColor = Color(0xFFFF002B)

// Row content: promote code input with a hint or a confirm button
@Composable
private fun RowScope.PromoteCodeInput(
    density: Density,
    isMyPage: Boolean,
    model: AccountViewModel,
    textFieldState: TextFieldState,
    context: Context,
    doOnVerifyClick: () -> Unit,
) {
    Text(
        text = stringResource(Strings.text_promote_code),
        color = if (isMyPage) {
            Color.White.copy(alpha = 0.6f)
        } else {
            Color.Black.copy(alpha = 0.6f)
        },
        fontSize = with(density) { 16.dp.toSp() },
        lineHeight = with(density) { 21.dp.toSp() },
    )
    Spacer(modifier = Modifier.width(12.dp))
    // The Box layers the hint or the confirm label on top of the text field. The hint sits at the
    // start and the confirm label at the end.
    Box(modifier = Modifier.fillMaxWidth()) {
        // The field shows textFieldState's text but never writes to it directly. Each edit goes to
        // enforceMaxLength, so what appears on screen depends on what that call stores.
        BasicTextField(
            value = textFieldState.text.toString(),
            onValueChange = { value ->
                enforceMaxLength(textFieldState, context, value)
            },
            textStyle = TextStyle.Default.copy(
                color = if (isMyPage) {
                    Color.White.copy(alpha = 0.9f)
                } else {
                    Color.Black
                },
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
            ),
            cursorBrush = SolidColor(RedColor),
            modifier = Modifier
                .align(alignment = Alignment.CenterStart)
                .fillMaxWidth()
                .background(color = Color.Transparent)
        )
        // The hint and the confirm label never show together. An empty field shows the hint, and
        // any typed character swaps it for the tappable confirm label.
        if(textFieldState.text.isEmpty()) {
            Text(
                text = stringResource(Strings.text_promote_hint),

                color = if (isMyPage) {
                    Color.White.copy(alpha = 0.3f)
                } else {
                    Color.Black.copy(alpha = 0.3f)
                },
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
                modifier = Modifier.align(alignment = Alignment.CenterStart)
            )
        } else {
            Text(
                text = "确定",
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() },
                color = RedColor,
                modifier = Modifier
                    .align(alignment = Alignment.CenterEnd).clickable {
                        // Tapping confirm hands verification off to onPromoteInputClick along with
                        // doOnVerifyClick; this row does nothing else with the input.
                        onPromoteInputClick(model, textFieldState, context, doOnVerifyClick)
                    }
            )
        }
    }
}

// Takes a picture once the camera permission is granted
private fun onCameraPermissionResult(
    takePictureLauncher: ActivityResultLauncher<Uri>,
    uri: Uri?,
    context: Context,
    permissionRequestingState: MutableState<Boolean>,
    isGranted: Boolean,
) {
    // The requesting flag is cleared before the branch, so it resets whether permission was
    // granted or denied.
    permissionRequestingState.value = false
    if (isGranted) {
        // The uri must not be null when permission is granted, because the !! throws a
        // NullPointerException before launch is reached.
        takePictureLauncher.launch(uri!!)
    } else {
        CustomToastUtil.showTop(context, Strings.need_camera_permission, 0)
    }
}
