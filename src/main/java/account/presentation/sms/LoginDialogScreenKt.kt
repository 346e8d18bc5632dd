/*
 * Shows a full-screen modal login flow in Compose, driven by LoginByPhoneViewModel.
 * LoginDialogScreen hosts a card that first shows the phone-number step and, once a code request
 * succeeds, swaps to the four-digit verification step. The step is chosen by a local isPhoneMode
 * state that only ever flips from true to false inside this composition. The close button, a
 * successful verification and a viewModel.loginSuccess of true all lead to onClose. Each step
 * reports its exposure through OneTrackAnalytics when it enters composition, and clicks launch
 * blocks on a composition-scoped coroutine scope; code entry, focus and the resend countdown
 * follow view model fields read during composition.
 */
package account.presentation.sms

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.MarketUtils
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager

import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings

import kotlin.math.roundToInt

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 登录对话框，全屏
 */
@Composable
fun LoginDialogScreen(viewModel: LoginByPhoneViewModel, hint: String? = null, onClose: () -> Unit) {

    // This scope is tied to this composable's lifetime; the close button launches its block here
    // because the launch starts from a click, not from composition.
    val scope = rememberCoroutineScope()

    // Runs on entry and after each change of loginSuccess, and calls onClose whenever the value it
    // sees is true, whichever step is showing.
    LaunchedEffect(viewModel.loginSuccess) {
        if(viewModel.loginSuccess){
            onClose()
        }
    }

    // Starts in the phone step every time the screen enters composition; DialogPhoneLogin's
    // callback is its only writer and sets it to false, so this screen has no way back to the
    // phone step.
    val isPhoneMode = remember { mutableStateOf(true) }

    // The keyboard inset is read in pixels and converted to dp, and a hidden keyboard adds no
    // padding. Example: a 300dp keyboard gives 200dp of bottom padding, which shrinks the
    // overlay's content area so the centered card rises by 100dp, half the padding.
    val density = LocalDensity.current
    // 键盘高度的 2/3，不小于 0
    val paddingImeT = with(density) {
        (WindowInsets.ime.getBottom(density).toDp() * 2f / 3f).coerceAtLeast(0.dp)
    }

    // Translucent scrim over the whole screen; because its no-op clickable consumes the tap,
    // tapping the scrim does not close the dialog either.
    Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(Color2.color_0x66000000))
                .padding(bottom = paddingImeT)
                .clickable {
                    // 阻止点击穿透
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Padding comes before widthIn and fillMaxWidth, so the card fills what is left after
            // 24dp margins but never exceeds 312dp. Example: a 400dp screen leaves 352dp and the
            // card is 312dp wide, while a 340dp screen gives a 292dp card. The card's own
            // clickable keeps taps on its empty areas from reaching the scrim.
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 24.dp)
                    .widthIn(max = 312.dp)
                    .fillMaxWidth()
                    .background(color = Color.White, shape = RoundedCornerShape(24.dp))
                    .clickable {
                        // 阻止点击穿透
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Only one step is composed at a time, so switching branches drops the other
                // step's state: the typed number is discarded and the code step starts with an
                // empty code and a fresh blink cycle.
                if (isPhoneMode.value) {
                    // This trailing lambda is DialogPhoneLogin's onDismissRequest; here it moves
                    // to the code step instead of closing the screen.
                    DialogPhoneLogin(viewModel, hint) {
                        isPhoneMode.value = false
                    }
                } else {
                    DialogCodeLogin(viewModel) {
                        onClose()
                    }
                }
                // Declared after the step content in the same Box, so it is drawn on top in the
                // card's top-end corner, with a 28dp touch target around a 20dp icon.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 8.dp, end = 8.dp)
                        .size(28.dp)
                        .clickable {
                            // ClosePopupTrackTask receives the isPhoneMode state object itself, so
                            // it can read which step was showing; the launch happens before
                            // onClose, while this composition's scope is still active.
                            scope.launch(block = ClosePopupTrackTask(isPhoneMode))
                            onClose()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painterResource(
                            DrawableRes2.ic_close
                        ), contentDescription = "Close",
                        modifier = Modifier
                            .size(20.dp),
                        tint = colorResource(Color2.color_0x66000000)
                    )
                }
            }
        }
}

