/*
 * Builds a Compose profile-editing screen with nickname and signature fields, a gender picker, a
 * WeChat binding row, a phone row and bottom-sheet confirmation dialogs, plus a camera or gallery
 * photo chooser. EditUserInfoScreen copies model.currentUser into local editable state once,
 * passes that state down to EditUserInfoBar and the dialogs, and writes it back through
 * model.updateUser only when a save passes the nickname checks. Each dialog is driven by a
 * MutableState<Boolean> owned by its caller: the caller or a child sets it true to show the
 * dialog, and the dialog sets it false to dismiss. Gender travels as an Int code (1, 2 or 3) that
 * is shared between the bar's icon and the picker's selection. Back navigation compares the edited
 * values with the current user and goes through the save prompt when they differ.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RomUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_account.presentation.viewmodel.AccountViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import res.R
import app.res.Strings

/**
 * Popover with three gender choices, shown while openDialog is true. Tapping a row writes that
 * row's code into curGender and clears openDialog. Tapping the close icon or any other point on
 * the full-screen layer clears openDialog and leaves curGender as it was. This is not a Dialog
 * window, so it is laid out and drawn inside the caller's own layout. darkText only switches the
 * outline and label colours.
 */
@Composable
fun GenderSelectAlertDialog(
    openDialog: MutableState<Boolean>,
    curGender: MutableIntState,
    darkText: Boolean = false
) {
    // The outline is 30% alpha in both themes; only the base colour changes with darkText.
    val outlineColor =
        if (darkText) Color(0xFFD1CEE4).copy(alpha = 0.3f) else Color.Black.copy(alpha = 0.3f)
    val color =
        if (darkText) Color(0xFF111111) else Color.White.copy(alpha = 0.84f)
    // When the flag is false nothing is emitted, but curGender keeps its value, so the next
    // opening shows the last choice as active.
    if (openDialog.value) {
        // This full-size clickable acts as the scrim. A tap on any part of the card that has no
        // clickable of its own also reaches this handler and closes the popover. The row handlers
        // below consume their own taps first.
        Box(modifier = Modifier
            .fillMaxSize()
            .clickable {
                openDialog.value = false
            }) {
            // Anchors the card 12dp from the right edge and 42dp from the top of the caller's
            // area, and clips its contents to 12dp rounded corners.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 12.dp, top = 42.dp)
                    .clip(shape = RoundedCornerShape(12.dp)),
            ) {
                // The background vector is stretched with FillBounds to exactly 124 by 188dp,
                // regardless of the drawable's own aspect ratio.
                Image(
                    painter = rememberVectorPainter(image = ImageVector.vectorResource(id = R.drawable.ic_dialog_select_gender_bg)),
                    contentDescription = null,
                    modifier = Modifier
                        .width(width = 124.dp)
                        .height(height = 188.dp)
                        .offset(
                            x = (0).dp,
                            y = (0).dp
                        )
                        .rotate(
                            degrees = 0f
                        ),
                    contentScale = ContentScale.FillBounds
                )
                // Padding is applied before the border, so the outline starts 12dp below the
                // card's top. The inner 6dp keeps the rows off the line. Width is 112 plus 6 on
                // each side, which gives 124dp and matches the background image.
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .wrapContentSize(
                            align = Alignment.TopCenter
                        )
                        .padding(top = 12.dp)
                        .border(
                            width = 0.5.dp,
                            color = outlineColor,
                            shape = RoundedCornerShape(
                                size = 12.dp
                            )
                        )
                        .padding(6.dp)
                ) {
                    // Three rows, each 36dp tall, with two 20dp gaps give 148dp. Adding the 12dp
                    // of inner padding gives 160dp, and the 12dp top offset gives 172dp, which
                    // fits inside the 188dp background.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .wrapContentWidth(align = Alignment.CenterHorizontally)
                            .width(width = 112.dp)
                    ) {
                        // Row for code 1. The selection is written before the flag is cleared, and
                        // both writes land in the same click, so the next frame already shows the
                        // new gender with the popover gone.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    curGender.intValue = 1
                                    openDialog.value = false
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The active or normal drawable is chosen by comparing curGender with
                            // this row's code while composing. Because that state is read during
                            // composition, the indicator follows curGender whenever the popover is
                            // shown.
                            Image(
                                painter = rememberVectorPainter(image = run {
                                    val gender = curGender.intValue == 1
                                    ImageVector.vectorResource(
                                        id = if (gender) R.drawable.ic_dialog_select_gender_active else R.drawable.ic_dialog_select_gender_normal
                                    )
                                }),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(width = 18.dp)
                                    .height(height = 18.dp)
                                    .offset(
                                        x = (4).dp,
                                        y = (0).dp
                                    )
                            )
                            // The 36dp height of this spacer, not the 18dp icon, sets the row's
                            // height and so its tap target.
                            Spacer(
                                modifier = Modifier
                                    .width(width = 28.dp)
                                    .height(height = 36.dp)
                            )
                            // Label for code 1, 男 (male).
                            Text(
                                text = "男",
                                textAlign = TextAlign.Left,
                                color = color,
                                modifier = Modifier
                                    .wrapContentWidth(
                                        align = Alignment.CenterHorizontally
                                    )
                                    .wrapContentHeight(
                                        align = Alignment.CenterVertically
                                    )
                                    .offset(
                                        x = (0).dp,
                                        y = (0).dp
                                    ),
                                fontSize = 20.sp,
                                fontStyle = FontStyle.Normal,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // Row for code 2. It follows the same pattern as code 1: set the code,
                        // then close.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    curGender.intValue = 2
                                    openDialog.value = false
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Active only when curGender holds 2.
                            Image(
                                painter = rememberVectorPainter(image = run {
                                    val gender = curGender.intValue == 2
                                    ImageVector.vectorResource(
                                        id = if (gender) R.drawable.ic_dialog_select_gender_active else R.drawable.ic_dialog_select_gender_normal
                                    )
                                }),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(width = 18.dp)
                                    .height(height = 18.dp)
                                    .offset(
                                        x = (4).dp,
                                        y = (0).dp
                                    )
                            )
                            Spacer(
                                modifier = Modifier
                                    .width(width = 28.dp)
                                    .height(height = 36.dp)
                            )
                            // Label for code 2, 女 (female).
                            Text(
                                text = "女",
                                textAlign = TextAlign.Left,
                                color = color,
                                modifier = Modifier
                                    .wrapContentWidth(
                                        align = Alignment.CenterHorizontally
                                    )
                                    .wrapContentHeight(
                                        align = Alignment.CenterVertically
                                    )
                                    .offset(
                                        x = (0).dp,
                                        y = (0).dp
                                    ),
                                fontSize = 20.sp,
                                fontStyle = FontStyle.Normal,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // Row for code 3, using the same select-then-close sequence.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    curGender.intValue = 3
                                    openDialog.value = false
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Active only when curGender holds 3.
                            Image(
                                painter = rememberVectorPainter(image = run {
                                    val gender = curGender.intValue == 3
                                    ImageVector.vectorResource(
                                        id = if (gender) R.drawable.ic_dialog_select_gender_active else R.drawable.ic_dialog_select_gender_normal
                                    )
                                }),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(width = 18.dp)
                                    .height(height = 18.dp)
                                    .offset(
                                        x = (4).dp,
                                        y = (0).dp
                                    )
                            )
                            Spacer(
                                modifier = Modifier
                                    .width(width = 28.dp)
                                    .height(height = 36.dp)
                            )
                            // Label for code 3, 第三性 (third gender).
                            Text(
                                text = "第三性",
                                textAlign = TextAlign.Left,
                                color = color,
                                modifier = Modifier
                                    .wrapContentWidth(
                                        align = Alignment.CenterHorizontally
                                    )
                                    .wrapContentHeight(
                                        align = Alignment.CenterVertically
                                    )
                                    .offset(
                                        x = (0).dp,
                                        y = (0).dp
                                    ),
                                fontSize = 20.sp,
                                fontStyle = FontStyle.Normal,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
                // The close control sits 162dp down the card, near the bottom of the 188dp
                // background. It only clears the flag and never touches curGender.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier
                        .wrapContentSize(
                            align = Alignment.TopCenter
                        )
                        .padding(top = 162.dp)
                        .clickable{
                            openDialog.value = false
                        }
                ) {
                    Image(
                        painter = rememberVectorPainter(image = ImageVector.vectorResource(id = R.drawable.ic_dialog_select_gender_delete)),
                        contentDescription = null,
                        modifier = Modifier
                            .width(width = 32.dp)
                            .height(height = 32.dp)
                            .offset(
                                x = (0).dp,
                                y = (0).dp
                            )
                    )
                }
            }
        }
    }
}

/**
 * Photo-source sheet offering 拍照 (take photo) and 从相册选择 (choose from album) inside a Dialog.
 * photoPath is both input and output. For the camera, it must already hold a URI string, because
 * TakePicture writes the image into that URI and the path itself stays the same. For the gallery,
 * the picked image's URI string replaces the path. A successful capture and a non-null pick both
 * close the dialog; a cancel or failure leaves it open.
 */
@Composable
fun TakePhotoAlertDialog(
    openDialog: MutableState<Boolean>,
    photoPath: MutableState<String>,
    darkText: Boolean = false
) {
    // Text sizes are given as dp and converted with toSp, which divides by the user's font scale.
    // The text therefore keeps a fixed physical size. For example, at fontScale 1.3, 16.dp becomes
    // about 12.3sp, which renders back at 16dp.
    val density = LocalDensity.current
    val containerColor = if (darkText) Color(0xFFF9F9F9) else Color(0xFF323232)
    val textColor = if (darkText) Color.White else Color.Black
    // Plain remember, not saveable, so the permission tip resets to hidden whenever this
    // composable re-enters composition.
    var showPermissionTip by remember { mutableStateOf(false) }
    // Target of the camera capture; empty path means no target yet
    val photoUri: Uri? = remember(photoPath.value) {
        // Keyed on photoPath.value, so the Uri is re-parsed only when the path string changes. An
        // empty path gives null, and a null photoUri makes the camera option do nothing.
        photoPath.value.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
    }
    // TakePicture reports only whether the capture succeeded. On false the dialog stays open so
    // the user can try again or pick from the album.
    val takePictureLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            openDialog.value = false
        }
    }
    // The grant result is not read here; the callback only hides the tip. After the system prompt,
    // the user has to tap 拍照 again to open the camera.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        showPermissionTip = false
    }
    // The picker returns null when the user backs out. In that case photoPath and the dialog are
    // both left untouched.
    val pickMediaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            photoPath.value = uri.toString()
            openDialog.value = false
        }
    }

    // The three launchers are registered above this check, so they stay registered while the
    // dialog is hidden. The gallery and camera callbacks close the dialog from inside their result
    // handlers.
    if (openDialog.value) {
        // usePlatformDefaultWidth = false lets the content span the whole window width. Together
        // with the full-size Box and BottomCenter alignment below, this places the card at the
        // bottom as a sheet.
        Dialog(
            onDismissRequest = { openDialog.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // A 12dp inset on each side, with 24dp rounded corners painted by the background.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxWidth()
                        .background(containerColor, RoundedCornerShape(24.dp))
                        .align(Alignment.BottomCenter)
                ) {
                    // The tip appears above the options only after the ROM check below has set it.
                    // The permission callback hides it again.
                    if (showPermissionTip) {
                        Text(
                            "需要相机权限用于拍摄头像",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 24.dp),
                            textAlign = TextAlign.Center,
                            color = textColor,
                            fontSize = with(density) { 14.dp.toSp() }
                        )
                    }
                    // 拍照 (take photo) option.
                    Text(
                        "拍照",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // With the permission granted, the camera opens only when photoUri
                                // is non-null. An empty photoPath makes this tap a no-op.
                                if (PermissionUtils.isGranted("android.permission.CAMERA")) {
                                    photoUri?.let { takePictureLauncher.launch(it) }
                                } else {
                                    // The explanatory tip is shown only when RomUtils.isHuawei()
                                    // returns true. On every other device the system prompt
                                    // appears alone.
                                    if (RomUtils.isHuawei()) {
                                        showPermissionTip = true
                                    }
                                    // The request is launched every time the permission is
                                    // missing, whether or not the tip was shown.
                                    permissionLauncher.launch("android.permission.CAMERA")
                                }
                            }
                            .padding(24.dp),
                        textAlign = TextAlign.Center,
                        color = textColor,
                        fontSize = with(density) { 16.dp.toSp() }
                    )
                    // 从相册选择 (choose from album) option.
                    Text(
                        "从相册选择",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // ImageOnly limits the system picker to images, so the returned
                                // URI string written into photoPath never points to a video.
                                pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                            }
                            .padding(24.dp),
                        textAlign = TextAlign.Center,
                        color = textColor,
                        fontSize = with(density) { 16.dp.toSp() }
                    )
                }
            }
        }
    }
}

