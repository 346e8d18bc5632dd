/*
 * Shows the screen where the user types a four-digit password to leave teen mode, with a back
 * button, a title and prompt, four digit boxes and a confirm button. The typed text lives in one
 * TextFieldState that both the custom box decorator and the confirm button read, so each keystroke
 * recomposes the boxes and re-evaluates whether the button is enabled. A blink loop flips a flag
 * that draws a red bar in the next empty box. Pressing confirm hands the state, the success
 * callback and the context to VerifyPasswordSuspend, launched in a scope owned by this
 * composition.
 */
package app.teenager.verify

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.DrawableRes2
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Back navigation goes straight to onBack, while onSuccess is never called here directly and is
 * only passed on to VerifyPasswordSuspend when confirm is pressed.
 */
@Composable
internal fun VerifyTeenPasswordScreen(
    onBack: () -> Unit,
    onSuccess: () -> Unit
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // This scope is cancelled when the screen leaves composition, so a verification started by the
    // button stops with it.
    val coroutineScope = rememberCoroutineScope()

    // Drives the hand-drawn cursor in the digit boxes; it starts false, so the bar first appears
    // 500 ms after the screen opens.
    var cursorVisible by remember { mutableStateOf(false) }

    // Toggles the cursor every 500 ms so it blinks
    LaunchedEffect(cursorVisible) {
        // Because the effect is keyed on cursorVisible, flipping the flag restarts it, which gives
        // an endless 500 ms on, 500 ms off loop without an explicit while loop; the loop ends when
        // the screen leaves composition.
        delay(500)
        cursorVisible = !cursorVisible
    }

    // Holds the entered digits across recompositions and is the single source read by the boxes,
    // by isPasswordComplete and by the verification launched from the button.
    val passwordState = rememberTextFieldState()
    // Attached to the text field through its modifier and used by the final effect to put focus in
    // the field on entry.
    val focusRequester = remember { FocusRequester() }

    // Read during composition to choose light or dark colors for the back icon, both texts, the
    // box backgrounds and the digits.
    val isDarkMode = RemoteConfigManager.isHomeDarkMode

    Column(
        modifier = Modifier
            .statusBarsPadding()
            .padding(top = 10.08f.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 40 dp size minus 6 dp padding on each side leaves a 28 dp area, matching the
            // icon size below.
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .padding(6.dp)
            ) {
                Icon(
                    painter = painterResource(id = DrawableRes2.ic_back),
                    contentDescription = "Back",
                    modifier = Modifier.size(28.dp),
                    tint = if (isDarkMode) Color.White else Color.Black
                )
            }
        }

        Text(
            text = "验证青少年模式密码",
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth(),
            color = if (isDarkMode) colorResource(ColorRes.white_95_transparent) else Color.Black,
            fontSize = 24.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 32.sp
        )

        Text(
            text = "请输入密码退出青少年模式",
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth(),
            color = if (isDarkMode) colorResource(ColorRes.white_50_transparent) else colorResource(
                id = Color2.color_0x66000000
            ),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 19.sp
        )

        val passwordTextStyle = TextStyle.Default.copy(
            color = Color.Black,
            fontSize = 28.sp,
            textAlign = TextAlign.Center,
            lineHeight = 37.sp,
        )

        // maxLength(4) rejects any edit that would make the text longer than four characters; the
        // number keyboard type is only a hint to the input method, so the length cap is the only
        // limit this field applies.
        BasicTextField(
            state = passwordState,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
                .focusRequester(focusRequester),
            inputTransformation = InputTransformation.maxLength(4),
            textStyle = passwordTextStyle,
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            lineLimits = TextFieldLineLimits.SingleLine,
            cursorBrush = SolidColor(colorResource(id = Color2.color_0xFFFF002B)),
            decorator = object : TextFieldDecorator {
                // Replaces the field's usual look with four rounded boxes that read passwordState
                // directly to show digits and the cursor.
                @Composable
                override fun Decoration(innerTextField: @Composable () -> Unit) {
                    Row(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .padding(horizontal = 28.dp)
                            .height(62.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(28.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Index runs from 0 to 3; each box compares it with the current text
                        // length to decide whether it shows a digit, the cursor or nothing.
                        repeat(4) { index ->
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .background(
                                        color = colorResource(
                                            if (isDarkMode)
                                                ColorRes.white_10_transparent
                                            else
                                                Color2.color_0x0F000000
                                        ),
                                        shape = RoundedCornerShape(10.dp)
                                    ),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The cursor appears only in the box whose index equals the number
                                // of digits typed, which is the next slot to fill; with "12"
                                // entered it shows in box 2 on visible phases. Once four digits
                                // are in, no index matches, so no cursor is drawn.
                                if (passwordState.text.length == index && cursorVisible) {
                                    Spacer(
                                        modifier = Modifier
                                            .width(2.5f.dp)
                                            .height(32.dp)
                                            .background(
                                                color = colorResource(id = Color2.color_0xFFFF002B),
                                                shape = RoundedCornerShape(2.dp)
                                            )
                                            .align(Alignment.Center)
                                    )
                                }

                                // Boxes with an index below the text length show the character at
                                // that position as plain text; with "12", boxes 0 and 1 show 1 and
                                // 2 while box 3 stays empty.
                                if (passwordState.text.length > index) {
                                    Text(
                                        text = passwordState.text[index].toString(),
                                        modifier = Modifier.align(Alignment.Center),
                                        color = if (isDarkMode) Color.White else Color.Black,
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
        )

        // Exactly four characters enable the button, and since maxLength stops the length from
        // passing four, this holds only when every box is filled.
        val isPasswordComplete = passwordState.text.length == 4

        // Each press launches VerifyPasswordSuspend as a coroutine body in the screen's scope,
        // passing the live text state rather than a copied string along with onSuccess and the
        // context.
        Button(
            onClick = {
                coroutineScope.launch(block = VerifyPasswordSuspend(passwordState, onSuccess, context))
            },
            modifier = Modifier
                .padding(top = 120.dp)
                .padding(horizontal = 28.dp)
                .width(280.dp)
                .height(48.dp),
            enabled = isPasswordComplete,
            shape = RoundedCornerShape(100.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(Color2.color_0xFFFF002B),
                disabledContainerColor = colorResource(Color2.color_0xFFFF002B).copy(alpha = 0.3f)
            )
        ) {
            Text(text = "确定")
        }
    }

    // Focus the password field on first composition
    LaunchedEffect(Unit) {
        // Runs once after the first composition, by which point the focusRequester is attached to
        // the field through its modifier; requesting focus during composition itself would come
        // before that attachment. Focusing the field brings up the number keyboard without a tap.
        focusRequester.requestFocus()
    }
}