/**
 * Phone-number step: it collects a number of up to 11 characters, requires the privacy checkbox,
 * asks the view model to send a code and calls onDismissRequest once sending succeeds. It also
 * offers a wechat entry when wechatOpenId is empty and the checked package is installed.
 */
@Composable
private fun DialogPhoneLogin(
    viewModel: LoginByPhoneViewModel,
    hint: String?,
    onDismissRequest: () -> Unit
) {
    // Runs once per entry into composition, so the exposure event is sent again whenever this step
    // is shown anew; page is null when lastPageInfo returns null or has no page key.
    LaunchedEffect(Unit) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        val loginDialogParam = mapOf(
            "popup_type" to "login_popup",
            "page" to lastPageInfo?.get("page")
        )
        OneTrackAnalytics.track("function_popup_expose", loginDialogParam)
    }

    val density = LocalDensity.current
    val context = LocalContext.current
    val view = LocalView.current

    // number.text is read during composition below, so the placeholder, clear icon and button
    // color all recompose on each edit.
    val number = rememberTextFieldState()

    // Pre-ticked when a wechatOpenId is already present; otherwise the user must tick it. Because
    // remember has no keys, a later change of wechatOpenId does not reset it.
    val isChecked =
        remember { mutableStateOf(!viewModel.wechatOpenId.isNullOrEmpty()) }
    val focusRequester = remember { FocusRequester() }

    val scope = rememberCoroutineScope()
    // Holds the checkbox's horizontal offset in pixels; ShakeAnimationTask receives it and the
    // offset lambda below reads it.
    val shakeAnim = remember { Animatable(0f) }

    // Called whenever an action is blocked by the unticked checkbox; launching the animation lets
    // the click handler return at once.
    val onCheckHintShow: () -> Unit = {
        scope.launch(block = ShakeAnimationTask(shakeAnim))
    }

    // Repeats the format check, so requestPhoneNumberCode is never called with text that
    // RegexUtils.isMobileSimple rejects.
    val onLogin: () -> Unit = {
        if (RegexUtils.isMobileSimple(number.text.toString())) {
            // On success onDismissRequest runs before the toast, switching the parent to the code
            // step. On failure the view model's message is shown and this step stays.
            viewModel.requestPhoneNumberCode(number.text.toString()) { s, msg ->
                if (s) {
                    onDismissRequest()
                    CustomToastUtil.showTop(context, Strings.text_success_send, 0)
                } else {
                    CustomToastUtil.showTop(context, msg, 0)
                }
            }
        } else {
            CustomToastUtil.showTop(context, Strings.text_error_phonenumber, 0)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // A non-empty wechatOpenId takes precedence over any caller hint, and a null hint falls
        // back to the default string. Example: wechatOpenId null with hint "x" shows "x", while a
        // non-empty wechatOpenId with hint "x" shows text_login_hint2.
        val text = if (!viewModel.wechatOpenId.isNullOrEmpty()){
            stringResource(Strings.text_login_hint2)
        } else if (hint == null) {
            stringResource(Strings.text_login_hint)
        } else {
            hint
        }
        // Sizes are written in dp and converted with the current density, so this text does not
        // grow with the system font-scale setting; the same pattern is used for every text in this
        // file.
        Text(
            text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            color = Color.Black,
            fontSize = with(density) { 20.dp.toSp() },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 26.dp.toSp() }
        )
        Text(
            stringResource(Strings.text_login_hint_sub),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            color = colorResource(Color2.color_0x66000000),
            fontSize = with(density) { 13.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 17.dp.toSp() }
        )
        // Input row: a fixed prefix, a 1dp divider, the weighted field area, and a clear icon that
        // only takes up space when there is text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
                .height(48.dp)
                .background(
                    color = colorResource(Color2.color_0x0F000000),
                    shape = RoundedCornerShape(10.dp)
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                stringResource(Strings.text_86),
                modifier = Modifier.padding(start = 12.dp),
                color = colorResource(Color2.color_0x99000000),
                fontSize = with(density) { 16.dp.toSp() },
                lineHeight = with(density) { 21.dp.toSp() }
            )
            Spacer(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .width(1.dp)
                    .height(21.dp)
                    .background(colorResource(Color2.color_0xFFD9D9D9))
            )
            // weight(1f) gives the field all the width left after the prefix, the divider and the
            // optional clear icon; the Box lets the placeholder overlay the field at the same
            // start position.
            Box(
                modifier = Modifier
                    .weight(1f)
            ) {
                // maxLength(11) rejects any edit that would pass 11 characters.
                // KeyboardType.Number only picks the keyboard, so validity is decided by the regex
                // checks, not by this field.
                BasicTextField(
                    state = number,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxWidth()
                        .background(Color.Transparent)
                        .padding(horizontal = 12.dp)
                        .focusRequester(focusRequester),
                    inputTransformation = InputTransformation.maxLength(11),
                    textStyle = TextStyle.Default.copy(
                        color = Color.Black,
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() }
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    lineLimits = TextFieldLineLimits.SingleLine,
                    cursorBrush = SolidColor(colorResource(Color2.color_0xFFFF002B))
                )
                // The placeholder uses the same horizontal padding as the field so that its text
                // lines up with the cursor; it disappears on the first typed character.
                if (number.text.isEmpty()){
                    Text(
                        stringResource(Strings.text_input_11_number),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp),
                        color = colorResource(Color2.color_0x4D000000),
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() }
                    )
                }
            }
            // clearText empties the state, which hides this icon and brings the placeholder back
            // on the next recomposition.
            if (number.text.isNotEmpty()) {
                Icon(
                    Icons.Default.Clear, contentDescription = "clear",
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(18.dp)
                        .background(
                            color = colorResource(Color2.color_0x33000000),
                            shape = CircleShape
                        )
                        .padding(3.dp)
                        .clickable {
                            number.clearText()
                        },
                    tint = Color.White,
                )
            }
        }
        // Checks run in order: first an invalid number, then the unticked checkbox (toast plus
        // shake). Only a valid number with the box ticked reaches tracking and onLogin. The button
        // is never disabled; its color drops to 30% alpha while the number fails the regex, as a
        // visual cue only.
        Button(
            onClick = {
                if (!RegexUtils.isMobileSimple(number.text.toString())) {
                    CustomToastUtil.showTop(context, Strings.text_error_phonenumber, 0)
                } else if (!isChecked.value) {
                    CustomToastUtil.showTop(context, "请先勾选隐私协议")
                    onCheckHintShow()
                } else {
                    val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                    // lastPageInfo is read at tap time, before launching, so the tracking block
                    // gets the value current when the button was pressed.
                    scope.launch(block = LoginPopupTrackTask(lastPageInfo))
                    onLogin()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .height(48.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                if (RegexUtils.isMobileSimple(number.text.toString()))
                    colorResource(Color2.color_0xFFFF002B)
                else colorResource(Color2.color_0xFFFF002B).copy(alpha = 0.3f)
            )
        ) {
            Text(
                stringResource(Strings.text_check_login), modifier = Modifier.align(Alignment.CenterVertically),
                color = Color.White,
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 21.dp.toSp() }
            )
        }
        Row(
            modifier = Modifier
                .padding(top = 20.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The lambda form of offset reads shakeAnim.value during placement, so each animation
            // frame moves the checkbox without recomposing this Column.
            Image(
                painter = if (isChecked.value)
                    painterResource(DrawableRes2.ic_checkbox_check)
                else painterResource(DrawableRes2.ic_checkbox_uncheck),
                contentDescription = "check",
                modifier = Modifier
                    .offset {
                        // roundToInt turns the float pixel offset into whole pixels, so 7.6
                        // becomes 8 and -2.4 becomes -2.
                        IntOffset(
                            shakeAnim.value.roundToInt(),
                            0
                        )
                    }
                    .size(28.dp)
                    .clickable {
                        // Toggles only the local state; nothing here writes it back to the view
                        // model.
                        isChecked.value = !isChecked.value
                    },
            )
            // navToLink passes the context and key to openPolicyLink unchanged.
            PrivacyTextWithView(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .widthIn(max = 247.dp),
                navToLink = { ctx, key ->
                    openPolicyLink(ctx, key)
                }
            )
        }
        // The wechat Column below appears only when both conditions hold: wechatOpenId is null or
        // empty, and MarketUtils reports the package installed.
        if(viewModel.wechatOpenId.isNullOrEmpty())
        if (MarketUtils.isInstalled("com.tencent.mm", Utils.getApp())) {
            Column(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .clickable {
                        // With the box unticked, a tap only shakes the checkbox and returns, so
                        // authWechat is not called.
                        if (!isChecked.value) {
                            onCheckHintShow()
                            return@clickable
                        }
                        // authWechat is called first; the tracking block is launched after it on
                        // this composition's scope.
                        AccountManager.authWechat()
                        scope.launch(block = WechatPopupTrackTask())

                    },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Image(
                    painterResource(DrawableRes2.login_wechat),
                    contentDescription = "wechat",
                    modifier = Modifier.size(38.dp)
                )
                Text(
                    stringResource(Strings.text_login_wechat),
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(Color2.color_0x66000000),
                    fontSize = with(density) { 12.dp.toSp() },
                    lineHeight = with(density) { 16.dp.toSp() }
                )
            }
        }
    }

    // Keyed on the flag, so it runs on entry and again whenever the flag changes, requesting focus
    // only when it is true. view.post moves the request to the view's message queue, after the
    // current composition pass, when the focusRequester modifier has been attached; a requester
    // that is not yet attached cannot take the request.
    LaunchedEffect(viewModel.shouldRequestKeyboardFocus) {
        if (viewModel.shouldRequestKeyboardFocus) {
            view.post {
                focusRequester.requestFocus()
            }
        }
    }
}

