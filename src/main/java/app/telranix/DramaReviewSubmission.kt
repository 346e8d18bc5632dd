/*
 * Builds a full-screen form for writing a drama review: a numeric score from 0 to 100 plus free
 * text of up to 1000 characters. DramaReviewScreen owns all of the form state and passes values
 * and change callbacks down to TitleBar, RatingSection and ReviewInputSection, which keep no form
 * state of their own. Closing with unsaved input goes through ExitBottomSheet, and publishing goes
 * through ReviewSubmissionDialog. As a result, onSubmit is reached only after the dialog's confirm
 * button, and onClose is reached either from the sheet or directly when both fields are empty.
 * Each overlay is shown by setting a boolean state flag held in the screen.
 */
package app.telranix

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import comment.ui.CommunityBox
import com.torrerex.dependencies.utils.CustomToastUtil

/**
 * 剧评编辑界面
 */
@Composable
fun DramaReviewScreen(
    onClose: () -> Unit = {},
    onSubmit: (score: Int, content: String) -> Unit = { _, _ -> }
) {
    // The theme flag is read here once and handed to each child composable as isDark, so every
    // section switches between dark and light colours from the same value.
    val isDark = RemoteConfigManager.instance.isHomeDarkMode
    var content by remember { mutableStateOf("") }
    // The score is kept as the raw text typed into the field rather than as an Int, so an empty
    // field can be told apart from a typed 0. RatingSection shows its prompt label only while this
    // string is empty.
    var scoreInput by remember { mutableStateOf("") }
    // This is the numeric score used for submission. Empty or non-numeric text becomes 0, and
    // coerceIn clamps the result to 0..100. RatingSection already rejects values above 100, so,
    // for example, the text "075" arrives here and yields 75.
    val score = scoreInput.toIntOrNull()?.coerceIn(0, 100) ?: 0
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // The back handler below stays disabled while either overlay flag is set, which leaves back
    // presses to the dialog's own onDismissRequest.
    var showExitBottomSheet by remember { mutableStateOf(false) }
    var showSubmitConfirmDialog by remember { mutableStateOf(false) }

    // hasInput decides whether leaving needs confirmation, which is the case when either field is
    // non-empty. canPublish needs both fields non-empty and drives the publish button's colour and
    // enabled state. A typed "0" counts as filled, because only the string is tested.
    val hasInput = content.isNotEmpty() || scoreInput.isNotEmpty()
    val canPublish = content.isNotEmpty() && scoreInput.isNotEmpty()

    // Back is intercepted only when there is something to lose and no overlay is open. With both
    // fields empty, the press is not consumed here and passes to whatever handler sits below this
    // screen.
    BackHandler(enabled = hasInput && !showExitBottomSheet && !showSubmitConfirmDialog) {
        keyboardController?.hide()
        showExitBottomSheet = true
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(
            if (isDark) Color.Black else colorResource(Color2.color_0xFFF7F7F7)
        ),
        contentAlignment = Alignment.TopStart
    ) {
        // Main content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .imePadding()
        ) {
            // Title bar
            TitleBar(
                canPublish = canPublish,
                onClose = {
                    if (hasInput) {
                        // The keyboard that RatingSection raises is hidden first, so it does not
                        // stay up over the sheet.
                        keyboardController?.hide()
                        showExitBottomSheet = true
                    } else {
                        // With both fields empty there is nothing to discard, so the screen closes
                        // at once without the confirmation sheet.
                        onClose()
                    }
                },
                onPublish = {
                    if (hasInput) {
                        // The publish text is clickable only while canPublish is true, so both
                        // fields hold text when this runs. Opening the dialog does not submit
                        // anything; onSubmit waits for the dialog's confirm button.
                        keyboardController?.hide()
                        showSubmitConfirmDialog = true
                    }
                },
                isDark = isDark
            )

            // On square screens this column does not scroll, and ReviewInputSection also drops its
            // bottom padding there. Elsewhere the column scrolls inside the imePadding parent, so
            // the fields can be scrolled into view while the keyboard is open.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (AppHelper.isSquareScreen()) Modifier else Modifier.verticalScroll(rememberScrollState()))
                    .padding(horizontal = 16.dp)
            ) {
                Spacer(modifier = Modifier.height(16.dp))

                // Rating section
                RatingSection(score = scoreInput, onScoreChange = { scoreInput = it }, isDark = isDark)

                Spacer(modifier = Modifier.height(35.dp))

                // The community box is placed between the score and the review box, with a 12dp
                // gap below it, and it receives the same theme flag.
                CommunityBox(modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp),isDark)

                // Review input section
                ReviewInputSection(
                    content = content,
                    onContentChange = { newContent ->
                        if (newContent.length > 1000) {
                            // Text longer than 1000 characters triggers a top toast and is cut to
                            // its first 1000 characters. For example, a paste that would make the
                            // text 1020 characters long is stored as 1000, so content never
                            // exceeds the limit shown by the counter.
                            CustomToastUtil.showTop(context, "内容超出最大字符限制")
                            content = newContent.take(1000)
                        } else {
                            content = newContent
                        }
                    },
                    isDark = isDark
                )

                // This large trailing spacer leaves extra room below the review box at the end of
                // the column.
                Spacer(modifier = Modifier.height(160.dp))
            }
        }

        // Exit bottom sheet
        if (showExitBottomSheet) {
            // Dismissing only hides the sheet and keeps both fields. Confirming hides the sheet
            // and then calls onClose.
            ExitBottomSheet(
                onDismiss = { showExitBottomSheet = false },
                onExit = {
                    showExitBottomSheet = false
                    onClose()
                },
                isDark = isDark
            )
        }

        // Submit confirmation dialog
        if (showSubmitConfirmDialog) {
            // The dialog receives the clamped Int score, not the raw text. onConfirm clears the
            // flag before forwarding the score and content to onSubmit, while dismissing leaves
            // everything editable.
            ReviewSubmissionDialog(
                score = score,
                content = content,
                onDismiss = { showSubmitConfirmDialog = false },
                onConfirm = {
                    showSubmitConfirmDialog = false
                    onSubmit(score, content)
                },
                isDark = isDark
            )
        }
    }
}