/**
 * Form block with the nickname field, the signature field and the gender row. Both fields edit the
 * caller's TextFieldState objects directly, so typed text is visible to the caller's save and
 * compare logic without callbacks. The gender row shows the icon for curGender, and a tap sets
 * closeDialog to true, which is the flag the caller uses to show the gender picker. darkText
 * switches the underline, field and hint colours.
 */
@Composable
private fun EditUserInfoBar(
    userName: TextFieldState,
    userSlogan: TextFieldState,
    curGender: MutableIntState,
    closeDialog: MutableState<Boolean>,
    darkText: Boolean
) {
    // The column is the window width minus 24dp, and a further 12dp of padding on each side is
    // applied inside it. For example, a 360dp-wide window gives a 336dp column and 312dp of
    // content.
    val width = LocalWindowInfo.current.containerDpSize.width
    // Underline colour shared by both text fields' drawBehind blocks.
    val underlineColor =
        if (darkText) Color(0xFF11CCCC).copy(alpha = 0.60f) else Color.White.copy(alpha = 0.28f)
    val textFieldColor =
        if (darkText) Color.Black.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.84f)
    // Dimmer colour used only for the click_dots hint next to the gender icon.
    val textCodeColor =
        if (darkText) Color.Black.copy(alpha = 0.70f) else Color.White.copy(alpha = 0.36f)
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .wrapContentWidth(align = Alignment.CenterHorizontally)
            .width(width = width - 24.dp)
            .padding(horizontal = 12.dp)
    ) {
        Text(
            text = stringResource(Strings.nickname),
            textAlign = TextAlign.Left,
            color = textFieldColor,
            modifier = Modifier
                .wrapContentWidth(
                    align = Alignment.CenterHorizontally
                )
                .wrapContentHeight(
                    align = Alignment.CenterVertically
                )
                .offset(
                    x = (0).dp,
                    y = (0).dp
                ),
            fontSize = 14.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal
        )
        // BasicTextField draws no decoration, so the underline is painted in drawBehind. The y
        // position is size.height minus half the stroke because a line is centred on its y
        // coordinate. At density 3, for example, the 30dp field is 90px with a 3px stroke, so y is
        // 88.5 and the stroke covers 87 to 90px, staying inside the bounds.
        BasicTextField(
            state = userName,
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    val strokeWidth = 1.dp.toPx()
                    val y = size.height - strokeWidth / 2
                    drawLine(
                        color = underlineColor,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = strokeWidth
                    )
                }
                .height(height = 30.dp)
                .offset(
                    x = (0).dp,
                    y = (0).dp
                ),
            textStyle = TextStyle(
                fontSize = 24.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.SemiBold,
                color = textFieldColor,
            )
        )
        // Extra 12dp on top of the column's 8dp spacing separates the nickname group from the
        // signature group.
        Spacer(
            modifier = Modifier
                .height(height = 12.dp)
        )
        Text(
            text = stringResource(Strings.personal_signature),
            textAlign = TextAlign.Left,
            color = textFieldColor,
            modifier = Modifier
                .wrapContentWidth(
                    align = Alignment.CenterHorizontally
                )
                .wrapContentHeight(
                    align = Alignment.CenterVertically
                )
                .offset(
                    x = (0).dp,
                    y = (0).dp
                ),
            fontSize = 14.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.Normal
        )
        // Signature field, drawn with the same underline technique as the nickname field but with
        // smaller, normal-weight text.
        BasicTextField(
            state = userSlogan,
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    val strokeWidth = 1.dp.toPx()
                    val y = size.height - strokeWidth / 2
                    drawLine(
                        color = underlineColor,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = strokeWidth
                    )
                }
                .height(height = 30.dp)
                .offset(
                    x = (0).dp,
                    y = (0).dp
                ),
            textStyle = TextStyle(
                fontSize = 14.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Normal,
                color = textFieldColor,
            )
        )
        // Same 12dp group gap before the gender row.
        Spacer(
            modifier = Modifier
                .height(height = 12.dp)
        )
        // The whole row is the tap target. Setting closeDialog to true is what shows the gender
        // picker in the caller, and the picker clears it again.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    closeDialog.value = true
                }
        ) {
            Text(
                text = stringResource(Strings.gender),
                textAlign = TextAlign.Left,
                color = textFieldColor,
                modifier = Modifier
                    .wrapContentWidth(
                        align = Alignment.CenterHorizontally
                    )
                    .wrapContentHeight(
                        align = Alignment.CenterVertically
                    )
                    .offset(
                        x = (0).dp,
                        y = (0).dp
                    ),
                fontSize = 14.sp,
                fontStyle = FontStyle.Normal,
                fontWeight = FontWeight.Normal
            )
            // weight 1 makes this inner row take all the width left after the gender label. Its
            // icon and hint are spaced 40dp apart.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(40.dp),
                modifier = Modifier
                    .weight(weight = 1f, fill = true)
            ) {
                // An annotated string holding only the inline placeholder with id gender. The
                // alternateText pic stands in for the image in accessibility services and when the
                // string is used as plain text.
                val mixedCharSequence0 =
                    buildAnnotatedString {
                        appendInlineContent(
                            id = "gender",
                            alternateText = "pic"
                        )
                    }
                // The inlineContent map key must equal the id used in appendInlineContent, or the
                // placeholder renders as empty space. The placeholder is 16sp square and centred
                // on the text line, so it scales with font size.
                Text(
                    text = mixedCharSequence0,
                    textAlign = TextAlign.Left,
                    color = textFieldColor,
                    modifier = Modifier
                        .wrapContentWidth(
                            align = Alignment.CenterHorizontally
                        )
                        .wrapContentHeight(
                            align = Alignment.CenterVertically
                        )
                        .offset(
                            x = (0).dp,
                            y = (0).dp
                        ),
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Normal,
                    inlineContent = mapOf("gender" to InlineTextContent(
                        Placeholder(
                            width = 16.sp,
                            height = 16.sp,
                            placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                        )
                    ) {
                        // The icon is tinted with a fixed 0xFF111111 whatever darkText is. The
                        // drawable is chosen from curGender: 2 gives the female icon and 3 the
                        // traditional icon, while 1 or any other value, such as a 0 from the
                        // model, falls through to the male icon.
                        Image(
                            contentDescription = null,
                            alignment = Alignment.TopStart,
                            contentScale = ContentScale.Crop,
                            alpha = 1f,
                            colorFilter = ColorFilter.tint(
                                color = Color(0xFF111111)
                            ),
                            painter = rememberVectorPainter(image = ImageVector.vectorResource(
                                id = when (curGender.intValue) {
                                    2 -> R.drawable.ic_gender_female
                                    3 -> R.drawable.ic_gender_traditional
                                    else -> R.drawable.ic_gender_male
                                }
                            ))
                        )
                    })
                )
                // The click_dots hint is drawn in the dimmer textCodeColor to set it apart from
                // the gender icon.
                Text(
                    text = stringResource(Strings.click_dots),
                    textAlign = TextAlign.Left,
                    color = textCodeColor,
                    modifier = Modifier
                        .wrapContentWidth(
                            align = Alignment.CenterHorizontally
                        )
                        .wrapContentHeight(
                            align = Alignment.CenterVertically
                        )
                        .offset(
                            x = (0).dp,
                            y = (0).dp
                        ),
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Hides the dialog, then shows the top toast 解绑失败 (unbind failed) using the application context
 * from Utils.getApp(). Because of that, it needs no Context from composition.
 */
private fun onWechatUnbindFailed(openDialog: MutableState<Boolean>) {
    openDialog.value = false
    CustomToastUtil.showTop(Utils.getApp(), "解绑失败")
}

/**
 * The flag is cleared before onConfirm runs, so the dialog is already hidden even if onConfirm
 * throws or starts a slow operation.
 */
private fun dismissAndConfirm(openDialog: MutableState<Boolean>, onConfirm: () -> Unit) {
    openDialog.value = false
    onConfirm()
}

/**
 * Bottom-sheet confirmation for removing the WeChat binding. The title is 确定解绑微信 (confirm
 * unbinding WeChat), and the body inserts wechatNickname into a fixed sentence. The right-hand 确定
 * (confirm) pill runs onTipsSuccess through dismissAndConfirm. The left-hand 取消 (cancel) pill goes
 * through onWechatUnbindFailed instead.
 */
@Composable
private fun WechatBindAlertDialog(
    wechatNickname: String,
    openDialog: MutableState<Boolean>,
    darkText: Boolean,
    onTipsSuccess: () -> Unit
) {
    // Same dp-to-sp conversion as the photo sheet, so the dialog's text ignores the system font
    // scale.
    val density = LocalDensity.current
    val containerColor = if (darkText) Color(0xFFF9F9F9) else Color(0xFF323232)
    val textColor = if (darkText) Color.Black.copy(alpha = 0.60f) else Color.White.copy(alpha = 0.60f)
    val buttonColor = if (darkText) Color(0xFFEEEEEE) else Color(0xFF454545)
    val cancelTextColor = if (darkText) Color(0xFF117777) else Color(0xFF14DDDD)

    if (openDialog.value) {
        Dialog(
            onDismissRequest = { openDialog.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxWidth()
                        .background(containerColor, RoundedCornerShape(24.dp))
                        .align(Alignment.BottomCenter)
                ) {
                    Spacer(modifier = Modifier.height(24.dp))
                    // Title 确定解绑微信, inset 36dp so long lines wrap before the card's rounded edges.
                    Text(
                        "确定解绑微信",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 36.dp),
                        textAlign = TextAlign.Center,
                        color = if (darkText) Color.White else Color.Black,
                        fontSize = with(density) { 18.dp.toSp() }
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The nickname replaces %s. The wording means that after unbinding, this
                    // WeChat account can no longer be used to log in.
                    Text(
                        String.format("解除绑定后，将无法使用 %s 微信登录", wechatNickname),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 28.dp),
                        textAlign = TextAlign.Center,
                        color = textColor,
                        fontSize = with(density) { 16.dp.toSp() }
                    )
                    // Both pills have weight 1, so they split the row evenly. With a 360dp window,
                    // the card is 336dp, the row's content is 288dp after 24dp padding on each
                    // side, and each pill is 138dp after the 12dp gap.
                    Row(
                        modifier = Modifier
                            .padding(24.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Left pill labelled 取消. Its handler clears the flag and shows the
                        // onWechatUnbindFailed toast; onTipsSuccess is not called.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .background(buttonColor, RoundedCornerShape(100.dp))
                                .clickable { onWechatUnbindFailed(openDialog) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                "取消",
                                color = cancelTextColor,
                                fontSize = with(density) { 16.dp.toSp() }
                            )
                        }
                        // Right pill labelled 确定. It hides the dialog first and then runs
                        // onTipsSuccess.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .background(buttonColor, RoundedCornerShape(100.dp))
                                .clickable { dismissAndConfirm(openDialog, onTipsSuccess) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                "确定",
                                color = if (darkText) Color.White else Color.Black,
                                fontSize = with(density) { 16.dp.toSp() }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Title bar with a back button, the title 个人信息 (personal info) and a 保存 (save) action.
 * isSaveEnable controls both the save text colour and whether a tap calls onSaveChanges. The back
 * tap always calls onBackClick and leaves any unsaved-changes decision to the caller.
 */
@Composable
private fun TopBar(
    darkText: Boolean,
    onSaveChanges: () -> Unit,
    onBackClick: () -> Unit,
    isSaveEnable: Boolean
) {
    // Used to turn dp sizes into sp that do not follow the font scale.
    val density = LocalDensity.current

    val containerColor = if (darkText) Color(0xFFF5F5F5) else Color.Transparent
    // Colour of the 1dp bottom divider drawn in drawBehind below.
    val dividerColor = if (darkText) Color(0xFF11CCCC).copy(alpha = 0.60f) else Color.White.copy(alpha = 0.15f)
    val backBtnColor = if (darkText) Color(0xFF111111).copy(alpha = 0.72f) else Color(0xFFDFDFDF)
    // When save is disabled the text is 0xFF919191 in both themes. Only the enabled colour depends
    // on darkText.
    val saveTextColor = if (isSaveEnable) (if (darkText) Color(0xFF11CCCC) else Color(0xFFDFDFDF)) else (if (darkText) Color(0xFF919191) else Color(0xFF919191))

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                val strokeWidth = 1.dp.toPx()
                val y = size.height - strokeWidth / 2
                drawLine(
                    color = dividerColor,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            }
            .background(containerColor)
    ) {
        // The back box is 24dp square, and 12dp of horizontal padding is applied outside it.
        // That keeps the full 24dp for the icon area.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(12.dp, 0.dp)
                .size(24.dp)
                .offset(0.dp, 3.dp)
                .clickable {
                    // Delegates entirely to the caller. In EditUserInfoScreen that handler may
                    // open the save prompt instead of leaving.
                    onBackClick()
                },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painterResource(id = R.drawable.ic_bars_back),
                null,
                modifier = Modifier,
                colorFilter = ColorFilter.tint(backBtnColor)
            )
        }
        // The title is bottom-centred and shifted 15dp down by offset. offset moves only the
        // drawing, not the measured size of the bar.
        Text(
            "个人信息",
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp, 0.dp)
                .offset(0.dp, 15.dp),
            color = if (darkText) Color(0xFF111111) else Color.White,
            fontSize = with(density) { 18.dp.toSp() }
        )
        // 保存 (save), aligned bottom-end with the same 15dp shift as the title.
        Text(
            "保存",
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp, 0.dp)
                .offset(0.dp, 15.dp)
                .clickable {
                    // The tap is still accepted with its ripple when disabled, but onSaveChanges
                    // runs only while isSaveEnable is true.
                    if (isSaveEnable) {
                        onSaveChanges()
                    }
                },
            color = saveTextColor,
            fontSize = with(density) { 16.dp.toSp() }
        )
    }
}

/**
 * Bottom-sheet prompt 是否保存对资料的修改？ (save changes to the profile?). 取消 only clears the flag, so the
 * user stays on the screen with the edits intact. 保存 calls onTipsSuccess without clearing the
 * flag. The prompt therefore stays visible unless the callback navigates away or clears the flag
 * itself; for example, it stays up when the save is refused because the nickname is empty.
 */
@Composable
private fun EditSaveAlertDialog(
    openDialog: MutableState<Boolean>,
    darkText: Boolean,
    onTipsSuccess: () -> Unit
) {
    val density = LocalDensity.current
    val containerColor = if (darkText) Color(0xFFF9F9F9) else Color(0xFF323232)
    val buttonColor = if (darkText) Color(0xFFEEEEEE) else Color(0xFF454545)
    val cancelTextColor = if (darkText) Color(0xFF117777) else Color(0xFF14DDDD)

    if (openDialog.value) {
        Dialog(
            onDismissRequest = { openDialog.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxWidth()
                        .background(containerColor, RoundedCornerShape(24.dp))
                        .align(Alignment.BottomCenter)
                ) {
                    // 24dp top gap inside the card. The buttons' own 24dp row padding gives the
                    // matching space at the bottom.
                    Spacer(modifier = Modifier.height(24.dp))
                    Text(
                        "是否保存对资料的修改？",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 36.dp),
                        textAlign = TextAlign.Center,
                        color = if (darkText) Color.White else Color.Black,
                        fontSize = with(density) { 18.dp.toSp() }
                    )
                    Row(
                        modifier = Modifier
                            .padding(24.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Cancel pill: it clears openDialog only and calls no callback.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .background(buttonColor, RoundedCornerShape(100.dp))
                                .clickable { openDialog.value = false },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                "取消",
                                color = cancelTextColor,
                                fontSize = with(density) { 16.dp.toSp() }
                            )
                        }
                        // Save pill: it calls onTipsSuccess, and openDialog is left true.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp)
                                .background(buttonColor, RoundedCornerShape(100.dp))
                                .clickable { onTipsSuccess() },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                "保存",
                                color = if (darkText) Color.White else Color.Black,
                                fontSize = with(density) { 16.dp.toSp() }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Entry screen that ties the pieces together. It reads model.currentUser as state and seeds the
 * editable nickname, signature, gender and avatar from it. It owns the three dialog flags and
 * wires the top bar, the form, the WeChat and phone rows and the dialogs to them. Saving validates
 * the nickname, calls model.updateUser with the edited values and then calls onBackClick.
 */
@Composable
fun EditUserInfoScreen(
    model: AccountViewModel,
    onBackClick: () -> Unit
) {
    // collectAsState recomposes this screen whenever currentUser emits. The value can be null,
    // which is why every read below goes through ?..
    var myUser = model.currentUser.collectAsState()

    // The initial text is used only on first composition and is restored from saved state after
    // that. A later currentUser emission does not overwrite what is in the field; it only changes
    // what the edits are compared against.
    val user = rememberTextFieldState(myUser.value?.nickname ?: "")

    val userSlogan = rememberTextFieldState(myUser.value?.slogan ?: "")

    // Defaults to code 1 when there is no user or no gender. Because it is saveable, the choice
    // survives configuration changes.
    val curGender = rememberSaveable {
        mutableIntStateOf(myUser.value?.gender ?: 1)
    }

    // The avatar is held only so it can be passed back unchanged to updateUser. Nothing on this
    // screen writes to it.
    val avatar = rememberSaveable {
        mutableStateOf(myUser.value?.avatar ?: "")
    }

    // Saveable, so a prompt that was open before a configuration change is shown again afterwards.
    // The same holds for the two flags below.
    val openEditAlertDialog = rememberSaveable {
        mutableStateOf(false)
    }
    val openEditWechatAlertDialog = rememberSaveable {
        mutableStateOf(false)
    }

    val openEditGenderAlertDialog = rememberSaveable {
        mutableStateOf(false)
    }
    // Captured during composition for the empty-nickname toast inside the saveChanges lambda.
    val context = LocalContext.current
    // Three outcomes. An empty nickname shows the nickname_can_not_be_empty toast and stops. A
    // nickname containing any whitespace character, such as a space or a trailing newline, stops
    // silently. Anything else is saved and then onBackClick runs. The signature is not checked, so
    // an empty or spaced slogan is accepted.
    val saveChanges = {
        if (user.text.length == 0) {
            // The message is passed as a string resource id rather than resolved text.
            CustomToastUtil.showTop(context, Strings.nickname_can_not_be_empty, 0)
        } else if (user.text.any { it.isWhitespace() }) {
            // Do nothing - validation failed
        } else {
            // Arguments in order: nickname, slogan, gender code, avatar. updateUser is called
            // before onBackClick, so the update is issued before the screen is left.
            model.updateUser(
                user.text.toString(),
                userSlogan.text.toString(),
                curGender.intValue,
                avatar.value
            )
            onBackClick()
        }
    }
    // The main content column. The dialogs are composed after it.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // darkText is fixed to false here and for all the dialogs below, so only the light-on-dark
        // palettes are used by this screen.
        TopBar(
            darkText = false,
            onSaveChanges = { saveChanges() },
            onBackClick = {
                if (myUser.value?.nickname != user.text.toString() || myUser.value?.slogan != userSlogan.text.toString() || myUser.value?.gender != curGender.intValue || myUser.value?.mobile != myUser.value?.mobile) {
                    // Any difference in nickname, slogan or gender opens the save prompt instead
                    // of leaving.
                    openEditAlertDialog.value = true
                } else {
                    // Nothing differs, so the screen is left without prompting.
                    onBackClick()
                }
            },
            isSaveEnable = !((myUser.value?.nickname
                ?: "") == user.text.toString() && (myUser.value?.slogan
                ?: "") == userSlogan.text.toString() && (myUser.value?.gender
                ?: 1) == curGender.intValue && (myUser.value?.mobile
                ?: "") == myUser.value?.mobile)
        )
        // 36dp gap; together with the column's 12dp spacing, this separates the bar from the form.
        Spacer(
            modifier = Modifier
                .height(height = 36.dp)
        )
        // The gender picker's flag is passed as closeDialog, so tapping the gender row sets
        // openEditGenderAlertDialog to true and the picker composed at the end appears.
        EditUserInfoBar(
            userName = user,
            userSlogan = userSlogan,
            curGender = curGender,
            closeDialog = openEditGenderAlertDialog,
            darkText = false
        )
        Spacer(modifier = Modifier.height(32.dp))
        // WeChat row: the label on the left, and the bound account name plus an action text on the
        // right.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
        ) {
            Text(
                text = stringResource(Strings.wechat),
                color = Color(0xFF111111),
                fontSize = 14.sp
            )
            Spacer(
                modifier = Modifier
                    .weight(weight = 1f, fill = false)
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier
                    .wrapContentWidth(
                        align = Alignment.CenterHorizontally
                    )
            ) {
                // WeChat glyph tinted a neutral grey, 16dp square.
                Image(
                    painter = rememberVectorPainter(image = ImageVector.vectorResource(id = R.drawable.ic_wechat_normal)),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(color = Color(0xFF919191)),
                    modifier = Modifier
                        .width(width = 16.dp)
                        .height(height = 16.dp)
                        .wrapContentWidth(
                            align = Alignment.CenterHorizontally
                        )
                        .wrapContentHeight(
                            align = Alignment.CenterVertically
                        )
                        .offset(
                            x = (0).dp,
                            y = (0).dp
                        )
                )
                // The else branch carries the elvis, so both an empty wechatName and a null user
                // or name show the plain wechat label. Only a non-empty name is shown as is.
                Text(
                    text = if (myUser.value?.wechatName == "") stringResource(Strings.wechat) else myUser.value?.wechatName
                        ?: stringResource(Strings.wechat),
                    textAlign = TextAlign.Left,
                    color = Color(0xFF6D6D6D),
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Normal
                )
                // Only an exact empty string counts as unbound and shows not_bound. Any other
                // value shows unbind_immediately.
                Text(
                    text = if (myUser.value?.wechatName == "") stringResource(Strings.not_bound) else stringResource(Strings.unbind_immediately),
                    textAlign = TextAlign.Left,
                    color = Color(0xFF6D6D6D),
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Normal,
                    modifier = Modifier
                        .clickable {
                            // The same empty-string rule decides the action. Unbound starts
                            // AccountManager.loginByWeChatAndUpdateUser, and bound opens the
                            // unbind confirmation by setting its flag.
                            if (myUser.value?.wechatName == "") {
                                // 如果未绑定，执行绑定操作
                                AccountManager.loginByWeChatAndUpdateUser()
                            } else {
                                // 如果已绑定，显示解绑确认对话框
                                openEditWechatAlertDialog.value = true
                            }
                        }
                        .offset(0.dp)
                )
            }
        }
        // Phone row, laid out like the WeChat row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
        ) {
            Text(
                text = stringResource(Strings.phone_number),
                color = Color(0xFF111111),
                fontSize = 14.sp
            )
            Spacer(
                modifier = Modifier
                    .weight(weight = 1f, fill = false)
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier
                    .wrapContentWidth(
                        align = Alignment.CenterHorizontally
                    )
            ) {
                // Only a null mobile shows 未绑定 (not bound). An empty string renders as blank text.
                Text(
                    text = myUser.value?.mobile ?: "未绑定",
                    textAlign = TextAlign.Left,
                    color = Color(0xFF6D6D6D),
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Normal
                )
                Text(
                    text = "立即绑定",
                    textAlign = TextAlign.Left,
                    color = Color(0xFF6D6D6D),
                    fontSize = 14.sp,
                    fontStyle = FontStyle.Normal,
                    fontWeight = FontWeight.Normal,
                    modifier = Modifier
                        .clickable {
                        }
                        .offset(
                            x = (0).dp,
                            y = (0).dp
                        )
                )
            }
        }
    }
    // The dialogs are declared after the main column so they compose on top of it. Each one
    // renders only while its own flag is true. Confirming in the save prompt runs the save
    // action.
    EditSaveAlertDialog(
        onTipsSuccess = { saveChanges() },
        openDialog = openEditAlertDialog,
        darkText = false
    )
    // A null WeChat name is passed as an empty string. Confirming calls
    // AccountManager.unbindWechat after the dialog has hidden itself.
    WechatBindAlertDialog(
        wechatNickname = myUser.value?.wechatName ?: "",
        onTipsSuccess = { AccountManager.unbindWechat() },
        openDialog = openEditWechatAlertDialog,
        darkText = false
    )
    // Shares curGender with EditUserInfoBar, so a pick here immediately changes the bar's icon and
    // the save-enabled comparison.
    GenderSelectAlertDialog(
        openDialog = openEditGenderAlertDialog,
        curGender = curGender,
    )
}
