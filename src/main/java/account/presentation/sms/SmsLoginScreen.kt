/*
 * Builds the Compose screens for logging in by phone number and SMS code: a number-entry step, a
 * code-entry step, a consent dialog and an agreement sentence with clickable policy links.
 * SmsLoginScreen holds one showPhone flag and swaps between PhoneLogin and CodeLogin. Both steps
 * call the shared LoginByPhoneViewModel through callbacks that report a success flag and a
 * message. PhoneLogin checks a local agree flag before each code request and before the authWechat
 * call; when agree is false it stores the intended action in openDialog, and AlertDialog's OK
 * handler replays that action after setting agree. Policy keys found in the text are turned into
 * spans, and clicks on the agreement text end in openPolicyLink, which opens the matching page.
 */
package account.presentation.sms

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.clearText
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.then
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.net.toUri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.Utils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.dependencies.track.trackPage
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.dependencies.utils.MarketUtils
import com.torrerex.storyline.biz_account.presentation.screen.ComposableSingletonsSmsLoginScreenKt
import com.torrerex.storyline.biz_account.presentation.viewmodel.LoginByPhoneViewModel
import com.torrerex.storyline.biz_account.util.AccountManager
import com.torrerex.storyline.biz_account.view.WebViewActivity
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.res.Strings
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders the agreement sentence in a classic TextView through AndroidView, because its clickable
 * parts are platform spans rather than Compose annotations. navToLink is handed to each
 * CallbackLinkSpan along with the matched key, and PhoneLogin wires it to openPolicyLink.
 */
@Composable
fun PrivacyTextWithView(
    modifier: Modifier = Modifier,
    navToLink: (Context, String) -> Unit
) {
    // The composition's context supplies the colours and the weak reference, while the factory
    // builds the TextView with the ctx it is given.
    val context = LocalContext.current
    val privacyTxt = stringResource(Strings.text_privacy)
    // Each of these three strings is searched for in privacyTxt; a key that does not occur in that
    // resource text simply gets no span.
    val clickKeys = listOf(
        stringResource(Strings.privacy_policy_text),
        stringResource(Strings.privacy_user_agreement),
        stringResource(Strings.community_convention)
    )
    val linkColor = context.getColor(Color2.color_0xFF3A5EA6)
    // Keyed on context, so the same reference survives recomposition and is replaced only when the
    // context changes; the spans receive this wrapper rather than the context itself.
    val weakContext = remember(context) { WeakReference(context) }
    AndroidView(
        factory = { ctx ->
            TextView(ctx).apply {
                // The float setter of TextView takes scaled pixels, so this text follows the
                // user's font scale, unlike the dialog body, which is sized in dp.
                textSize = 13f
                gravity = Gravity.CENTER
                setTextColor(context.getColor(Color2.color_0xCC000000))
                // Adds 8dp of extra space between lines, converted to pixels for the current
                // display; at a density of 3 that is 24px, with the multiplier left at 1.
                setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        resources.displayMetrics
                    ),
                    1.0f
                )
                // LinkMovementMethod is what delivers taps on the text to clickable spans in it,
                // so the spans set in update depend on it to react.
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = 0 // 去掉点击背景高亮
            }
        },
        modifier = modifier.fillMaxWidth(),
        update = { tv ->
            val spannable = SpannableString(privacyTxt)
            clickKeys.forEach { key ->
                var sIndex = privacyTxt.indexOf(key, 0)
                // eIndex is computed before the -1 check, but it is only used inside the loop,
                // where sIndex is a real match.
                var eIndex = key.length + sIndex
                // Each pass marks one occurrence. For example, a 4-character key found at 10 gets
                // the range [10, 14) and the next search starts at 14, so repeated occurrences
                // each get a span and overlapping ones are skipped.
                while (sIndex != -1) {
                    // A new span object is created per occurrence because setting an existing span
                    // again in a Spannable moves it, so reusing one object would leave only the
                    // last match linked.
                    spannable.setSpan(
                        CallbackLinkSpan(
                            weakContext,
                            navToLink,
                            key,
                            linkColor
                        ),
                        sIndex,
                        eIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    sIndex = privacyTxt.indexOf(key, sIndex + key.length)
                    eIndex = sIndex + key.length
                }
            }
            tv.text = spannable
        }
    )

}

