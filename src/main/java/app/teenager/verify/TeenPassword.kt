/*
 * Two Compose screens for teen mode: an explanation page that hands every decision to its callers
 * through onBack and onClick, and a two-step four-digit password setup. The setup screen keeps one
 * TextFieldState that the text field, its custom box decorator and the submit handler all read and
 * clear. The first submit copies the text into savedPassword, empties the field and switches to a
 * confirm step. The second submit compares the new entry with savedPassword: a match launches
 * ConfirmPasswordSuspend with the state and onSuccess, and a mismatch returns to the first step
 * with an empty field and a toast. A self-restarting effect flips a flag every 500 ms to blink a
 * cursor drawn inside the boxes, and both screens choose black or white palettes from
 * RemoteConfigManager.isHomeDarkMode.
 */
package app.teenager.verify

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: the back arrow calls onBack and the bottom pill calls onClick, so
 * what happens next is left entirely to the caller.
 */
@androidx.compose.runtime.Composable
internal fun SetTeenPasswordHint(onBack: () -> Unit, onClick: () -> Unit) {
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Read during composition, and every color and drawable choice on this screen branches on this
    // one flag, so the whole page switches palette together.
    val isDark = app.config.RemoteConfigManager.isHomeDarkMode

    // The background comes before the status and navigation bar padding, so the color fills the
    // area behind the system bars while the content stays inset from them.
    androidx.compose.foundation.layout.Column(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .background(if (isDark) androidx.compose.ui.graphics.Color.Black else androidx.compose.ui.graphics.Color.White)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(top = 10.08.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            // The order padding(start), size(40), padding(6) gives a 40dp touch target whose inner
            // content area is 40 − 2×6 = 28dp, exactly the icon's size.
            androidx.compose.material3.IconButton(
                onClick = onBack,
                modifier = androidx.compose.ui.Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .padding(6.dp)
            ) {
                androidx.compose.material3.Icon(
                    painter = androidx.compose.ui.res.painterResource(
                        id = app.res.DrawableRes2.ic_back
                    ),
                    contentDescription = "Back",
                    modifier = androidx.compose.ui.Modifier
                        .size(28.dp),
                    tint = if (isDark) androidx.compose.ui.res.colorResource(
                        id = app.common.res.ColorRes.white_80_transparent
                    ) else androidx.compose.ui.graphics.Color.Black
                )
            }
        }

        androidx.compose.foundation.Image(
            painter = androidx.compose.ui.res.painterResource(
                id = if (isDark) app.res.DrawableRes2.ic_teenager_title_night else app.res.DrawableRes2.ic_teenager_icon
            ),
            contentDescription = "",
            modifier = Modifier
                .padding(top = 40.dp)
                .size(66.dp)
        )

        // 标题
        Text(
            text = "青少年模式未开启",
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            color = if (isDark) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp
        )

        // The three paragraph rows share one layout: 40dp side margins, 60dp above the first row
        // and 20dp between rows, with the text indented a further 12dp inside each row.
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .padding(top = 60.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top
        ) {
            Text(
                text = "在青少年模式下，我们精选了一批适合青少年的内容",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .fillMaxWidth(),
                color = if (isDark) androidx.compose.ui.res.colorResource(
                    id = app.common.res.ColorRes.white_80_transparent
                ) else androidx.compose.ui.res.colorResource(
                    id = app.res.Color2.color_0xCC000000
                ),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 19.sp
            )
        }

        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .padding(top = 20.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top
        ) {
            Text(
                text = "开启青少年模式后，将自动开启时间锁，每日使用时长不超过1小时。每晚22点至次日6时，无法直接使用app，需由监护人输入密码才能使用",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .fillMaxWidth(),
                color = if (isDark) androidx.compose.ui.res.colorResource(
                    id = app.common.res.ColorRes.white_80_transparent
                ) else androidx.compose.ui.res.colorResource(
                    id = app.res.Color2.color_0xCC000000
                ),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 19.sp
            )
        }

        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .padding(horizontal = 40.dp)
                .padding(top = 20.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top
        ) {
            Text(
                text = "开启青少年模式，需先设置独立密码，请牢记您的密码，关闭此模式时需要输入密码。如果忘记密码，可选择重置数据",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .fillMaxWidth(),
                color = if (isDark) androidx.compose.ui.res.colorResource(
                    id = app.common.res.ColorRes.white_80_transparent
                ) else androidx.compose.ui.res.colorResource(
                    id = app.res.Color2.color_0xCC000000
                ),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 19.sp
            )
        }

        // weight(1f) makes this Box take all the height the Column has left after the texts, so
        // aligning the button to BottomCenter keeps it 24dp above the bottom edge however tall the
        // paragraphs are.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 40.dp),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // 开启青少年模式按钮 - 固定在底部
            val interactionSource = androidx.compose.runtime.remember {
                // Remembered so the same interaction source survives recomposition; clickable
                // pairs it with the material ripple.
                androidx.compose.foundation.interaction.MutableInteractionSource()
            }
            // clip comes before clickable so the ripple stays inside the pill; a 100dp corner on a
            // 48dp-high box is clamped to half the height, which gives fully round ends.
            Box(
                modifier = Modifier
                    .align(androidx.compose.ui.Alignment.BottomCenter)
                    .padding(bottom = 24.dp)
                    .width(280.dp)
                    .height(48.dp)
                    .background(
                        color = androidx.compose.ui.res.colorResource(
                            id = app.res.Color2.color_0xFFFF002B
                        ),
                        shape = RoundedCornerShape(100.dp)
                    )
                    .clip(RoundedCornerShape(100.dp))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = androidx.compose.material3.ripple(),
                        onClick = { onClick() }
                    ),
                contentAlignment = androidx.compose.ui.Alignment.TopStart
            ) {
                // align(Center) overrides the parent Box's TopStart contentAlignment, so the label
                // sits in the middle of the pill.
                Text(
                    text = "开启青少年模式",
                    modifier = Modifier.align(Alignment.Center),
                    color = androidx.compose.ui.res.colorResource(
                        id = app.res.Color2.color_0xFFFFFFFF
                    ),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    lineHeight = 21.sp
                )
            }
        }
    }
}