/**
 * 验证码输入弹窗
 */
@Composable
private fun DialogCodeLogin(viewModel: LoginByPhoneViewModel, onDismissRequest: () -> Unit) {
    // Verification step: it shows the number the code went to and takes exactly four characters,
    // drawn as boxes. It verifies through viewModel.verifyCode and calls onDismissRequest on
    // success, while a resend link follows viewModel.waitSeconds.
    val density = LocalDensity.current
    val context = LocalContext.current

    val scope = rememberCoroutineScope()

    // Visibility flag for the drawn cursor inside the boxes; the field's own cursor is not drawn.
    val cursorVisible = remember { mutableStateOf(false) }

    // The effect is keyed on the value it changes. Each run waits 500ms and flips the flag, which
    // changes the key, cancels this run and starts the next. The result is a steady blink until
    // the step leaves composition: hidden at 0ms, visible at 500ms, hidden at 1000ms.
    LaunchedEffect(cursorVisible.value) {
        delay(500)
        cursorVisible.value = !cursorVisible.value
    }

    // Same exposure event as the phone step but with popup_type certify_num, sent once per entry
    // into composition.
    LaunchedEffect(Unit) {
        val lastPageInfo = OneTrackAnalytics.lastPageInfo()
        val loginDialogParam = mapOf(
            "popup_type" to "certify_num",
            "page" to lastPageInfo?.get("page")
        )
        OneTrackAnalytics.track("function_popup_expose", loginDialogParam)
    }

    val code = rememberTextFieldState()
    val focusRequester = remember { FocusRequester() }

    Column(
        modifier = Modifier
            .fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            stringResource(Strings.text_input_code),
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = with(density) { 20.dp.toSp() },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 26.dp.toSp() }
        )
        // Subtitle with the phone number inserted; every occurrence of the number and of the
        // text_86 string is drawn black over the grey default color.
        Text(
            buildAnnotatedString {
                // "%s" is replaced before any styling, so the search indices below refer to
                // exactly the string that is appended.
                val s = stringResource(Strings.text_input_code_sub)
                    .replace("%s", viewModel.phoneNumber)
                append(s)
                // Example: if s is "a 12 b 12" and the value is "12", the loop styles the ranges 2
                // to 4 and 7 to 9, end exclusive.
                listOf(
                    stringResource(Strings.text_86),
                    viewModel.phoneNumber
                ).forEach { value ->
                    var startIndex = s.indexOf(value)
                    // Empty values are skipped because indexOf with an empty string matches at the
                    // start index every time, so startIndex would never advance.
                    while (value.isNotEmpty() && startIndex != -1) {
                        addStyle(
                            style = SpanStyle(
                                color = Color.Black
                            ), start = startIndex, end = startIndex + value.length
                        )
                        // Each search resumes after the end of the previous match, so the styled
                        // ranges never overlap.
                        startIndex = s.indexOf(value, startIndex + value.length)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            color = colorResource(Color2.color_0x66000000),
            fontSize = with(density) { 13.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 17.dp.toSp() }
        )
        // maxLength(4) matches the four boxes, and text past four characters is rejected, so
        // code.text[it] below is always in range for it in 0..3.
        BasicTextField(
            state = code.apply {

            },
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
                .focusRequester(focusRequester),
            inputTransformation = InputTransformation.maxLength(4),
            textStyle = TextStyle.Default.copy(
                color = Color.Black,
                fontSize = with(density) { 24.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 32.dp.toSp() }
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            lineLimits = TextFieldLineLimits.SingleLine,
            cursorBrush = SolidColor(colorResource(Color2.color_0xFFFF002B)),
            decorator = object : TextFieldDecorator {

                // 只绘制四个格子，不显示 innerTextField
                @Composable
                override fun Decoration(innerTextField: @Composable (() -> Unit)) {
                    val range = 0..3
                    Row(
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .height(54.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The four boxes share the row equally, with 16dp gaps between them.
                        range.forEach {

                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .background(
                                        colorResource(Color2.color_0x0F000000),
                                        shape = RoundedCornerShape(10.dp)
                                    ),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The cursor sits in the box right after the last typed character:
                                // with "12" typed it appears in box 2. With four characters typed
                                // no index equals 4, so the cursor disappears once the code is
                                // full.
                                if (code.text.length == it && cursorVisible.value)
                                    Spacer(
                                        modifier = Modifier
                                            .align(alignment = Alignment.Center)
                                            .width(2.dp)
                                            .height(34.dp)
                                            .background(
                                                colorResource(Color2.color_0xFFFF002B),
                                                shape = RoundedCornerShape(0.5.dp)
                                            )
                                    )
                                // Box i shows character i only once more than i characters are
                                // typed; for example, "12" fills boxes 0 and 1 and leaves boxes 2
                                // and 3 empty.
                                if (code.text.length > it) {
                                    Text(
                                        code.text[it].toString(),
                                        modifier = Modifier
                                            .align(Alignment.Center),
                                        color = Color.Black,
                                        fontSize = with(density) { 24.dp.toSp() },
                                        textAlign = TextAlign.Center,
                                        lineHeight = with(density) { 32.dp.toSp() }
                                    )
                                }
                            }
                        }

                    }
                }
            })
        // The button is enabled only at exactly four characters. On tap, page info is read and
        // tracking is launched before verifyCode. Success calls onDismissRequest, which the parent
        // maps to onClose; failure shows the message and keeps the typed code.
        Button(
            onClick = {
                val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                scope.launch(block = CertifyPopupTrackTask(lastPageInfo))
                viewModel.verifyCode(code.text.toString()) { success, msg ->
                    if (success)
                        onDismissRequest()
                    else
                        CustomToastUtil.showTop(context, msg, 0)

                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .height(48.dp),
            enabled = code.text.length == 4,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(Color2.color_0xFFFF002B),
                disabledContainerColor = colorResource(Color2.color_0xFFFF002B).copy(alpha = 0.3f)
            )
        ) {
            Text(
                stringResource(Strings.text_login_action), modifier = Modifier.align(Alignment.CenterVertically),
                color = Color.White,
                fontSize = with(density) { 16.dp.toSp() },
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 21.dp.toSp() }
            )
        }
        // While waitSeconds is positive, the label shows the countdown with "%s" replaced, in
        // grey. At zero or below it shows the resend text in the link color.
        Text(
            if (viewModel.waitSeconds > 0)
                stringResource(Strings.text_wait_resend).replace(
                    "%s",
                    viewModel.waitSeconds.toString()
                ) else
                stringResource(Strings.text_resend),
            modifier = Modifier
                .wrapContentSize()
                .padding(top = 12.dp)
                .clickable {
                    // Taps during the countdown do nothing. This code does not restart the
                    // countdown itself; the label follows whatever value waitSeconds holds.
                    if (viewModel.waitSeconds <= 0) {
                        viewModel.reRequest { s, msg ->
                            if (s) {
                                CustomToastUtil.showTop(
                                    context,
                                    Strings.text_success_send,
                                    0
                                )
                            } else {
                                CustomToastUtil.showTop(context, msg, 0)
                            }

                        }
                    }
                },
            color = if (viewModel.waitSeconds > 0) colorResource(Color2.color_0x66000000)
            else colorResource(Color2.color_0xFF3A5EA6),
            fontSize = with(density) { 15.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 20.dp.toSp() }
        )
    }

    // Focus is requested 100ms after entry so that the field's focusRequester is attached first,
    // and typing can start without a tap.
    LaunchedEffect(Unit) {
        delay(100)
        focusRequester.requestFocus()
    }
}