@Composable
fun WechatLogin(agree: Boolean, onShowPrivacyDialog: () -> Unit) {
    // The column is emitted only when the package com.tencent.mm is installed; otherwise this
    // function draws nothing and takes no space.
    if (MarketUtils.isInstalled("com.tencent.mm", Utils.getApp())) {
        Column(
            modifier = Modifier
                .padding(top = 34.dp)
                .clickable {
                    // Without consent the tap goes back to the caller, which in PhoneLogin stores
                    // the "wechat" action so the dialog's OK can start authWechat.
                    if (!agree) {
                        onShowPrivacyDialog()
                    } else {
                        AccountManager.authWechat()
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(DrawableRes2.login_wechat),
                contentDescription = "",
            )
            Text(
                stringResource(Strings.text_login_wechat),
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }

}

/**
 * Consent dialog with a title, a body whose policy keys are coloured link spans, an agree button
 * and a decline text. It only reports the user's choice through onOk, onCancel and
 * onDismissRequest and keeps no state of its own.
 */
@Composable
fun AlertDialog(
    onDismissRequest: () -> Unit,
    title: String,
    content: String,
    onCancel: () -> Unit,
    onOk: () -> Unit
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // usePlatformDefaultWidth = false lets the content span the whole window, so the 40dp
    // horizontal padding on the card, not the platform's dialog width, sets its side margins.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        )
    ) {
        // Inside Dialog content, LocalView is the dialog's own view, and its parent is what
        // provides the window that gets dimmed.
        val view = LocalView.current
        // SideEffect runs after every successful composition of the dialog content, so the dim
        // settings are applied again each time; if the parent is not a DialogWindowProvider
        // nothing is changed.
        SideEffect {
            // Adjust the dimming of the underlying dialog window.
            (view.parent as? DialogWindowProvider)?.window?.let { window ->
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Clearing and then re-adding FLAG_DIM_BEHIND leaves the flag set in either case,
                // and the amount set next controls how dark the background gets.
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setDimAmount(0.5f) // 0f 透明，1f 全黑
            }
        }
        // The box fills the dialog window and the card centres itself with its own align modifier,
        // so the box's TopStart alignment only affects children that have no alignment.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .fillMaxWidth()
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(20.dp)
                    )
                    .align(alignment = Alignment.Center)
            ) {
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
                // Sizes are converted from dp to sp through the density, which cancels the user's
                // font scale: at a font scale of 1.3, 18.dp.toSp() gives about 13.8sp, which
                // renders back at 18dp.
                Text(
                    text = title,
                    fontSize = with(density) { 18.dp.toSp() },
                    textAlign = TextAlign.Center,
                    lineHeight = with(density) { 24.dp.toSp() },
                    color = Color.Black,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 36.dp)
                )
                Spacer(
                    modifier = Modifier
                        .height(16.dp)
                )
                // These keys must match substrings of content exactly to become links; any key not
                // found in the body leaves that part as plain text.
                val clickKeys = listOf(
                    context.getString(Strings.privacy_policy_text),
                    context.getString(Strings.privacy_user_agreement),
                    context.getString(Strings.community_convention)
                )
                val weakContext = remember(context) { WeakReference(context) }
                // This uses the same span loop as PrivacyTextWithView, but the spans are
                // ColoredLinkSpan instances built without a navigation callback, and the text size
                // is fixed in dp so it ignores the font scale.
                AndroidView(
                    factory = { ctx ->
                        TextView(ctx).apply {
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                            gravity = Gravity.CENTER
                            setTextColor(context.getColor(Color2.color_0xCC000000))
                            movementMethod = LinkMovementMethod.getInstance()
                            highlightColor = 0
                            // Adds 2dp of extra line spacing in pixels, for example 5px at a
                            // density of 2.5.
                            setLineSpacing(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    2f,
                                    resources.displayMetrics
                                ),
                                1.0f
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp),
                    update = { tv ->
                        val spannable = SpannableString(content)
                        val linkColor = context.getColor(Color2.color_0xFF3A5EA6)
                        clickKeys.forEach { key ->
                            var sIndex = content.indexOf(key, 0)
                            var eIndex = key.length + sIndex
                            // Marks every non-overlapping occurrence of the key, resuming the
                            // search at the end of the previous match until indexOf returns -1.
                            while (sIndex != -1) {
                                spannable.setSpan(
                                    ColoredLinkSpan(
                                        weakContext,
                                        key,
                                        linkColor
                                    ),
                                    sIndex,
                                    eIndex,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                sIndex = content.indexOf(key, sIndex + key.length)
                                eIndex = sIndex + key.length
                            }
                        }
                        tv.text = spannable
                    }
                )
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
                // Agreeing is handled entirely by onOk. PhoneLogin's handler copies and clears the
                // pending action, sets agree and then replays the request.
                Button(
                    onClick = onOk,
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .fillMaxWidth()
                        .height(48.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(Color2.color_0xFFFF002B)
                    )
                ) {
                    Text(
                        text = stringResource(Strings.text_agree_login),
                        fontSize = with(density) { 16.dp.toSp() },
                        textAlign = TextAlign.Center,
                        lineHeight = with(density) { 21.dp.toSp() },
                        color = Color.White,
                        modifier = Modifier.align(alignment = Alignment.CenterVertically)
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(12.dp)
                )
                // Declining only calls onCancel. In PhoneLogin that clears openDialog and leaves
                // agree false, the same outcome as dismissing the dialog from outside or with
                // back.
                Text(
                    text = stringResource(Strings.text_not_agree),
                    fontSize = with(density) { 15.dp.toSp() },
                    textAlign = TextAlign.Center,
                    lineHeight = with(density) { 20.dp.toSp() },
                    color = colorResource(Color2.color_0x66000000),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            onCancel()
                        }
                )
                Spacer(
                    modifier = Modifier
                        .height(24.dp)
                )
            }

        }
    }
}