/**
 * A SpaceBetween row with three children places the title midway between the back icon and the
 * publish text. The publish text is red and clickable only when canPublish is true. Otherwise it
 * is drawn at 30% alpha and its clickable modifier is disabled, so onPublish cannot fire.
 */
@Composable
private fun TitleBar(
    canPublish: Boolean,
    onClose: () -> Unit,
    onPublish: () -> Unit,
    isDark: Boolean
) {
    val density = LocalDensity.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Back button
        IconButton(
            onClick = onClose,
            modifier = Modifier.size(40.dp)
        ) {
            Icon(
                painter = painterResource(id = DrawableRes2.ic_back),
                contentDescription = "Back",
                tint = if (isDark) Color.White else Color.Black
            )
        }

        Text(
            text = "发表剧评",
            color = if (isDark) Color.White else Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.Normal,
        )


        // Publish button
        Text(
            text = "发布",
            color = if (canPublish) Color(0xFFFF002B) else if (isDark) Color.White.copy(alpha = 0.3f) else Color.Black.copy(
                alpha = 0.3f
            ),
            fontSize = 17.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .padding(end = 8.dp)
                .clickable(interactionSource = null, indication = null, enabled = canPublish) { onPublish() }
        )
    }
}

/**
 * This is a stateless score input. It shows the string held by the caller, reports filtered edits
 * through onScoreChange, and derives a text label from the current value. It also takes focus and
 * opens the numeric keyboard when first composed.
 */
