/*
 * Builds a payment bottom sheet from a PayDetailInfo, lets the user pick a payment channel, and
 * hands the choice to onPayNow before closing through onDismiss. PayBottomSheetContent keeps two
 * remembered values, the selected channel string and the subscription string, and lays out one
 * price block through PaymentPackageItem and one channel row per supported code through
 * PaymentMethodItem. While info is null the sheet shows placeholder text, and the pay button is
 * grey and cannot be clicked. Text sizes are written as dp and converted with toSp() inside a
 * LocalDensity scope, so the glyphs render at that dp size whatever font scale the user has set.
 */
package pay

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.res.DrawableRes2
import coil.compose.AsyncImage
import com.blankj.utilcode.util.ActivityUtils
import com.torrerex.storyline.base_data.main.entity.PayDetailInfo

/**
 * Renders the whole sheet; a null info is treated as the loading state. The callbacks are only
 * invoked from clicks: the close icon calls onDismiss, and the pay button calls onPayNow and then
 * onDismiss.
 */
@Composable
fun PayBottomSheetContent(
    info: PayDetailInfo?,
    flag: Boolean = false,
    onDismiss: () -> Unit, // 取消回调
    onPayNow: (subscriptionType: String, payMethod: String, priceText: String) -> Unit
) {
    // These strings are passed to onPayNow unchanged, so the values "wechat" and "zhifubao" must
    // match what the caller expects. The initial value is "wechat" unless the server offers only
    // the second channel.
    val selectedPayMethod = remember(info?.payChannel) {
        // Worked cases: payChannel [2] gives "zhifubao"; [1, 2], [1], an empty list or a null list
        // all give "wechat". Because payChannel is the remember key, a new channel list resets the
        // selection to this computed default. An empty list still selects "wechat" even though no
        // row is shown for it.
        mutableStateOf(
            info?.payChannel?.let { if (!it.contains(1) && it.contains(2)) "zhifubao" else null } ?: "wechat"
        )
    }
    // Not keyed, so it survives info changes; the only assignment in this composable writes "full"
    // again, so onPayNow receives "full" from this code.
    val selectedSubscription = remember { mutableStateOf("full") }

    // The Density receiver is what makes the dp.toSp() calls below compile.
    with(LocalDensity.current) {
        // Outer sheet body; only the top two corners are rounded so it sits flush against the
        // bottom of the screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部线条
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 60 by 3 dp pill used as the drag handle; CircleShape on a thin box gives fully
                // rounded ends.
                Box(
                    modifier = Modifier
                        .width(60.dp)
                        .height(3.dp)
                        .background(
                            color = Color(0xFFE0E0E0L),
                            shape = CircleShape
                        )
                )
            }

            // 主标题区块
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween pushes the title group to the start and the close button to the end
                // of the row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Nothing in the title group is drawn while info is null; a null
                            // windowLeftText renders as an empty Text rather than being skipped.
                            info?.let {
                                Text(
                                    text = info.windowLeftText ?: "",
                                    color = Color(0xFF000000L),
                                    fontSize = 17.dp.toSp(),
                                    fontWeight = FontWeight(500)
                                )


                                // The recent-payer badge appears only when latestPayInfo is
                                // non-null and non-empty. The orange background behind the avatar
                                // shows while Coil is still loading latestPayUIcon or when it
                                // fails to load.
                                info.latestPayInfo?.takeIf { it.isNotEmpty() }?.let { latestPayInfo ->
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                                    ) {
                                        AsyncImage(
                                            model = info.latestPayUIcon,
                                            contentDescription = "上个付费用户头像",
                                            modifier = Modifier
                                                .size(16.dp)
                                                .clip(CircleShape)
                                                .background(Color(0xFFFF9F05L)),
                                            contentScale = ContentScale.Crop
                                        )

                                        Text(
                                            text = latestPayInfo,
                                            color = Color(0xFFFF9F05L),
                                            fontSize = 12.dp.toSp()
                                        )
                                    }
                                }


                            }
                        }

                    }

                    // A 20 dp box gives the close icon a fixed tap target; tapping it dismisses
                    // without calling onPayNow.
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ){
                        Icon(
                            painter = painterResource(DrawableRes2.ic_bold_close),
                            contentDescription = "Close",
                            modifier = Modifier.size(20.dp),
                            tint = Color(0x99000000L)
                        )
                    }

                }
            }

            // 主价格区块
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 获取价格和折扣信息
                val priceText = info?.price ?: "..."
                // With info null the price block still renders, showing "..." as the price and an
                // empty discount line.
                val discountText = info?.priceBottomText ?: ""

                // Passed selected = false, so PaymentPackageItem draws this block with a
                // transparent tint.
                PaymentPackageItem(
                    price = priceText,
                    discount = discountText,
                    selected = false,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .clickable {
                            // Writes "full", the same value the state starts with.
                            selectedSubscription.value = "full"
                        }
                )

            }

            // 支付方式区块
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows are built only for channel codes 1 and 2 and always in that order,
                // regardless of the order in the list; any other code is ignored, and a null list
                // shows no channel rows at all.
                info?.payChannel?.let { channels ->
                    // 微信支付 (channel 1)
                    if (channels.contains(1)) {
                        // The selection mark compares against the same string that the click below
                        // writes, so the two literals must stay identical.
                        PaymentMethodItem(
                            iconRes = DrawableRes2.ic_wxpay,
                            name = "微信支付",
                            selected = selectedPayMethod.value == "wechat",
                            modifier = Modifier.clickable {
                                selectedPayMethod.value = "wechat"
                            }
                        )
                    }

                    // 支付宝支付 (channel 2)
                    if (channels.contains(2)) {
                        // Shown independently of channel 1, so a list containing only 2 shows just
                        // this row, matching the "zhifubao" default chosen above.
                        PaymentMethodItem(
                            iconRes = DrawableRes2.ic_alipay,
                            name = "支付宝支付",
                            selected = selectedPayMethod.value == "zhifubao",
                            modifier = Modifier.clickable {
                                selectedPayMethod.value = "zhifubao"
                            }
                        )
                    }
                }
            }

            // 支付提交区块
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Modifier order matters: the background is drawn first, clickable comes before
                // padding so the whole padded area is tappable, and the padding only insets the
                // label.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = if (info != null) Color(0xFFFF002BL) else Color(0xFFE0E0E0L),
                            shape = RoundedCornerShape(12.dp)
                        )
                        .clickable(enabled = info != null) {
                            // 回调选中的订阅类型、支付方式和价格字符串
                            val priceText = info?.priceBottomText ?: ""
                            // onPayNow is called before onDismiss, so the caller receives the
                            // selection while the sheet is still open. The third argument is
                            // priceBottomText, or an empty string when that is null.
                            onPayNow(selectedSubscription.value, selectedPayMethod.value, priceText)
                            // 关闭BottomSheet
                            onDismiss()
                        }
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Shows "加载中..." until info arrives, then the price prefixed with the yuan
                    // sign.
                    Text(
                        text = if (info != null) "立即支付 ¥${info.price}" else "加载中...",
                        color = Color(0xFFFFFFFFUL.toLong()),
                        fontSize = 16.dp.toSp(),
                        fontWeight = FontWeight(500),
                        textAlign = TextAlign.Center
                    )
                }
            }

            // 协议文本
            info?.let {
                // The agreement line is shown only once info is loaded. Tapping it opens
                // agreedAddress with ACTION_VIEW through ActivityUtils; a null or empty address
                // makes the tap do nothing.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            it.agreedAddress?.takeIf { it.isNotEmpty() }?.let { address ->
                                ActivityUtils.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(address)
                                    )
                                )
                            }
                        }
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both texts use black at 40% alpha; the agreement name differs only by its
                    // heavier weight.
                    Text(
                        text = "支付代表已阅读同意",
                        color = Color(0xFF000000L).copy(alpha = 0.4f),
                        fontSize = 12.dp.toSp()
                    )

                    // agreedName is wrapped in Chinese title brackets by string interpolation.
                    Text(
                        text = "《${it.agreedName}》",
                        color = Color(0xFF000000L).copy(alpha = 0.4f),
                        fontSize = 12.dp.toSp(),
                        fontWeight = FontWeight(500)
                    )
                }
            }
        }
    }
}



