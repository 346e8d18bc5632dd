/*
 * Renders the step of a phone-number login where the user enters a four-digit SMS code, sends it
 * to LoginByPhoneViewModel for checking and can ask for a new code. Four single-character text
 * fields each pair with a FocusRequester by list index, and on each composition focus moves to the
 * first empty field. The verify button is enabled only when all four fields hold a character. The
 * joined code goes to viewModel.verifyCode, whose callback either calls onLogin or shows a toast.
 * The resend link reads viewModel.waitSeconds to show a countdown and calls viewModel.reRequest
 * only once it reaches zero.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torrerex.storyline.biz_account.R
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel

// Part of the SMS login screen: the code-entry page (CodeLogin) with its four
// digit fields, focus handling, verify button and resend countdown.

val Color_0x66000000 = Color(0x66000000)
val Color_0x0F000000 = Color(0x0F000000)
val Color_0xFFFF002B = Color(0xFFFF002B)
val Color_0xFF3A5EA6 = Color(0xFF3A5EA6)

/**
 * The screen holds no code state of its own beyond the four fields; the phone number, the
 * countdown, verification and resending all come from the view model passed in.
 */
@Composable
private fun CodeLogin(
    viewModel: LoginByPhoneViewModel,
    onLogin: () -> Unit,
    onBack: () -> Unit,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // This is recomputed from the four fields on every composition further down, so its remembered
    // value never outlives the current field contents; it only drives the button's enabled flag.
    var codeInputState by remember { mutableStateOf(false) }

    val code1 = rememberTextFieldState()
    val code2 = rememberTextFieldState()
    val code3 = rememberTextFieldState()
    val code4 = rememberTextFieldState()
    // The order of this list must match focusRequesterList, because the field drawn at index i is
    // bound to requester i.
    val codeTextState = remember { listOf(code1, code2, code3, code4) }

    val focusRequester1 = remember { FocusRequester() }
    val focusRequester2 = remember { FocusRequester() }
    val focusRequester3 = remember { FocusRequester() }
    val focusRequester4 = remember { FocusRequester() }
    val focusRequesterList = remember {
        listOf(focusRequester1, focusRequester2, focusRequester3, focusRequester4)
    }

    Column(
        modifier = Modifier
            .padding(
                top = 10.08f.dp,
            ),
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
            // 返回按钮区域
            IconButton(
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                    )
                    .size(40.dp)
                    .padding(6.dp),
                onClick = onBack,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_arrow_left),
                    contentDescription = null,
                )
            }
        }
        Text(
            modifier = Modifier
                .padding(
                    top = 40.dp,
                )
                .fillMaxWidth(),
            text = "请输入验证码",
            color = Color.Black,
            fontSize = with(density) { 24.dp.toSp() },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 32.dp.toSp() },
        )
        Text(
            modifier = Modifier
                .padding(
                    top = 4.dp,
                )
                .fillMaxWidth(),
            text = "已发送至 +86%s".replace("%s", viewModel.phoneNumber),
            color = Color_0x66000000,
            fontSize = with(density) { 13.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 17.dp.toSp() },
        )
        // The four boxes share the width left after 56dp of horizontal padding and three 28dp
        // gaps, because each box has weight 1f.
        Row(
            modifier = Modifier
                .padding(
                    top = 40.dp,
                )
                .padding(
                    horizontal = 28.dp
                )
                .height(62.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(28.dp),
            verticalAlignment = Alignment.Top
        ) {
            codeTextState.forEachIndexed { index, state ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(
                            color = Color_0x0F000000,
                            shape = RoundedCornerShape(10.dp)
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    BasicTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.Center)
                            .background(Color.Transparent)
                            .focusRequester(focusRequesterList[index]),
                        state = state,
                        lineLimits = TextFieldLineLimits.SingleLine,
                        inputTransformation = InputTransformation.maxLength(1),
                        textStyle = TextStyle.Default.copy(
                            color = Color.Black,
                            fontSize = with(density) { 28.dp.toSp() },
                            textAlign = TextAlign.Center,
                            lineHeight = with(density) { 37.dp.toSp() },
                        ),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done,
                        ),
                        cursorBrush = SolidColor(Color_0xFFFF002B)
                    )
                }
            }
        }
        // Only the first empty field gets a focus effect, keyed on that field's text. Typing a
        // digit into field 1 makes it non-empty, so the next composition launches the effect for
        // field 2. If the fields hold "1", "2", "", "4", focus goes back to field 3. Once all four
        // are filled, no effect runs and focus stays where it is.
        if (code1.text.isEmpty()) {
            LaunchedEffect(code1.text) {
                focusRequester1.requestFocus()
            }
        } else if (code2.text.isEmpty()) {
            LaunchedEffect(code2.text) {
                focusRequester2.requestFocus()
            }
        } else if (code3.text.isEmpty()) {
            LaunchedEffect(code3.text) {
                focusRequester3.requestFocus()
            }
        } else if (code4.text.isEmpty()) {
            LaunchedEffect(code4.text) {
                focusRequester4.requestFocus()
            }
        }
        // The button becomes enabled only once every field has a character; clearing any one field
        // disables it again.
        codeInputState = code1.text.isNotEmpty()
                && code2.text.isNotEmpty()
                && code3.text.isNotEmpty()
                && code4.text.isNotEmpty()
        Button(
            enabled = codeInputState,
            modifier = Modifier
                .padding(
                    top = 16.dp
                )
                .padding(
                    horizontal = 28.dp
                )
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color_0xFFFF002B,
                disabledContainerColor = Color_0xFFFF002B.copy(alpha = 0.3f),
            ),
            onClick = {
                viewModel.verifyCode(
                    code1.text.toString() +
                            code2.text.toString() +
                            code3.text.toString() +
                            code4.text.toString()
                ) { success ->
                    if (success)
                        // Navigation away from this screen is left to the caller through onLogin.
                        onLogin()
                    else
                        Toast.makeText(context, "验证码有误，请重新输入！", Toast.LENGTH_SHORT).show()
                }
            },
        ) {
            Text(
                text = "验证并登录",
                modifier = Modifier.align(Alignment.CenterVertically),
                color = Color.White,
                fontSize = with(density) { 16.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 21.dp.toSp() },
            )
        }
        // The link has no press indication because both interactionSource and indication are null,
        // so a tap gives no visual feedback even while it is being ignored.
        Text(
            modifier = Modifier
                .padding(
                    top = 20.dp
                )
                .wrapContentSize()
                .clickable(
                    interactionSource = null,
                    indication = null,
                    onClick = {
                        if (viewModel.waitSeconds > 0) {
                            return@clickable
                        }
                        viewModel.reRequest {
                            // The boolean passed to this callback selects between a "code sent"
                            // toast and a "service error" toast.
                            if (it)
                                Toast.makeText(
                                    context,
                                    "短信验证码已发送",
                                    Toast.LENGTH_SHORT
                                ).show()
                            else
                                Toast.makeText(
                                    context,
                                    "服务异常，请稍后再试！",
                                    Toast.LENGTH_SHORT
                                ).show()
                        }
                    }
                ),
            text = if (viewModel.waitSeconds > 0) {
                "%ss后重新发送".replace("%s", viewModel.waitSeconds.toString())
            } else {
                "重新发送"
            },
            color = if (viewModel.waitSeconds > 0) Color_0x66000000 else Color_0xFF3A5EA6,
            fontSize = with(density) { 13.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 20.dp.toSp() },
        )
    }
    // This effect is keyed on Unit, so it runs once when the screen enters composition and puts
    // focus on the first field. It fires alongside the field-1 effect above while that field is
    // empty.
    LaunchedEffect(Unit) {
        focusRequester1.requestFocus()
    }
}