/**
 * Entry point of the SMS login flow: it reports the page view once, leaves through onBack as soon
 * as viewModel.loginSuccess becomes true, and keeps the flag that selects which step is shown.
 */
@Composable
fun SmsLoginScreen(viewModel: LoginByPhoneViewModel, onBack: () -> Unit) {
    // Keyed on Unit, so the page event is sent once when the screen enters composition and not on
    // later recompositions.
    LaunchedEffect(Unit) {
        OneTrackAnalytics.trackPage("login_phonenumber")
    }
    // Keyed on loginSuccess, so this effect restarts whenever the value changes; it leaves through
    // onBack only when the value is true, and a false value does nothing.
    LaunchedEffect(viewModel.loginSuccess) {
        if (viewModel.loginSuccess) {
            onBack()
        }
    }
    // BarUtils reports pixels, which are converted to dp with the current density so the content
    // starts below the status bar; for example, 72px at a density of 3 is 24dp.
    val statusBarHeight = with(LocalDensity.current) {
        BarUtils.getStatusBarHeight().toDp()
    }
    // Plain remember keeps the chosen step across recomposition, but the flow restarts at the
    // phone step if SmsLoginScreen leaves composition.
    var showPhone by remember { mutableStateOf(true) }

    Box(
        modifier = Modifier
            .padding(top = statusBarHeight)
            .fillMaxHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        // Only one step is in composition at a time, so switching drops the other step's
        // remembered state. Returning to PhoneLogin gives an empty number field with agree derived
        // again from wechatOpenId, and a new CodeLogin starts with no code typed.
        if (showPhone) {
            PhoneLogin(
                viewModel = viewModel,
                onCodeSent = {
                    showPhone = false
                },
                onBack = onBack
            )
        } else {
            // The trailing lambda is CodeLogin's onBack: it returns to the number step without
            // touching the view model. A verified code instead exits the whole screen, because
            // onBack is passed in as onVerified.
            CodeLogin(
                viewModel = viewModel,
                onVerified = onBack
            ) {
                showPhone = true
            }
        }
    }

}

