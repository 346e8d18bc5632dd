/*
 * Shows a full-screen preview of one expression image with a single button for adding it.
 * Launcher.start picks the phone or square-screen activity class and passes the expression string
 * under KEY_EXP. onCreate styles the system bars, reads that string, and builds Compose content.
 * The content holds two states, isLoading and isAdd. A LaunchedEffect hands both states to
 * LoadStateCoroutine, and a tap on the button launches AddExpressionCoroutine through a throttle.
 * The button's look, label and whether it is enabled are all derived from those two states, so
 * they are the only link between the coroutines and the UI.
 */
package com.torrerex.storyline.biz_mainpage.mine.expression

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import app.config.RemoteConfigManager
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import app.storyline.ExpressionRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class ExpressionPreviewActivity : WeiGuanFontScaleActivity() {

    internal val presenter: ExpressionRepository = ExpressionRepository()

    /**
     * Reads the remote dark-mode flag on every call, so each caller gets the current value. The
     * light-mode flags are the inverse of isDark, so dark icons are drawn on light bars and light
     * icons on black bars. In light mode the status bar is the grey #F7F7F7 while the navigation
     * bar is plain white.
     */
    private fun applySystemBarStyle() {
        val isDark = RemoteConfigManager.isHomeDarkMode
        BarUtils.setStatusBarLightMode(this, !isDark)
        BarUtils.setNavBarLightMode(this, !isDark)
        // 设置导航条/状态栏颜色：深色模式为黑色
        BarUtils.setNavBarColor(this, if (isDark) Color.BLACK else Color.WHITE)
        BarUtils.setStatusBarColor(
            this,
            if (isDark) Color.BLACK else Color.parseColor("#F7F7F7")
        )
    }

    /**
     * Applies the bar style again after the base class has handled the theme change, so the bar
     * colours follow a dark-mode switch while the screen stays open.
     */
    override fun onThemeChanged() {
        super.onThemeChanged()
        applySystemBarStyle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 首次进入立即应用一次样式
        applySystemBarStyle()

        // With no expression extra the activity finishes and returns before setContent, so no UI
        // is ever built around a missing image source.
        val exp = intent.getStringExtra(KEY_EXP) ?: run {
            finish()
            return
        }
        setContent {
            val density = LocalDensity.current
            val ctx = LocalContext.current
            val scope = rememberCoroutineScope()
            // 加载中
            val isLoading = remember {
                mutableStateOf(true)
            }
            // 是否已添加
            val  isAdd = remember {
                mutableStateOf(false)
            }
            // The Unit key makes this effect start once when the content enters composition. It is
            // cancelled when the content leaves. The LoadStateCoroutine instance is the effect's
            // suspend block, and it receives both states, the activity and the expression so it
            // can update them.
            LaunchedEffect(Unit, LoadStateCoroutine(isLoading, isAdd, this@ExpressionPreviewActivity, exp))

            // 获取深色模式
            val isDark = RemoteConfigManager.isHomeDarkMode
            // The background comes before the inset paddings, so the black or white fill also
            // covers the area behind the status and navigation bars.
            Column(modifier = Modifier
                .background(if (isDark) ComposeColor.Black else ComposeColor.White)
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize(),) {

                // Top bar, 56 dp high, with the back button at the start. The weighted Spacer
                // takes all remaining width.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(
                        modifier = Modifier
                            .padding(start = 20.dp)
                            .size(40.dp),
                        onClick = {
                            this@ExpressionPreviewActivity.finish()
                        }) {
                        Icon(
                            painter = painterResource(id = DrawableRes2.ic_back_new),
                            contentDescription = "",
                            modifier = Modifier
                                .size(40.dp),
                            tint = if (isDark) ComposeColor.White else ComposeColor.Black,
                        )
                    }
                    Spacer(modifier = Modifier.weight(1f))
                }
                // Places the preview and the button 166 dp below the top bar, centred
                // horizontally.
                Column(modifier = Modifier
                    .padding(top = 166.dp)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,) {
                    // The raw expression string is passed straight to Coil as the image model.
                    AsyncImage(
                        model = exp,
                        contentDescription = null,
                        modifier = Modifier
                            .size(152.dp),
                        contentScale = ContentScale.Fit
                    )
                    //添加表情
                    Box(
                        modifier = Modifier
                            .padding(top = 60.dp)
                            .size(width = 211.dp, height = 48.dp)
                            .background(
                                color = colorResource(
                                    if (!isAdd.value) Color2.color_0xFFFF002B else Color2.color_0x0F000000
                                ),
                                shape = RoundedCornerShape(100.dp)
                            )
                            .clickable(
                                interactionSource = null,
                                indication = null,
                                enabled = !isLoading.value && !isAdd.value,
                                onClick = {
                                    addExpressionThrottled(scope, ctx, exp, isAdd)
                                }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The enclosing Box is clickable only when both isLoading and isAdd are
                        // false. Its fill is the red colour until the expression is added, then
                        // the grey one. Either way, the spinner replaces the label for as long as
                        // loading lasts.
                        if (isLoading.value) {
                            // 居中加载圈
                            CircularProgressIndicator(
                                modifier = Modifier.size(28.dp).align(Alignment.Center),
                                color = ComposeColor.LightGray
                            )
                        } else {
                            // The label and its colour depend only on isAdd. When added, the
                            // colour also depends on the dark-mode flag. Otherwise the text is
                            // white on the red fill.
                            Text(
                                text = if (isAdd.value) "已添加表情" else "添加表情",
                                color = if (isAdd.value) {
                                    if (isDark) colorResource(Color2.color_0x66FFFFFF) else colorResource(
                                        Color2.color_0x66000000
                                    )
                                } else colorResource(Color2.color_0xFFFFFFFF),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(380)
                            )
                        }
                    }
                }
            }
        }
    }
    /**
     * Static entry point for opening the screen, plus the click helpers. The helpers take the
     * scope and states as parameters, so they hold no activity state of their own.
     */
    companion object Launcher {

        /**
         * Shared by start and onCreate. If they disagree, onCreate finds no extra and finishes.
         */
        private const val KEY_EXP = "key_exp"
        /**
         * On a square screen, ExpressionPreviewPadActivity is started instead. Either way the
         * expression travels under KEY_EXP.
         */
        fun start(context: Context, exp: String) {
            val intent =
                Intent(
                    context,
                    if (AppHelper.isSquareScreen()) ExpressionPreviewPadActivity::class.java else ExpressionPreviewActivity::class.java
                )
            intent.putExtra(KEY_EXP, exp)
            context.startActivity(intent)
        }

        /**
         * 添加表情（节流）
         */
        private fun addExpressionThrottled(
            scope: CoroutineScope,
            context: Context,
            exp: String,
            isAdd: MutableState<Boolean>
        ) {
            // Taps pass through AppHelper's guard with the fixed key "expression_add" and a 500 ms
            // minimum interval. The add coroutine is launched only from inside the guard's block.
            AppHelper.runWithKeyGuard(
                key = "expression_add",
                minIntervalMs = 500L
            ) {
                launchAddExpression(
                    scope,
                    context,
                    exp,
                    isAdd
                )
            }
        }

        /**
         * 添加表情协程
         */
        private fun launchAddExpression(
            scope: CoroutineScope,
            context: Context,
            exp: String,
            isAdd: MutableState<Boolean>
        ){
            // AddExpressionCoroutine serves as the launched suspend block and receives isAdd so it
            // can mark the expression as added. The scope comes from rememberCoroutineScope, so
            // the work is cancelled when the content leaves composition.
            scope.launch(block = AddExpressionCoroutine(context,exp,isAdd))
        }
    }
}
