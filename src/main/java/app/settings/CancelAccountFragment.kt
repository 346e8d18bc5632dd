/*
 * Shows the account-cancellation screen: a scrollable card of notice text, then a pinned footer
 * with an agreement checkbox and a cancel button. The checkbox and the button's enabled state are
 * both driven by the view model's uiState, so the user must agree before the button can be
 * pressed. Pressing it calls the view model's cancelAccount with callbacks. On success the
 * fragment back stack is cleared and the host activity is relaunched with its own intent, tagged
 * with a marker extra. On error a toast shows the message.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import app.base.BaseComposeFragment
import app.common.res.ColorRes
import app.config.RemoteConfigManager
import app.res.Color2
import app.res.Strings
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.biz_mainpage.mine.setting.viewmodel.CancelAccountViewModel

/**
 * 说明：注销账号页面
 */
class CancelAccountFragment : BaseComposeFragment() {

    /**
     * Scoped to this fragment, so agreement state and the cancel request live as long as the
     * fragment does.
     */
    private val viewModel by viewModels<CancelAccountViewModel>()

    /**
     * Fixed title, not a string resource, so it does not follow the app's localized strings.
     */
    override fun getTitle(): String = "注销账号"

    /**
     * Colors are chosen once per composition from the remote dark-mode flag. A change to that flag
     * only shows up on the next recomposition.
     */
    @Composable
    override fun ContentView() {
        // Recomposes whenever the view model emits a new state. The checkbox and button read only
        // isAgreed from it.
        val uiState by viewModel.uiState.collectAsState()
        val density = LocalDensity.current // 拿到 Density，用于 dp 转 sp

        // 是否使用黑暗模式
        val isDark = RemoteConfigManager.isHomeDarkMode

        // 主题相关颜色（一次性计算，后面直接用）
        val bgColor = if (isDark) Color.Black else colorResource(ColorRes.c_bg_F7F7F7)
        // Every themed color here has a dark and a light value. cancelColor and buttonColor below
        // are the same in both modes.
        val cardBg = if (isDark) colorResource(ColorRes.black_10_transparent)
        else colorResource(ColorRes.white)
        val primaryTextColor = if (isDark) colorResource(ColorRes.white)
        else colorResource(ColorRes.black)
        val secondaryTextColor = if (isDark) colorResource(ColorRes.white_70_transparent)
        else colorResource(Color2.color_0xFF666666)
        // Used as the checkbox's checked color.
        val cancelColor = colorResource(Color2.color_0xFFFF002B)
        // Used as the checkbox's unchecked outline color.
        val infoColor = if (isDark) colorResource(ColorRes.white_50_transparent)
        else colorResource(Color2.color_0xFF666666)
        val buttonColor = colorResource(Color2.color_0xFFFA382E)
        // Text color for the button while the user has not agreed, when the button is disabled.
        val buttonContentColor = if (isDark) Color.White else colorResource(Color2.color_0xFFFDC3BF)
        // Background of the button while it is disabled.
        val buttonDisabledColor = if (isDark) Color.White.copy(alpha = 0.1f)
        else Color.Black.copy(alpha = 0.06f)

        // The middle column has weight(1f), so it takes all height left after the footer and the
        // footer stays at the bottom. In its modifier chain the first padding acts as an outer
        // margin, the background draws the rounded card inside it, and the second padding insets
        // the text. Because verticalScroll comes first, the whole card scrolls as one block.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(bgColor),
            verticalArrangement = Arrangement.Top
        ) {
            // 中间可滚动区域
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp)
                    .background(cardBg, RoundedCornerShape(10.dp))
                    .padding(16.dp)
            ) {
                // Sizes given as dp and converted with toSp ignore the system font scale. At
                // fontScale 1.3, 16.dp becomes about 12.3.sp, which still renders as 16dp of
                // pixels.
                Text(
                    text = stringResource(Strings.cancel_account_fragment_title),
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    color = primaryTextColor,
                    fontSize = with(density) { 16.dp.toSp() },
                    fontWeight = FontWeight.Bold
                )

                // Ten notice paragraphs, shown in this order, each with a 4dp gap below it.
                listOf(
                    Strings.cancel_account_fragment_content_1,
                    Strings.cancel_account_fragment_content_2,
                    Strings.cancel_account_fragment_content_3,
                    Strings.cancel_account_fragment_content_4,
                    Strings.cancel_account_fragment_content_5,
                    Strings.cancel_account_fragment_content_6,
                    Strings.cancel_account_fragment_content_7,
                    Strings.cancel_account_fragment_content_8,
                    Strings.cancel_account_fragment_content_9,
                    Strings.cancel_account_fragment_content_10
                ).forEach { resId ->
                    Text(
                        text = stringResource(resId),
                        modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                        color = secondaryTextColor,
                        fontSize = with(density) { 14.dp.toSp() }
                    )
                }
            }

            // 底部固定的区域：勾选 + 注销按钮
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 协议勾选
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Has no local state. The tick changes only after toggleAgree updates uiState
                    // and the screen recomposes.
                    Checkbox(
                        checked = uiState.isAgreed,
                        onCheckedChange = { viewModel.toggleAgree(it) },
                        modifier = Modifier.size(24.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = cancelColor,
                            uncheckedColor = infoColor,
                            checkmarkColor = Color.White
                        )
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(Strings.setting_cancel_account),
                        color = primaryTextColor,
                        fontSize = with(density) { 14.dp.toSp() }
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // 注销按钮
                Button(
                    onClick = { onConfirmCancel() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = uiState.isAgreed,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (uiState.isAgreed) buttonColor else buttonDisabledColor,
                        contentColor = if (uiState.isAgreed) Color.White else buttonContentColor,
                        disabledContainerColor = buttonDisabledColor,
                        disabledContentColor = buttonContentColor
                    )
                ) {
                    // Text color comes from the button's content colors, so it switches between
                    // the enabled and disabled values with isAgreed.
                    Text(
                        text = stringResource(Strings.privacy_account_cancel),
                        fontSize = with(density) { 16.dp.toSp() }
                    )
                }
            }
        }
    }

    /** 点击确认注销按钮 */
    private fun onConfirmCancel() {
        // Read at click time, so this throws if the fragment is already detached. Both callbacks
        // then use this captured context.
        val context = requireContext()
        // On success the steps run in order. The activity's own intent gets the fromPage extra.
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry.
        // The same intent is then started again, and the current activity is finished so it does
        // not stay behind the new one. The activity calls use the nullable activity, so they are
        // skipped if the fragment has lost it. requireActivity throws in that case instead.
        viewModel.cancelAccount(
            onSuccess = {
                CustomToastUtil.showTop(context, Strings.text_cancel_account_success, 0)
                val intent = requireActivity().intent
                intent.putExtra("fromPage", "cancelAccount")

                // ★ 清空 Fragment 返回栈
                activity?.supportFragmentManager?.popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )

                // 先重新打开页面
                startActivity(intent)

                // 再关闭当前 Activity
                activity?.finish()
            },
            onError = { msg ->
                CustomToastUtil.showTop(context, msg, 0)
            }
        )
    }
}