/**
 * Code-entry step: a four-box code field, a verify button that is enabled once four characters are
 * present, and a resend link driven by viewModel.waitSeconds. The step asks for focus on its own
 * field shortly after it appears.
 */
@Composable
private fun CodeLogin(viewModel: LoginByPhoneViewModel, onVerified: () -> Unit, onBack: () -> Unit) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var cursorVisible by remember { mutableStateOf(false) }
    // The effect is keyed on the flag it flips, so each toggle cancels and restarts it. The cursor
    // therefore changes every 500ms, one on-off cycle per second, for as long as this step is
    // shown.
    LaunchedEffect(cursorVisible) {
        delay(500)
        cursorVisible = !cursorVisible
    }
    // Holds the typed code; the decorator reads it to draw the digits and place the cursor, and
    // canSend reads its length.
    val codeInputState = rememberTextFieldState()
    val codeFocusRequester = remember { FocusRequester() }
    // Top padding of 32 × 0.315 = 10.08dp, the same as in PhoneLogin, so the two steps line up
    // when they are swapped.
    Column(
        modifier = Modifier.padding(top = (32f * 0.315f).dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .padding(6.dp),
                content = ComposableSingletonsSmsLoginScreenKt.backIcon
            )
        }
        Text(
            text = stringResource(Strings.text_input_code),
            fontSize = with(density) { 24.dp.toSp() },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 32.dp.toSp() },
            color = Color.Black,
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth()
        )
        // The parts of the subtitle to emphasise: the text_86 string and the number held by the
        // view model.
        val numberList = listOf(
            stringResource(Strings.text_86),
            viewModel.phoneNumber
        )
        // The resource's %s is replaced with a plain string replace rather than formatting, so
        // only that literal token is substituted.
        val contents = stringResource(Strings.text_input_code_sub)
            .replace("%s", viewModel.phoneNumber)
        val colorHigh = colorResource(Color2.color_0xCC000000)
        val annotatedString = buildAnnotatedString {
            append(contents)
            numberList.forEach { key ->
                var s = contents.indexOf(key, 0)
                val cLen = key.length
                // Each match gets the colorHigh style over [s, s + cLen) and the search resumes
                // after it. The isNotEmpty check stops an empty phoneNumber from matching at the
                // same index forever. For example, an 11-digit number at offset 20 is highlighted
                // from 20 to 31.
                while (key.isNotEmpty() && s != -1) {
                    addStyle(
                        style = SpanStyle(
                            color = colorHigh
                        ),
                        start = s,
                        end = s + cLen
                    )
                    s = contents.indexOf(key, s + cLen)
                }
            }
        }
        // Parts of the subtitle without a style use the lighter colour given here; only the
        // highlighted ranges take colorHigh.
        Text(
            text = annotatedString,
            fontSize = with(density) { 14.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 19.dp.toSp() },
            color = colorResource(Color2.color_0x66000000),
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
        )

        // The decorator never places innerTextField, so the field's own text is not drawn.
        // Everything the user sees comes from the four boxes, while focus, the keyboard and
        // editing still go through this field and codeInputState.
        BasicTextField(
            state = codeInputState,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent)
                .focusRequester(codeFocusRequester),
            textStyle = TextStyle.Default.copy(
                color = Color.Black,
                fontSize = with(density) { 28.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 37.dp.toSp() }
            ),
            // 定义选项。这会使软键盘显示为数字键盘。
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            // **声明式限制和转换**
            inputTransformation = InputTransformation
                .maxLength(4)
                .then(InputTransformation {
                    // Runs after maxLength(4) on each proposed edit. If any character is outside
                    // '0'..'9', revertAllChanges drops the whole edit, so pasting "12a" leaves the
                    // previous text unchanged rather than keeping "12".
                    val s = asCharSequence()
                    var filter = true
                    for (index in 0..<length) {
                        val c = s[index]
                        if (!(c in '0'..'9')) {
                            filter = false
                            break
                        }
                    }
                    if (!filter) {
                        revertAllChanges()
                    }
                }),
            lineLimits = TextFieldLineLimits.SingleLine,
            cursorBrush = SolidColor(colorResource(Color2.color_0xFFFF002B)),
            // 使用装饰器来使用外部的实际文本字段
            decorator = { innerTextField ->
                Row(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .padding(horizontal = 28.dp)
                        .height(62.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(28.dp)
                ) {
                    // Box i shows character i once the text is longer than i, and the blinking bar
                    // sits in the box whose index equals the current length. With "12" typed,
                    // boxes 0 and 1 show digits and box 2 holds the cursor; at four characters no
                    // box shows a cursor.
                    repeat(4) { index ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .background(
                                    color = colorResource(Color2.color_0x0F000000),
                                    shape = RoundedCornerShape(10.dp)
                                ),
                            contentAlignment = Alignment.TopStart
                        ) {
                            if (codeInputState.text.length == index && cursorVisible) {
                                Spacer(
                                    modifier = Modifier
                                        .width(2.5f.dp)
                                        .height(32.dp)
                                        .background(
                                            color = colorResource(Color2.color_0xFFFF002B),
                                            shape = RoundedCornerShape(2.dp)
                                        )
                                        .align(alignment = Alignment.Center)
                                )
                            }
                            if (codeInputState.text.length > index) {
                                Text(
                                    text = codeInputState.text[index].toString(),
                                    fontSize = with(density) { 28.dp.toSp() },
                                    textAlign = TextAlign.Center,
                                    lineHeight = with(density) { 37.dp.toSp() },
                                    color = Color.Black,
                                    modifier = Modifier.align(alignment = Alignment.Center)
                                )
                            }
                        }
                    }
                }
            }
        )
        // Four characters are enough to enable the button, since the transformation already limits
        // the text to digits. A click launches LoginButtonTrackTask in the composition's coroutine
        // scope with the page info read at click time, whatever the verify result turns out to be.
        val canSend = codeInputState.text.length == 4
        /**
         * 确认登录按钮
         */
        Button(
            onClick = {
                val lastPageInfo = OneTrackAnalytics.lastPageInfo()
                coroutineScope.launch(block = LoginButtonTrackTask(lastPageInfo))
                viewModel.verifyCode(codeInputState.text.toString()) { res, msg ->
                    if (res) {
                        // Success leaves the whole flow through SmsLoginScreen's onBack. A failure
                        // shows the view model's message and keeps the typed code so it can be
                        // edited.
                        onVerified()
                    } else {
                        CustomToastUtil.showTop(
                            context,
                            msg,
                            0
                        )
                    }
                }

            },
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(10.dp),
            enabled = canSend,
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(Color2.color_0xFFFF002B),
                disabledContainerColor = colorResource(Color2.color_0xFFFF002B).copy(.3f)
            )
        ) {
            Text(
                text = stringResource(Strings.text_check_login),
                fontSize = with(density) { 16.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 21.dp.toSp() },
                color = Color.White,
                modifier = Modifier.align(alignment = Alignment.CenterVertically)
            )

        }
        // While waitSeconds is above zero the link shows the countdown, with %s replaced, in the
        // muted colour. At zero or below it shows the resend text in the link colour.
        Text(
            text = if (viewModel.waitSeconds > 0) {
                stringResource(Strings.text_wait_resend).replace(
                    "%s",
                    viewModel.waitSeconds.toString()
                )
            } else {
                stringResource(Strings.text_resend)
            },
            fontSize = with(density) { 13.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 20.dp.toSp() },
            color = if (viewModel.waitSeconds > 0) colorResource(
                Color2.color_0x66000000
            ) else colorResource(Color2.color_0xFF3A5EA6),
            modifier = Modifier
                .padding(top = 20.dp)
                .wrapContentSize()
                .clickable {
                    // Clicks during the countdown are ignored. Resending goes through reRequest,
                    // which takes no number argument, and its result is reported with a toast in
                    // either case.
                    if (viewModel.waitSeconds <= 0) {
                        /**
                         * 重新发送
                         */
                        viewModel.reRequest { res, msg ->
                            if (res) {
                                CustomToastUtil.showTop(
                                    context,
                                    Strings.text_success_send,
                                    0
                                )
                            } else {
                                CustomToastUtil.showTop(
                                    context,
                                    msg,
                                    0
                                )
                            }
                        }

                    }
                }
        )
    }
    // Runs once after CodeLogin enters composition. The 100ms delay lets the field attach to
    // codeFocusRequester before focus is requested.
    LaunchedEffect(Unit) {
        delay(100)
        codeFocusRequester.requestFocus()
    }
}

