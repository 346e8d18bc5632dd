/*
 * Builds a phone-number login screen in Compose with a back row, two headings, a "+86" input field
 * that has a placeholder and a clear button, a login button and a consent checkbox. Remembered
 * local state (the field text, a consent flag and a dialog flag) decides what is drawn: the
 * consent flag recolors the button and swaps the checkbox image, and whether the field is empty
 * swaps the placeholder for the clear icon. A login attempt must first pass an 11-character length
 * check and then get consent, either from the checkbox or by accepting the dialog, before the
 * number string is passed to the view model's login.
 */
package com.torrerex.storyline.biz_account.presentation.screen

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Clear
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
import com.torrerex.storyline.base_resource.R
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel

/**
 * Colors are ARGB, so the leading byte is the alpha; most of these are black at reduced opacity,
 * so they read as greys over the light screen.
 */
private val hintColor = Color(0x66000000)
private val fieldBackground = Color(0x0F000000)
private val countryCodeColor = Color(0x99000000)
private val dividerColor = Color(0xFFD9D9D9)
private val placeholderColor = Color(0x4D000000)
private val clearIconBackground = Color(0x33000000)
private val accentColor = Color(0xFFFF002B)
private val privacyTextColor = Color(0xCC000000)

/**
 * Text sizes throughout are written as dp and converted with toSp(), which divides by the font
 * scale, so text keeps a fixed on-screen size regardless of the system font-size setting.
 */