@Composable
private fun RatingSection(
    score: String,
    onScoreChange: (String) -> Unit,
    isDark: Boolean
) {
    val density = LocalDensity.current
    val focusRequester = remember { FocusRequester() }
    val focusKeyboard = LocalSoftwareKeyboardController.current

    // The effect is keyed on Unit, so it runs once when the section enters composition and not on
    // every score change. It focuses the score field and then asks explicitly for the keyboard.
    LaunchedEffect(Unit) {
        // 等待 Compose 渲染完成后立即聚焦
        focusRequester.requestFocus()
        // 显式触发键盘弹起
        focusKeyboard?.show()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Score value — tap to open keyboard
        BasicTextField(
            value = score,
            onValueChange = { newValue ->
                // Only digits, max 3 chars, max value 100
                val filtered = newValue.filter { it.isDigit() }.take(3)
                val num = filtered.toIntOrNull()
                if (num == null || num in 0..100) {
                    // An edit is forwarded only when its digits-only, three-character result is
                    // empty or within 0..100; otherwise the field keeps its previous text. Typing
                    // 1 after 10 gives 101 and is rejected. Pasting 12a5 becomes 125 and is
                    // rejected too. Pasting 0050 is cut to 005 and accepted, and the screen reads
                    // it as 5.
                    onScoreChange(filtered)
                }
            },
            modifier = Modifier.focusRequester(focusRequester),
            textStyle = TextStyle(
                color = if (isDark) Color.White else Color.Black,
                fontSize = 36.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            ),
            keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number),
            singleLine = true,
            cursorBrush = SolidColor(colorResource(Color2.color_0xFFFF002B)),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .height(62.dp)
                        .width(140.dp)
                        .background(
                            if (isDark) colorResource(Color2.color_0xFF1A1A1A) else Color.White,
                            shape = RoundedCornerShape(10.dp)
                        )
                        .clickable(interactionSource = null, indication = null) {
                            // The whole rounded box is a tap target, not just the digits. Tapping
                            // refocuses the field and shows the keyboard again, which matters
                            // after a title-bar action has hidden it.
                            focusRequester.requestFocus()
                            focusKeyboard?.show()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    innerTextField()
                }
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Quality evaluation label
        val qualityLabelText = when {
            // Empty text shows the prompt. Otherwise the first matching threshold picks the tier:
            // 85 and above, 70 to 84, 60 to 69, then anything lower. So 69 gives the third label
            // and 0 gives the last one.
            score.isEmpty() -> "输入本剧打分"
            // Elvis binds tighter than >= in Kotlin, so this line reads as (score.toIntOrNull() ?:
            // 0) >= 85.
            score.toIntOrNull() ?: 0 >= 85 -> "优秀"
            score.toIntOrNull() ?: 0 >= 70 -> "还不错"
            score.toIntOrNull() ?: 0 >= 60 -> "勉强及格"
            else -> "不及格"
        }

        // The prompt is drawn dimmer than a tier label in both themes, at 40% versus 80% opacity.
        val labelColor = when {
            score.isEmpty() -> if (isDark) Color.White.copy(alpha = 0.4f) else colorResource(
                Color2.color_0x66000000
            )
            else -> if (isDark) Color.White.copy(alpha = 0.8f) else colorResource(
                Color2.color_0xCC000000
            )
        }

        // The fixed 20dp height keeps the label row the same size whether it shows the prompt or a
        // tier.
        Text(
            text = qualityLabelText,
            color = labelColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.height(20.dp)
        )
    }
}

/**
 * A fixed-height 250dp card holds the review text field, a placeholder shown while the text is
 * empty, and a character counter shown once text exists. This section does no length checking
 * itself: the caller's onContentChange truncates at 1000, and the counter here only turns red from
 * 1000 upward.
 */
@Composable
private fun ReviewInputSection(
    content: String,
    onContentChange: (String) -> Unit,
    isDark: Boolean
) {
    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp)
            .background(
                color = if (isDark) colorResource(Color2.color_0xFF1A1A1A) else Color.White,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the field whatever card height the counter row leaves. The 51dp
            // bottom padding is dropped on square screens.
            BasicTextField(
                value = content,
                onValueChange = onContentChange,
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = if (AppHelper.isSquareScreen()) 0.dp else 51.dp)
                    .fillMaxWidth(),
                textStyle = TextStyle(
                    color = if (isDark) Color.White.copy(alpha = 0.9f) else Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 22.4.sp
                ),
                cursorBrush = SolidColor(colorResource(Color2.color_0xFFFF002B)),
                decorationBox = { innerTextField ->
                    if (content.isEmpty()) {
                        // The placeholder is drawn in the decoration box before the inner field,
                        // so the cursor still shows while the placeholder is visible. The
                        // placeholder disappears as soon as content is non-empty.
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.TopCenter
                        ) {
                            Text(
                                text = "客观真实、多维描述、结构清晰的剧评可以帮助更多的围观小伙伴们了解这部剧,期待你的精彩分享",
                                color = if (isDark) Color.White.copy(alpha = 0.3f) else Color(
                                    0xFF000000
                                ).copy(alpha = 0.3f),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Start,
                                lineHeight = 21.sp,
                            )
                        }
                    }
                    innerTextField()
                }
            )

            // Character count
            if (content.isNotEmpty()) {
                // The counter appears only while text is present. For example, 1000/1000 shows in
                // the red accent at the limit, and 999 shows in the normal grey.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "${content.length}",
                        color = if (content.length >= 1000) {
                            colorResource(Color2.color_0xFFFF002B)
                        } else {
                            if (isDark) Color.White.copy(alpha = 0.6f) else colorResource(
                                Color2.color_0x99000000
                            )
                        },
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        text = "/1000",
                        color = if (isDark) Color.White.copy(alpha = 0.3f) else colorResource(
                            Color2.color_0x4D000000
                        ),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }
    }
}