/**
 * Number-entry step: an 11-character field, a send-code button, the consent checkbox with the
 * policy text, and the Wechat entry when wechatOpenId is not set. Each request first passes the
 * mobile-number check and then the agree check; without consent, the action name is stored in
 * openDialog and replayed from the dialog's OK.
 */
@Composable
private fun PhoneLogin(viewModel: LoginByPhoneViewModel, onCodeSent: () -> Unit, onBack: () -> Unit) {
    val density = LocalDensity.current
    val context = LocalContext.current
    val view = LocalView.current
    // Consent starts ticked when wechatOpenId is present, so a code can then be requested without
    // the dialog; otherwise the user must tick the box or accept the dialog first.
    var agree by remember { mutableStateOf(!viewModel.wechatOpenId.isNullOrEmpty()) }
    // Pending action behind the consent dialog: null hides the dialog, and "phone" or "wechat"
    // tells onOk which request to replay.
    val openDialog = remember { mutableStateOf<String?>(null) }
    val phoneTextFieldState = rememberTextFieldState()
    val focusRequester = remember { FocusRequester() }
    Column(
        modifier = Modifier.padding(top = (32f * 0.315f).dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .size(40.dp)
                    .padding(6.dp),
                content = ComposableSingletonsSmsLoginScreenKt.backIconAlt
            )
        }
        // The title depends on whether wechatOpenId is set, the same condition that hides the
        // Wechat entry below.
        Text(
            text = stringResource(
                if (viewModel.wechatOpenId.isNullOrEmpty()) {
                    Strings.text_login_hint
                } else {
                    Strings.text_login_hint2
                }
            ),
            fontSize = with(density) { 24.dp.toSp() },
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 32.dp.toSp() },
            color = Color.Black,
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth()
        )
        Text(
            text = stringResource(Strings.text_login_hint_sub),
            fontSize = with(density) { 13.dp.toSp() },
            textAlign = TextAlign.Center,
            lineHeight = with(density) { 17.dp.toSp() },
            color = colorResource(Color2.color_0x66000000),
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth()
        )
        Row(
            modifier = Modifier
                .padding(top = 40.dp)
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .height(48.dp)
                .background(
                    color = colorResource(Color2.color_0x0F000000),
                    shape = RoundedCornerShape(10.dp)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(Strings.text_86),
                fontSize = with(density) { 16.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 21.dp.toSp() },
                color = colorResource(Color2.color_0x99000000),
                modifier = Modifier.padding(start = 12.dp)
            )
            Spacer(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .height(21.dp)
                    .width(1.dp)
                    .background(color = colorResource(Color2.color_0xFFD9D9D9))
            )
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Only the length is limited here. The number keyboard is just a keyboard type, so
                // any text that gets in is judged later by the RegexUtils.isMobileSimple check on
                // send.
                BasicTextField(
                    state = phoneTextFieldState,
                    modifier = Modifier
                        .align(alignment = Alignment.CenterStart)
                        .fillMaxWidth()
                        .background(Color.Transparent)
                        .padding(horizontal = 12.dp)
                        .focusRequester(focusRequester),
                    // 定义选项。这会使软键盘显示为数字键盘。
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    textStyle = TextStyle.Default.copy(
                        color = Color.Black,
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() }
                    ),
                    // **声明式限制和转换**
                    inputTransformation = InputTransformation
                        .maxLength(11),
                    lineLimits = TextFieldLineLimits.SingleLine,
                    cursorBrush = SolidColor(colorResource(Color2.color_0xFFFF002B)),
                )
                // The placeholder is a separate Text stacked over the field inside the Box, and it
                // is shown only while the field is empty.
                if (phoneTextFieldState.text.isEmpty()) {
                    Text(
                        text = stringResource(Strings.text_input_11_number),
                        fontSize = with(density) { 16.dp.toSp() },
                        lineHeight = with(density) { 21.dp.toSp() },
                        color = colorResource(Color2.color_0x4D000000),
                        modifier = Modifier
                            .align(alignment = Alignment.CenterStart)
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                    )
                }
            }
            // The clear icon appears only when the field has text, and clearText empties the
            // field, which brings the placeholder back.
            if (phoneTextFieldState.text.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Default.Clear,
                    contentDescription = "clear",
                    tint = Color.White,
                    modifier = Modifier
                        .padding(end = 12.dp)
                        .size(18.dp)
                        .background(
                            color = colorResource(Color2.color_0x33000000),
                            shape = CircleShape
                        )
                        .padding(3.dp)
                        .clickable {
                            phoneTextFieldState.clearText()
                        }
                )
            }

        }
        /**
         * 获取验证码按钮
         */
        val canSend = RegexUtils.isMobileSimple(
            phoneTextFieldState.text.toString()
        )
        // canSend only changes the container colour and the button stays enabled, so an invalid
        // number still reaches onClick, which repeats the check and shows text_error_phonenumber.
        Button(
            onClick = {
                if (!RegexUtils.isMobileSimple(phoneTextFieldState.text.toString())) {
                    CustomToastUtil.showTop(context, Strings.text_error_phonenumber, 0)
                } else {
                    if (!agree) {
                        // Without consent nothing is sent; the "phone" action waits in openDialog
                        // until the dialog's OK replays it.
                        openDialog.value = "phone"
                    } else {
                        viewModel.requestPhoneNumberCode(
                            phoneTextFieldState.text.toString()
                        ) { res, msg ->
                            if (res) {
                                // The step switches to code entry, followed by the success toast,
                                // only when the view model reports success; a failure keeps the
                                // number field for editing.
                                onCodeSent()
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
                }
            },
            modifier = Modifier
                .padding(top = 16.dp)
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (canSend) colorResource(Color2.color_0xFFFF002B) else colorResource(
                    Color2.color_0xFFFF002B
                ).copy(.3f)
            )
        ) {
            Text(
                text = stringResource(Strings.text_check_login),
                fontSize = with(density) { 16.dp.toSp() },
                textAlign = TextAlign.Center,
                lineHeight = with(density) { 21.dp.toSp() },
                color = Color.White,
                modifier = Modifier.align(alignment = Alignment.CenterVertically)
            )
        }
        // 隐私政策
        Row(
            modifier = Modifier
                .padding(top = 20.dp)
                .padding(
                    horizontal = if (AppHelper.isEnabled()) {
                        // The wider side padding applies when AppHelper.isEnabled() returns true;
                        // 28dp matches the field and buttons above.
                        65.dp
                    } else {
                        28.dp
                    }
                ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = if (agree) {
                    painterResource(DrawableRes2.ic_checkbox_check)
                } else {
                    painterResource(DrawableRes2.ic_checkbox_uncheck)
                },
                contentDescription = "check",
                modifier = Modifier
                    .size(28.dp)
                    .clickable {
                        // Tapping the box flips agree. The text next to it only opens links and
                        // never changes consent.
                        agree = agree.not()
                    }
            )
            // The callback passes the span's key straight to openPolicyLink, so opening a policy
            // page does not set agree.
            PrivacyTextWithView(
                modifier = Modifier.padding(top = 5.dp)
            ) { ctx, key ->
                openPolicyLink(ctx, key)
            }
        }
        /**
         * 微信登录
         */
        if (viewModel.wechatOpenId.isNullOrEmpty()) {
            // Its trailing lambda is reached only while agree is false, and it stores "wechat" so
            // the dialog's OK can start authWechat.
            WechatLogin(
                agree = agree
            ) {
                openDialog.value = "wechat"
            }
        }
    }
    // The dialog is composed only while an action is pending, and every way out of it sets
    // openDialog back to null.
    if (openDialog.value != null) {
        AlertDialog(
            onDismissRequest = { openDialog.value = null },
            title = stringResource(Strings.text_dialog_title),
            content = stringResource(Strings.text_dialog_content),
            onCancel = { openDialog.value = null },
            onOk = {
                val action = openDialog.value
                openDialog.value = null
                agree = true
                if (action == "phone") {
                    // By this point onOk has copied the action, cleared openDialog and set agree,
                    // so the dialog closes and consent stays set even if this check fails and
                    // text_error_phonenumber is shown.
                    if (RegexUtils.isMobileSimple(
                            phoneTextFieldState.text.toString()
                        )
                    ) {
                        viewModel.requestPhoneNumberCode(
                            phoneTextFieldState.text.toString()
                        ) { res, msg ->
                            if (res) {
                                onCodeSent()
                                CustomToastUtil.showTop(
                                    context,
                                    Strings.text_success_send,
                                    0
                                )
                            } else {
                                CustomToastUtil.showTop(
                                    context, msg, 0
                                )
                            }
                        }
                    } else {
                        CustomToastUtil.showTop(
                            context,
                            Strings.text_error_phonenumber,
                            0
                        )
                    }
                } else if (action == "wechat") {
                    // The Wechat path needs no number check, so authWechat starts right after
                    // consent is given.
                    AccountManager.authWechat()
                }
            }
        )
    }
    // Keyed on shouldRequestKeyboardFocus, so the effect runs again whenever that flag changes and
    // asks for focus only when it is true. view.post defers the request to a later turn of the
    // main thread's message queue.
    LaunchedEffect(viewModel.shouldRequestKeyboardFocus) {
        if (viewModel.shouldRequestKeyboardFocus) {
            view.post {
                focusRequester.requestFocus()
            }
        }
    }
}