/**
 * One selectable channel row: icon and name on the left, a selected or grey-circle marker on the
 * right. The caller's modifier comes first, so a clickable passed in covers the full width
 * including the padding added here.
 */
@Composable
fun PaymentMethodItem(
    iconRes: Int,  // 资源ID
    name: String,
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    with(LocalDensity.current) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左侧区域：图标和文字
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The display name doubles as the icon's content description.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = name,
                    modifier = Modifier.size(24.dp)
                )
                Text(
                    text = name,
                    color = Color(0xFF000000L),
                    fontSize = 16.dp.toSp(),
                    fontWeight = FontWeight(400)
                )
            }

            // 右侧状态
            Image(
                painter = painterResource(
                    if (selected) DrawableRes2.pay_selected
                    else DrawableRes2.circle_grey
                ),
                contentDescription = "选中",
                modifier = Modifier.size(25.dp),
                contentScale = ContentScale.None
            )
        }
    }
}

/**
 * Draws the price block: a small yuan sign and a large price on one baseline row, with the
 * discount text centred beneath. The selected flag only changes the background tint.
 */
@Composable
fun PaymentPackageItem(
    price: String,
    discount: String,
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    val baseColor = Color(0xFFFF002BL)  // 基础颜色
    // Selected gives the base red at 10% alpha, for example a faint pink fill; unselected leaves
    // the block fully transparent.
    val backgroundTint = if (selected) baseColor.copy(alpha = 0.1f) else Color.Transparent
    val borderColor = if (selected) baseColor else Color.Transparent
    val labelTextColor = baseColor  // 折扣文字颜色

    with(LocalDensity.current) {
        // The caller's modifier is applied first, then the rounded 16 dp background, then the 24
        // dp vertical padding, so the tint covers the padded area.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(backgroundTint, RoundedCornerShape(16.dp))
                .padding(vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Bottom alignment keeps the 20 sp yuan sign level with the lower edge of the 40 sp
            // price instead of being centred beside it.
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // ¥符号
                Text(
                    text = "¥",
                    color = Color(0xFF000000L),
                    fontSize = 20.dp.toSp(),
                    fontWeight = FontWeight(630)
                )
                // 价格
                Text(
                    text = price,
                    color = Color(0xFF000000L),
                    fontSize = 40.dp.toSp(),
                    fontWeight = FontWeight(520)
                )
            }
            // 折扣信息
            Text(
                text = discount,
                color = labelTextColor,
                fontSize = 13.dp.toSp()
            )
        }
    }
}
