/*
 * Builds the rows of an account-editing screen in Compose: a fixed-width label, right-aligned
 * value slots, a text input capped at 20 characters, a tappable account-deletion label and an
 * avatar row. Every composable takes isDarkText and uses it to choose between white with partial
 * alpha and black (or lower alpha), so callers pass the same flag to all of them. The avatar row
 * is the only one with its own state. Tapping it opens the system image picker and sends the first
 * chosen image's bytes to AccountViewModel.uploadAvatar, and a local loading flag shows a spinner
 * until either upload callback fires.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import components.CardRow
import resources.R

/**
 * Left-hand caption of a row, one line with an ellipsis when too long. Its 88.dp width matches the
 * leadingContentWidth that AvatarEditSection passes to its row, so captions line up with the value
 * column.
 */
@Composable
private fun InfoRowLabel(
    text: String,
    isDarkText: Boolean,
) {
    Box(
        modifier = Modifier.width(88.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(
            text = text,
            color = if (isDarkText) Color.White.copy(alpha = 0.7f) else Color.Black.copy(alpha = 0.5f),
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Generic right-hand slot: it takes the full remaining width and pins whatever content it is given
 * to the end edge.
 */
@Composable
private fun InfoRowValue(
    content: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterEnd
    ) {
        content()
    }
}

/**
 * Read-only value text aligned to the end of its box. By default it grows only as wide as its
 * text; with fillMaxWidth set, the Text itself spans the box and its TextAlign.Start then governs
 * placement.
 */
@Composable
private fun InfoRowPlainValue(
    text: String,
    isDarkText: Boolean,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    fillMaxWidth: Boolean = false,
    fontSize: TextUnit = 16.sp
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterEnd
    ) {
        // Overflow depends on maxLines. With the default of 1, long text ends in an ellipsis. With
        // maxLines = 3, the fourth and later lines are clipped without an ellipsis.
        Text(
            text = text,
            color = if (isDarkText) Color.White.copy(alpha = 0.9f) else Color.Black,
            fontSize = fontSize,
            maxLines = maxLines,
            overflow = if (maxLines > 1) TextOverflow.Clip else TextOverflow.Ellipsis,
            textAlign = TextAlign.Start,
            modifier = if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier
        )
    }
}

/**
 * Single-line editable value with a placeholder. The caller owns the text: value is what is shown,
 * and the field only changes when the caller writes back what onValueChange delivers.
 */
@Composable
private fun InfoTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String,
    isDarkText:Boolean,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterEnd
    ) {
        // An edit is forwarded only if the resulting text is at most 20 characters, and it is
        // dropped whole rather than truncated. For example, pasting 5 characters into an
        // 18-character value gives 23, so nothing is forwarded and the field keeps its 18
        // characters.
        BasicTextField(
            value = value,
            onValueChange = { newValue ->
                if (newValue.length <= 20) {
                    onValueChange(newValue)
                }
            },
            singleLine = true,
            textStyle = TextStyle(
                fontSize = 16.sp,
                color = if (isDarkText) Color.White.copy(0.9f) else Color.Black,
                textAlign = TextAlign.Start
            ),
            cursorBrush = SolidColor(if (isDarkText) Color.White.copy(0.9f) else Color.Black),
            decorationBox = { innerTextField ->
                if (value.isEmpty()) {
                    // The placeholder is drawn only while the caller's value is empty, and
                    // innerTextField is still emitted so the cursor and input keep working.
                    Text(
                        text = placeholder,
                        color = if (isDarkText) Color.White.copy(0.3f) else Color.Black.copy(0.3f),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Start
                    )
                }
                innerTextField()
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Right-aligned text button with 11.dp end padding, and tapping anywhere in its box calls
 * onDeleteAccountClick. Its text keeps the brand hue but uses 0.9 alpha on dark backgrounds and
 * 0.3 on light ones.
 */
@Composable
fun PromoteCode(model: AccountViewModel, onDeleteAccountClick: () -> Unit, isDarkText: Boolean) {
    val brandColor = Color(0xFFFFC300)
    Box(
        modifier = Modifier.clickable { onDeleteAccountClick() }
            .padding(end = 11.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        Text(
            text = "注销账号",
            color = brandColor.copy(if(isDarkText) 0.9f else 0.3f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

}

/**
 * Avatar row: a tap opens the image-only system picker, and choosing an image starts an upload
 * through the view model. If the picker returns no image, the callback exits before anything
 * changes, so the loading state is untouched.
 */
@Composable
private fun AvatarEditSection(model: AccountViewModel, isDarkText: Boolean) {
    val context = LocalContext.current
    // The loading flag is local to this composable and remembered across recompositions. Both
    // upload callbacks reset it, so a failed upload does not leave the spinner stuck.
    var isLoading by remember { mutableStateOf(false) }

    // 媒体选择器 (系统选择图片)
    val picker = rememberPhotoPickerLauncher { uris ->
        val uri = uris.firstOrNull() ?: return@rememberPhotoPickerLauncher
        // Set before conversion and upload so that the spinner replaces the thumbnail on the next
        // recomposition.
        isLoading = true
        // The conversion runs synchronously inside the picker callback, before the upload call is
        // made.
        val bytes = uriToByteArray(context, uri)
        // On failure the message is stored in model.avatarUploadError, so the view model, not this
        // row, holds the error for display.
        model.uploadAvatar(
            fileBytes = bytes,
            onSuccess = {
                isLoading = false
            },
            onError = { errMsg ->
                isLoading = false
                model.avatarUploadError = errMsg
            }
        )
    }

    // 初始显示：用户头像或默认头像
    val userInfo = model.userInfo
    val initialAvatarModifier = if (userInfo?.avatar != null) {
        Modifier.networkRoundedImage(userInfo.avatar, 44.dp)
    } else {
        Modifier
            .size(44.dp)
            .clip(CircleShape)
            .roundedBorder(1.dp, Color.White, CircleShape)
            .background(UiConstants.HighlightAlt, CircleShape)
    }

    // The 88.dp leadingContentWidth matches InfoRowLabel's width. Vertical padding is zero and the
    // shape is rectangular, so spacing and the card look come from waterCardModifier.
    updateIconCardRow(
        isDarkText = isDarkText,
        onRowClick = {
            picker.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        },
        leftContent = {
            InfoRowLabel("头像", isDarkText = isDarkText)
        },
        rightContent = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End, // 将内容排列在末尾
                modifier = Modifier.align(Alignment.CenterStart)
            ){
                // The inner Row keeps 12.dp between the avatar (or spinner) and the arrow, and the
                // outer Row groups them at the end.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                ) {
                    // While an upload is in progress, a 28.dp spinner takes the thumbnail's place,
                    // so the row keeps the same size.
                    if (isLoading) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 2.dp)
                    } else {
                        // Without an avatar URL, a filled 28.dp circle with the same border stands
                        // in, so the row looks the same with or without a picture.
                        if (userInfo?.avatar != null) {
                            AsyncImage(
                                model = userInfo.avatar,
                                contentDescription = "头像",
                                modifier = Modifier
                                    .size(28.dp)
                                    .clip(CircleShape)
                                    .roundedBorder(0.5.dp, Color.White, CircleShape),
                                contentScale = ContentScale.Crop
                            )
                        } else {
                            Box(
                                modifier = Modifier
                                    .size(28.dp)
                                    .clip(CircleShape)
                                    .roundedBorder(0.5.dp, Color.White, CircleShape)
                                    .background(UiConstants.HighlightAlt, CircleShape)
                            )
                        }
                    }

                    // 右箭头
                    Icon(
                        painter = painterResource(R.drawable.ic_next_minepage),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp),
                        tint = if (isDarkText) Color.White.copy(0.3f) else Color.Black.copy(0.3f)
                    )
                }
            }

        },
        modifier = Modifier
            .fillMaxWidth()
            .waterCardModifier(isDarkText, 16.dp),
        leadingContentWidth = 88.dp,
        rowVerticalPadding = 0.dp,
        shape = RectangleShape
    )
}