/**
 * Maps a clicked key back to its page by comparing it with the same three string resources; a key
 * that matches none does nothing. The first two pages are tried in an external viewer and fall
 * back to WebViewActivity when starting the intent throws; the third page always opens in
 * WebViewActivity.
 */
fun openPolicyLink(context: Context, key: String) {
    if (key == context.getString(Strings.privacy_policy_text)) {
        val intentStart = {
            ActivityUtils.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    context.getString(Strings.privacy_policy).toUri()
                )
            )
        }
        // runCatching catches any exception thrown while starting the intent and falls back to the
        // in-app page with the same address from resources.
        runCatching {
            intentStart()
        }.onFailure {
            // The key is passed as the second argument to WebViewActivity.start, next to the page
            // address.
            WebViewActivity.start(
                context,
                key,
                context.getString(Strings.privacy_policy)
            )
        }
    } else if (key == context.getString(Strings.privacy_user_agreement)) {
        val intentStart = {
            ActivityUtils.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    context.getString(Strings.user_agreement).toUri()
                )
            )
        }
        runCatching {
            intentStart()
        }.onFailure {
            WebViewActivity.start(
                context,
                key,
                context.getString(Strings.user_agreement)
            )
        }

    } else if (key == context.getString(Strings.community_convention)) {

        // No external viewer is tried for this key; the page opens with the string resource as the
        // second argument and a fixed address rather than one from resources.
        WebViewActivity.start(
            context,
            context.getString(Strings.community_convention),
            "https://h5.app.example/community-guidelines"
        )
    }

}