/**
 * onBack is reached only through the back button, and onSuccess only through the coroutine
 * launched after two matching entries.
 */
@androidx.compose.runtime.Composable
internal fun SetTeenPasswordScreen(
    onBack: () -> Unit,
    onSuccess: () -> Unit
) {
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Used only to show the mismatch toast.
    val context = androidx.compose.ui.platform.LocalContext.current
    val isDark = app.config.RemoteConfigManager.isHomeDarkMode
    // Tied to this composition, so a confirm coroutine started from here is cancelled if the
    // screen leaves composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // 光标闪烁状态
    var isCursorVisible by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }

    // 每500毫秒切换一次光标可见性
    androidx.compose.runtime.LaunchedEffect(isCursorVisible) {
        // The effect is keyed on the flag it changes, so each toggle restarts it. The loop
        // therefore runs 500 ms false, toggle, 500 ms true, toggle, and so on for as long as the
        // screen is composed.
        kotlinx.coroutines.delay(500)
        // Writing the flag both restarts the effect above and recomposes the boxes that read it,
        // which shows or hides the drawn cursor.
        isCursorVisible = !isCursorVisible
    }

    // 密码输入状态
    val state = androidx.compose.foundation.text.input.rememberTextFieldState()
    // 保存第一次输入的密码
    var savedPassword by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
    // 焦点请求器
    val focusRequester = androidx.compose.runtime.remember {
        // Remembered so the same requester stays attached to the BasicTextField across
        // recompositions; the final LaunchedEffect uses it to focus the field.
        androidx.compose.ui.focus.FocusRequester()
    }

    // 当前页面状态：true=确认密码阶段，false=设置密码阶段
    var isConfirmStep by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }

    // A local function recreated on each recomposition, so it always reads the current step, text
    // and saved password. The button is enabled only when the text is exactly four characters
    // long, so both branches see a full four-character entry when it is pressed.
    fun onClick() {
        // contentEquals compares the saved String with the field's CharSequence character by
        // character. For example, a saved "1234" against a typed "1234" takes the success branch,
        // while "1243" takes the reset branch.
        if (isConfirmStep) {
            // 第二次输入、判断两次密码是否一致
            if (savedPassword.contentEquals(state.text)) {
                // 两次密码一致、执行成功逻辑
                scope.launch(block = ConfirmPasswordSuspend(state, onSuccess))
            } else {
                // 两次密码不一致、显示提示并重新输入
                isConfirmStep = false
                // 清空输入框
                state.edit {
                    // Inside edit, length is the buffer's current length, so this removes all
                    // text. The cursor then returns to box 0 and the button becomes disabled
                    // again.
                    replace(0, length, "")
                }
                // savedPassword is not cleared here. The first-step branch overwrites it on the
                // next submit, so the user must enter a new password twice.
                com.torrerex.dependencies.utils.CustomToastUtil.showTop(context,"两次密码不一致，请重新输入")
            }
        } else {
            // 第一次输入、保存密码并跳转到确认密码
            savedPassword = state.text.toString()
            // 清空输入框
            state.edit {
                // Empties the field so the confirm entry starts from box 0, instead of showing the
                // digits that were just saved.
                replace(0, length, "")
            }
            // Switches the title and subtitle to their confirm texts. savedPassword now holds the
            // first entry, for example "1234", and the next submit compares against it.
            isConfirmStep = true
        }
    }

    // Same layout as the hint screen: the background is drawn under the system bars, and the
    // content is inset from them and placed 10.08dp lower.
    androidx.compose.foundation.layout.Column(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .background(if (isDark) Color.Black else Color.White)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(top = 10.08.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            androidx.compose.material3.IconButton(
                onClick = onBack,
                modifier = androidx.compose.ui.Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .padding(6.dp)
            ) {
                androidx.compose.material3.Icon(
                    painter = androidx.compose.ui.res.painterResource(id = app.res.DrawableRes2.ic_back),
                    contentDescription = "Back",
                    modifier = androidx.compose.ui.Modifier.size(28.dp),
                    tint = if (isDark) Color.White else Color.Black
                )
            }
        }

        // The title and the subtitle below both follow isConfirmStep, so the same composable
        // serves both steps without navigating anywhere.
        androidx.compose.material3.Text(
            text = if (isConfirmStep) "确认密码" else "设置青少年模式密码",
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth(),
            color = if (isDark) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color.Black,
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 32.sp
        )

        androidx.compose.material3.Text(
            text = if (isConfirmStep) "将刚才输入的密码再输入一次" else "首次开启需设置独立密码",
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth(),
            color = if (isDark) androidx.compose.ui.res.colorResource(
                id = app.common.res.ColorRes.white_50_transparent
            ) else androidx.compose.ui.res.colorResource(
                id = app.res.Color2.color_0x66000000
            ),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 19.sp
        )

        // 基础文本样式
        val baseTextStyle = TextStyle.Default.copy(
            color = if (isDark) Color.White else Color.Black,
            fontSize = 28.sp,
            textAlign = TextAlign.Center,
            lineHeight = 37.sp
        )

        // 行数限制
        val lineLimits = TextFieldLineLimits.SingleLine

        // 光标样式
        val cursorBrush = SolidColor(
            value = androidx.compose.ui.res.colorResource(app.res.Color2.color_0xFFFF002B)
        )

        // 键盘选项
        val keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        )

        // 输入长度限制
        val inputTransformation = InputTransformation.maxLength(4)

        // 四位密码小框装饰器
        val customDecorator = object : TextFieldDecorator {
            // Draws four boxes straight from state.text and never invokes innerTextField, so the
            // field's own text layout is not placed. Every digit and the blinking cursor seen on
            // screen come from these boxes.
            @androidx.compose.runtime.Composable
            override fun Decoration(innerTextField: @androidx.compose.runtime.Composable () -> Unit) {
                // 四个独立的密码框容器
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .padding(horizontal = 28.dp)
                        .height(62.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(28.dp),
                    verticalAlignment = androidx.compose.ui.Alignment.Top
                ) {
                    // Four boxes share the row through weight(1f), with 28dp gaps and 28dp side
                    // padding. On a 300dp-wide row each box is (300 − 3×28)/4 = 54dp wide and 62dp
                    // high.
                    repeat(4) { index ->
                        // 单个密码框
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(
                                    color = androidx.compose.ui.res.colorResource(
                                        id = if (isDark) app.common.res.ColorRes.white_15_transparent else app.res.Color2.color_0x0F000000
                                    ),
                                    shape = RoundedCornerShape(10.dp)
                                ),
                            contentAlignment = androidx.compose.ui.Alignment.TopStart
                        ) {
                            // 光标显示（根据输入进度移动）
                            val currentPasswordLength = state.text.length
                            // The cursor goes to the box whose index equals the number of
                            // characters typed. With "12" entered, the length is 2, so box 2
                            // blinks. At length 4 no index matches, so no cursor shows once the
                            // entry is full.
                            val shouldShowCursor = currentPasswordLength == index && isCursorVisible

                            // When isCursorVisible is false nothing is drawn here, and that gap
                            // between the 500 ms toggles is what makes the cursor blink.
                            if (shouldShowCursor) {
                                // 自定义光标 - 宽度2.5dp，高度32dp，居中显示
                                Spacer(
                                    modifier = Modifier
                                        .width(2.5.dp)
                                        .height(32.dp)
                                        .background(
                                            color = androidx.compose.ui.res.colorResource(
                                                id = app.res.Color2.color_0xFFFF002B
                                            ),
                                            shape = RoundedCornerShape(2.dp)
                                        )
                                        .align(androidx.compose.ui.Alignment.Center)
                                )
                            }

                            // 已输入的字符显示
                            if (state.text.length > index) {
                                // Shows the typed character itself, not a mask: box i shows
                                // state.text[i]. The length > index guard keeps the index within
                                // the text.
                                Text(
                                    text = state.text[index].toString(),
                                    modifier = Modifier.align(androidx.compose.ui.Alignment.Center),
                                    color = if (isDark) Color.White else Color.Black,
                                    fontSize = 28.sp,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 37.sp
                                )
                            }
                        }
                    }
                }
            }
        }

        // maxLength(4) rejects any edit that would make the text longer than four characters, so
        // the decorator's indices 0 to 3 cover all of the text. The number keyboard and the
        // single-line limit shape how the user types, but the field's own glyphs are not placed by
        // the decorator.
        BasicTextField(
            state = state,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
                .focusRequester(focusRequester),
            inputTransformation = inputTransformation,
            textStyle = baseTextStyle,
            keyboardOptions = keyboardOptions,
            lineLimits = lineLimits,
            cursorBrush = cursorBrush,
            decorator = customDecorator
        )

        // 判断按钮是否可用 - 只需要判断密码长度
        val isButtonEnabled = state.text.length == 4

        // 继续下一步按钮
        androidx.compose.material3.Button(
            onClick = { onClick() },
            modifier = Modifier
                .padding(top = 128.dp)
                .padding(horizontal = 28.dp)
                .width(280.dp)
                .align(androidx.compose.ui.Alignment.CenterHorizontally)
                .fillMaxWidth()
                .height(48.dp)
                .alpha(if (isButtonEnabled) 1.0f else 0.3f),
            enabled = isButtonEnabled,
            shape = RoundedCornerShape(100.dp),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = androidx.compose.ui.res.colorResource(
                    id = app.res.Color2.color_0xFFFF002B
                ),
                disabledContainerColor = androidx.compose.ui.res.colorResource(
                    id = app.res.Color2.color_0xFFFF002B
                )
            ),
            content = SetTeenPasswordSingletons.confirmButtonText
        )

        // Keyed on Unit, so it runs once, after the first composition has attached focusRequester
        // to the field. It does not run again when the step changes, and clearing the text leaves
        // focus where it was.
        androidx.compose.runtime.LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}
