package app.mine.ui

import androidx.compose.animation.ExperimentalAnimationApi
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrerex.storyline.base_data.account.entity.UserInfo
import kotlinx.coroutines.launch

/**
 * Shared preview frame: it places the banner at the bottom of the screen in an 80dp-high strip
 * with 14dp side padding.
 */
@Composable
private fun IdentifyLevelBannerPreviewContainer(info: UserInfo) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .padding(horizontal = 14.dp)
        ) {
            IdentifyLevelBanner(
                info = info,
                onClick = {}
            )
        }
    }
}

@Preview(
    name = "未解锁",
    showBackground = true,
    heightDp = 100,
    backgroundColor = 0xFFFFFFFF
)
@Composable
private fun IdentifyLevelBannerPreviewLocked() {
    // Each preview passes a level, a current value and a target value to copyUserInfo. For
    // example, (2, 1200, 5000) is 1200 out of 5000, which is 24%.
    IdentifyLevelBannerPreviewContainer(info = copyUserInfo(1, 250, 1000))
}

@Preview(
    name = "铜",
    showBackground = true,
    heightDp = 100,
    backgroundColor = 0xFFFFFFFF
)
@Composable
private fun IdentifyLevelBannerPreviewCuprum() {
    IdentifyLevelBannerPreviewContainer(info = copyUserInfo(2, 1200, 5000))
}

@Preview(
    name = "银",
    showBackground = true,
    heightDp = 100,
    backgroundColor = 0xFFFFFFFF
)
@Composable
private fun IdentifyLevelBannerPreviewSilver() {
    IdentifyLevelBannerPreviewContainer(info = copyUserInfo(3, 6800, 10000))
}

@Preview(
    name = "金",
    showBackground = true,
    heightDp = 100,
    backgroundColor = 0xFFFFFFFF
)
@Composable
private fun IdentifyLevelBannerPreviewGold() {
    // At this level the current value equals the target, 20 000 out of 20 000, so this preview
    // shows a fully filled banner.
    IdentifyLevelBannerPreviewContainer(info = copyUserInfo(4, 20_000, 20_000))
}