@Composable
private fun PhoneLogin(
    viewModel: LoginByPhoneViewModel,
    onLogin: () -> Unit,
    onBack: () -> Unit
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // Holds the phone number typed into the BasicTextField below; the placeholder, the clear icon
    // and both login paths all read its text.
    val phoneNumberState = rememberTextFieldState()
    // Starts unchecked, so the first login tap on a valid number opens the consent dialog instead
    // of logging in.
    var agreePrivacy by remember { mutableStateOf(false) }
    // Raised by the login button when consent is missing and lowered by every dialog callback;
    // while it is true the dialog is composed after the Column.
    var showPrivacyDialog by remember { mutableStateOf(false) }
    // Remembered so the same requester attached to the text field is the one the LaunchedEffect at
    // the end asks for focus.
    val focusRequester = remember { FocusRequester() }

    Column(
        modifier = Modifier
            .padding(top = 10.08.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The size is applied before the padding, so the 40dp touch box leaves a 28dp area for
            // the arrow (40 minus 6 on each side).
            IconButton(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .padding(6.dp),
                onClick = onBack
            ) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "back")
            }
        }

        Text(
            "请输入要登录的手机号",
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth(),
            color = Color.Black,
            fontSize = with(density) {
                24.dp.toSp()
            },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = with(density) {
                32.dp.toSp()
            }
        )
        Text(
            "未注册的手机号将会自动注册",
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth(),
            color = hintColor,
            fontSize = with(density) {
                13.dp.toSp()
            },
            textAlign = TextAlign.Center,
            lineHeight = with(density) {
                17.dp.toSp()
            }
        )

        Row(
            Modifier
                .padding(top = 40.dp)
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .height(48.dp)
                .background(fieldBackground, RoundedCornerShape(10.dp)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "+86",
                modifier = Modifier.padding(start = 12.dp),
                color = countryCodeColor,
                fontSize = with(density) {
                    16.dp.toSp()
                },
                textAlign = TextAlign.Center,
                lineHeight = with(density) {
                    21.dp.toSp()
                }
            )
            Spacer(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .width(1.dp)
                    .height(21.dp)
                    .background(dividerColor)
            )
            Box(
                modifier = Modifier.weight(1f),
            ) {
                // Input is capped at 11 characters by maxLength, so the later "< 11" checks let
                // through only a length of exactly 11. The check counts characters only and does
                // not inspect them.
                BasicTextField(
                    state = phoneNumberState,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxWidth()
                        .background(Color.Transparent)
                        .padding(horizontal = 12.dp)
                        .focusRequester(focusRequester),
                    textStyle = TextStyle.Default.copy(
                        color = Color.Black,
                        fontSize = with(density) {
                            16.dp.toSp()
                        },
                        lineHeight = with(density) {
                            21.dp.toSp()
                        }
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    inputTransformation = InputTransformation.maxLength(11),
                    lineLimits = TextFieldLineLimits.SingleLine,
                    cursorBrush = SolidColor(accentColor),
                )

                // The placeholder is drawn in the same Box with the same start alignment and
                // horizontal padding as the field, so it sits where the first typed character will
                // appear.
                if (phoneNumberState.text.isEmpty()) {
                    Text(
                        "请输入11 位手机号码",
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp),
                        color = placeholderColor,
                        fontSize = with(density) {
                            16.dp.toSp()
                        },
                        lineHeight = with(density) {
                            21.dp.toSp()
                        }
                    )
                }
            }

            // The clear icon only appears once something has been typed; clearing empties the
            // state, which hides the icon and brings the placeholder back on the next
            // recomposition.
            if (phoneNumberState.text.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Default.Clear,
                    contentDescription = "clear",
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(18.dp)
                        .background(clearIconBackground, CircleShape)
                        .padding(3.dp)
                        .clickable {
                            phoneNumberState.clearText()
                        },
                    tint = Color.White
                )
            }
        }

        val loginButtonShape = RoundedCornerShape(10.dp)
        // The button is never disabled. Without consent it is only drawn at 30% alpha, and a tap
        // still runs onClick and leads to the dialog.
        val loginButtonColors = ButtonDefaults.buttonColors(
            containerColor = if (agreePrivacy) {
                accentColor
            } else {
                accentColor.copy(alpha = 0.3f)
            }
        )
        Button(
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .height(48.dp),
            shape = loginButtonShape,
            colors = loginButtonColors,
            onClick = {
                if (phoneNumberState.text.length < 11) {
                    // A number shorter than 11 characters stops here with a toast asking for a
                    // correct phone number, before consent is looked at. For example, 10 digits
                    // never opens the dialog.
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                    return@Button
                }

                if (agreePrivacy) {
                    viewModel.login(phoneNumberState.text.toString())
                } else {
                    // Rather than logging in, this recomposes with the consent dialog shown; its
                    // OK handler finishes the login.
                    showPrivacyDialog = true
                }
            }
        ) {
            Text(
                text = "验证并登录",
                modifier = Modifier.align(Alignment.CenterVertically),
                color = Color.White,
                fontSize = with(density) {
                    16.dp.toSp()
                },
                textAlign = TextAlign.Center,
                lineHeight = with(density) {
                    21.dp.toSp()
                }
            )
        }

        Row(
            modifier = Modifier.padding(top = 20.dp).padding(horizontal = 65.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Tapping the image flips agreePrivacy, which switches the image between the checked
            // and unchecked drawables and the button between full and faded accent color.
            Image(
                painter = if (agreePrivacy) painterResource(R.drawable.ic_checkbox_check) else painterResource(
                    R.drawable.ic_checkbox_uncheck
                ),
                contentDescription = "check",
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        agreePrivacy = !agreePrivacy
                    }
            )

            // The consent line is centered vertically against the 28dp checkbox, and its 28dp line
            // height matches the checkbox size.
            Text(
                text = "登录即统一隐私条款并使用当前号码登陆",
                modifier = Modifier.align(Alignment.CenterVertically),
                color = privacyTextColor,
                fontSize = with(density) {
                    13.dp.toSp()
                },
                textAlign = TextAlign.Center,
                lineHeight = with(density) {
                    28.dp.toSp()
                }
            )
        }
    }

    // Composed outside the Column, so it is not part of the column layout. The title, content and
    // the three callbacks are all it is given.
    if (showPrivacyDialog) {
        AlertDialog(
            onDismissRequest = {
                showPrivacyDialog = false
            },
            title = "用户协议及隐私政策",
            content = "已阅读并同意联通统一认证服务条款并使用" +
                    "已阅读并同意联通统一认证服务条款并使用" +
                    "已阅读并同意联通统一认证服务条款并使用" +
                    "已阅读并同意联通统一认证服务条款并使用",
            onCancel = {
                showPrivacyDialog = false
            },
            onOk = {
                showPrivacyDialog = false

                if (phoneNumberState.text.length < 11) {
                    // The dialog flag was already cleared above, so a failed length check here
                    // closes the dialog and only shows the toast, leaving agreePrivacy unchanged.
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                    return@AlertDialog
                }

                agreePrivacy = true
                viewModel.login(phoneNumberState.text.toString())
            }
        )
    }

    // Keyed on Unit, this runs once when PhoneLogin enters composition. Effects start after the
    // composition is applied, so the focusRequester modifier is already attached to the field when
    // focus is requested.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}