/**
 * A confirmation before discarding input, drawn as a full-screen dialog. usePlatformDefaultWidth =
 * false lets the dim backdrop cover the whole window, and the card is aligned to the bottom.
 * Backdrop taps, the left button and dismissal through onDismissRequest call onDismiss; the right
 * button calls onExit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExitBottomSheet(
    onDismiss: () -> Unit,
    onExit: () -> Unit,
    isDark: Boolean
) {
    val density = LocalDensity.current
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.fillMaxSize(),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // This translucent box is the dimmed backdrop. Its click has no ripple and dismisses in
        // the same way as a back press routed through onDismissRequest.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) { onDismiss() },
            contentAlignment = Alignment.BottomCenter
        ) {
            // The first padding insets the card 12dp from the screen edges before the rounded
            // background is drawn. The second padding spaces the content inside that background.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .background(
                        if (isDark) colorResource(Color2.color_0xFF1A1A1A) else Color.White,
                        RoundedCornerShape(24.dp)
                    )
                    .clickable(enabled = false) { }
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "内容未保存",
                    color = if (isDark) Color.White else Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )

                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    text = "退出后编辑的内容将会清空，确定退出吗？",
                    color = if (isDark) Color.White.copy(alpha = 0.8f) else colorResource(Color2.color_0xCC000000),
                    fontSize = 16.sp
                )

                Spacer(modifier = Modifier.height(24.dp))

                // The two equally weighted buttons split the row around a 12dp spacer. Only the
                // confirm text uses the red accent colour.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel button
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .background(
                                if (isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFF5F5F5),
                                RoundedCornerShape(12.dp)
                            )
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "继续编辑",
                            color = if (isDark) Color.White.copy(alpha = 0.8f) else colorResource(
                                Color2.color_0xCC000000
                            ),
                            fontSize = 16.sp
                        )
                    }

                    Spacer(modifier = Modifier.width(12.dp))

                    // Confirm button
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .background(
                                if (isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFF5F5F5),
                                RoundedCornerShape(12.dp)
                            )
                            .clickable(onClick = onExit),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "确定退出",
                            color = colorResource(Color2.color_0xFFFA382E),
                            fontSize = 16.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * This dialog uses the same full-screen bottom-card layout as ExitBottomSheet and is the last step
 * before publishing. Backdrop taps, the left button and dismissal through onDismissRequest call
 * onDismiss; only the red right button calls onConfirm.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReviewSubmissionDialog(
    score: Int,
    content: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    isDark: Boolean
) {
    val density = LocalDensity.current
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .fillMaxSize()
            .padding(0.dp),
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable(
                    indication = null,
                    interactionSource = null
                ) { onDismiss() },
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .background(
                        if (isDark) colorResource(Color2.color_0xFF1A1A1A) else Color.White,
                        RoundedCornerShape(24.dp)
                    )
                    .clickable(enabled = false) { }
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "确定发布",
                    color = if (isDark) Color.White else Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The body text is centred and inset a further 28dp on each side, so it wraps
                // narrower than the buttons below it.
                Text(
                    text = "文案发布点评后将被平台永久保存，且无法二次修改，感谢你的贡献",
                    color = if (isDark) Color.White.copy(alpha = 0.8f) else colorResource(Color2.color_0xCC000000),
                    fontSize = 16.sp,
                    modifier = Modifier.padding(horizontal = 28.dp),
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(24.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Continue editing button
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(
                                if (isDark) Color.White.copy(alpha = 0.1f) else Color(0xFFF5F5F5),
                                RoundedCornerShape(12.dp)
                            )
                            .clickable(interactionSource = null, indication = null) { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "继续编辑",
                            color = if (isDark) Color.White.copy(alpha = 0.8f) else colorResource(
                                Color2.color_0xCC000000
                            ),
                            fontSize = 16.sp
                        )
                    }

                    // A 15dp gap separates the two 48dp buttons here, slightly wider than the 12dp
                    // gap in the exit sheet.
                    Spacer(modifier = Modifier.width(15.dp))

                    // Confirm publish button
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(
                                colorResource(Color2.color_0xFFFA382E),
                                RoundedCornerShape(12.dp)
                            )
                            .clickable(interactionSource = null, indication = null) { onConfirm() },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "确定发布",
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * A design-time preview that renders the submit dialog alone in the light theme, with a score of 1
 * and content "1". Its callbacks do nothing.
 */
@Composable
@Preview(showBackground = true)
fun preview() {
    ReviewSubmissionDialog(1, "1", {}, {}, false)
}