/**
 * UserActionBar
 *
 * @description 用户信息栏：头像、昵称、会员等级、手机号、企业名
 *
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun UserActionBar(
    info: UserInfo,
    showKonfetti: MutableState<Boolean>,
    isShowingKonfetti: Boolean,
    notices: List<AnnouncementModel>,
    currentNoticeIndex: MutableState<UInt>,
    progress: Float,
    isObtainFpHuabingAnim: Boolean,
    needShowFpTips: Boolean,
    onTransCoinsSuccess: (Int) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loginLoading = remember { mutableStateOf(false) }

    // While confetti is showing, presentVibrator is chained in before the padding, so it applies
    // to the column's full bounds. Otherwise a plain Modifier leaves the chain unchanged.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .then(
                if (isShowingKonfetti) Modifier.presentVibrator(scope, NoiseType.OPTION)
                else Modifier
            )
            .padding(horizontal = 16.dp)
            .padding(bottom = 12.dp)
    ) {
        // 1. 头部：头像 / 昵称 / 标签 / 手机号 / 企业名
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 小彩蛋：动画展示
            if (isShowingKonfetti) {
                // The confetti sits in the header Row with a fixed 132dp size and is shifted by an
                // offset, which moves only where it is drawn and not its layout slot. Its dismiss
                // callback clears showKonfetti, and that hides it on the next recomposition.
                Krnfetti(
                    modifier = Modifier
                        .size(132.dp)
                        .offset(x = 31.dp, y = -18.dp),
                    onDismiss = {
                        showKonfetti.value = false
                    }
                )
            }

            // 头像
            ImageLoader(
                modifier = Modifier
                    .size(74.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickableWithoutRipple(
                        loginState = AccountManager.isLogin(),
                        intent = StorylineUiSdkRouter.openSelfInfoIntent(context)
                    ),
                url = info.avatarUrl,
            )

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1F) lets the text column take whatever width is left after the 74dp avatar,
            // the 12dp spacer and the optional balance bar.
            Column(modifier = Modifier.weight(1F)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 昵称
                    Text(
                        modifier = Modifier
                            .weight(1F, fill = false)
                            .clickableWithoutRipple(
                                loginState = AccountManager.isLogin(),
                                intent = StorylineUiSdkRouter.openSelfInfoIntent(context)
                            ),
                        text = info.nick ?: "--",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0XFF000000),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(Modifier.width(8.dp))

                    // 会员等级
                    if (AccountManager.isLogin()) {
                        // The membership tag is only shown when logged in. When logged out, the
                        // nickname is followed directly by the spacer and the order bar.
                        MemberLevelTag(userMembershipLevel = info.membershipType)
                    }

                    // 右侧 我的订单栏
                    MyOrderBar(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 12.dp)
                            .height(36.dp)
                    )
                }

                Spacer(Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shifted up by 1dp so it lines up visually with the 20dp label row next to
                    // it. A null phone number shows as "--".
                    Text(
                        modifier = Modifier
                            .offset(y = -1.dp)
                            .clickableWithoutRipple(
                                AccountManager.isLogin(),
                                StorylineUiSdkRouter.openSelfInfoIntent(context)
                            ),
                        text = info.phone ?: "--",
                        color = Color(0xFF666666),
                        fontWeight = FontWeight.Medium,
                        fontSize = 12.sp
                    )

                    Spacer(Modifier.width(8.dp))

                    // 服务 / 合作伙伴
                    Row(
                        modifier = Modifier.height(20.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // 华宾码
                        if (!info.isSysUser.isSysUser()) {
                            Text(
                                modifier = Modifier.clickableWithoutRipple(
                                    AccountManager.isLogin(), StorylineUiSdkRouter.openDlHuaBinCodeIntent(context)
                                ),
                                text = App.globalContext.getString(R.string.mine_huabin_code),
                                color = Color(0xFF666666),
                                fontWeight = FontWeight.Medium,
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                            )
                            HuaBinCodeDrawableImage(
                                modifier = Modifier.size(16.dp),
                                loginState = AccountManager.isLogin(),
                                huabinCode = info.billMarkPo?.code ?: "",
                                intent = StorylineUiSdkRouter.openDlHuaBinCodeIntent(context)
                            )
                        }

                        // 商务合作
                        if (!info.isSysUser.isSysUser()) {
                            Text(
                                modifier = Modifier.clickableWithoutRipple(
                                    AccountManager.isLogin(),
                                    StorylineUiSdkRouter.openDlShangWuPartnerIntent(context)
                                ),
                                text = App.globalContext.getString(R.string.mine_shangwu_partner),
                                color = Color(0xFF0975FF),
                                fontWeight = FontWeight.Medium,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(2.dp))

                // 企业名
                Text(
                    modifier = Modifier.clickableWithoutRipple(
                        AccountManager.isLogin(), StorylineUiSdkRouter.openSelfInfoIntent(context)
                    ),
                    text = info.enterpriseOrBillname ?: "--",
                    color = Color(0xFF666666),
                    fontWeight = FontWeight.Medium,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // 花饼
            if (needShowFpTips) {
                // Shown only when needShowFpTips is true; onComplete starts a silent login in the
                // composition's coroutine scope, so that work is cancelled if this bar leaves
                // composition before it finishes.
                HuabingAwardBalanceBar(
                    modifier = Modifier.wrapContentWidth(),
                    isObtainAnim = isObtainFpHuabingAnim,
                    onClick = { onTransCoinsSuccess(it) },
                    onComplete = {
                        // 静默登录
                        scope.launch(block = AccountLoginSilent(context))
                    }
                )
            }
        }

        Spacer(Modifier.height(7.dp))

        // 2. 信用分公告
        CreditInfoPromotionBar(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            info = info,
            xinyongDaysDesc = info.getXinyongDaysDesc(),
            loginState = AccountManager.isLogin()
        )

        // 3. 通知公告（轮播）
        if (AccountManager.isLogin()) {
            Spacer(modifier = Modifier.height(12.dp))

            // key and isNeverShowingKey are remembered inside the login branch, so they reset to
            // zero each time the user logs out and back in. Dismissing a notice bumps
            // isNeverShowingKey by one, which gives SimpleFlipView a new value and prompts it to
            // refresh.
            val key = remember { mutableIntStateOf(0) }
            val isNeverShowingKey = remember { mutableIntStateOf(0) }
            // Each notice title gets one trailing space, and a null title becomes an empty string
            // rather than being dropped, so the list keeps the same size and order as notices.
            SimpleFlipView(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                noticeItemHeight = 11.dp,
                noticeList = notices
                    .map { it.title?.plus(" ") ?: "" },
                onClickNotice = {

                },
                onDismissNotice = {
                    CommonUtils.getStorage().encodeInt(SP_NOTICE_CNT + it, 0)
                    isNeverShowingKey.intValue += 1
                },
                key = key.intValue,
                isNeverShowingKey = isNeverShowingKey.intValue,
            )
        }

        // 4. 认证等级横幅
        Spacer(modifier = Modifier.height(12.dp))
        // The banner is always shown, logged in or not. Its click starts a login that reports
        // progress through loginLoading, which is remembered once per UserActionBar, so repeated
        // clicks share the same flag.
        IdentifyLevelBanner(
            info = info,
            onClick = {
                // 带加载状态登录
                scope.launch(block = AccountLoginWithLoading(loginLoading, context))
            }
        )
    }
}
