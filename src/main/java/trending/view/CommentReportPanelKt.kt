/*
 * Renders a report sheet for one comment: a title row with an optional drag handle and close
 * button, a two-column grid of reason chips, and a submit button. The only state is
 * selectedReason, which is remembered in the composition. Chip clicks set it, and the submit
 * button reads it and does nothing while it is null. On submit the chosen label goes with
 * episodeId and reviewId to commentViewModel.commentReport, and onReportSuccess is passed to that
 * call as its trailing lambda. Most colors switch on isDark.
 */
package trending.view

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrerex.storyline.biz_mainpage.trending.comment.CommentViewModel
import comment.ui.CommunityBox
import app.telranix.ReportEvent
import org.greenrobot.eventbus.EventBus
import app.res.Color2
import app.res.DrawableRes2
import app.device.AppHelper

/**
 * The order of this list sets the grid order, filled two per row left to right, and each label is
 * both what the chip shows and what gets submitted.
 */
val reportReasons = listOf(
    "网络暴力",
    "色情低俗",
    "涉及民族宗教",
    "涉及反动",
    "枪械犯罪",
    "非法赌博",
    "血腥恐怖",
    "人身攻击",
    "垃圾广告",
    "其他",
)

/**
 * context, episodeId and reviewId are only forwarded to commentReport on submit. onClose is only
 * reachable when showClose is true.
 */
@Composable
fun CommentReportPanel(
    commentViewModel: CommentViewModel,
    context: Context,
    episodeId: String,
    reviewId: String,
    isDark: Boolean,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 12.dp),
    showHandle: Boolean = false,
    showClose: Boolean = false,
    onClose: () -> Unit = { },
    onReportSuccess: () -> Unit,
) {
    val reasons = reportReasons
    // Starts as null, so nothing is selected and submit is inert until a chip is tapped. Tapping
    // the selected chip again sets the same value, so a choice cannot be cleared, only replaced.
    val selectedReason = remember { mutableStateOf<String?>(null) }
    val primaryText = colorResource(if (isDark) Color2.color_0xFFFFFFFF else Color2.color_0xFF000000)
    val actionAccent = colorResource(if (isDark) Color2.color_0x33FF002D else Color2.color_0x1AFF002B)
    val fieldBackground = colorResource(if (isDark) Color2.color_0x0DFFFFFF else Color2.color_0x1A000000)
    val accentText = colorResource(Color2.color_0xFFFF002B)
    val secondaryText = colorResource(if (isDark) Color2.color_0xCCFFFFFF else Color2.color_0x99000000)
    // This reads the state during composition, so the submit colors recompute whenever the
    // selection changes.
    val hasSelection = selectedReason.value != null
    val buttonAccent = colorResource(Color2.color_FF002B)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(values),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The handle is drawn only when requested, and the title's top padding below compensates
        // for it.
        if (showHandle) {
            Spacer(
                modifier = Modifier
                    .padding(top = 9.dp)
                    .size(width = 60.dp, height = 3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(colorResource(if (isDark) Color2.color_0x1AFFFFFF else Color2.color_0x33000000)),
            )
        }
        // The top gap is 12dp with the handle and 18.5dp without it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = if (showHandle) 12.dp else 18.5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = "举报评论",
                modifier = Modifier.align(Alignment.Center),
                color = primaryText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            // The close circle uses the same translucent background in both themes; only the icon
            // tint follows isDark.
            if (showClose) {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .background(colorResource(Color2.color_0x1A000000), CircleShape)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) {
                            // Clicks give no ripple because indication is null and the interaction
                            // source is remembered locally.
                            onClose()
                        }
                        .aspectRatio(1f)
                        .align(Alignment.CenterEnd),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(DrawableRes2.immersive_comment_close),
                        contentDescription = "关闭",
                        modifier = Modifier.size(14.dp),
                        tint = colorResource(if (isDark) Color2.color_0x80FFFFFF else Color2.color_0x99000000),
                    )
                }
            }
        }
        CommunityBox(
            modifier = Modifier.padding(top = 2.dp),
            isDark = isDark,
        )

        // Rows sit 12dp apart and chips within a row 12dp apart, with 12dp above the grid and 20dp
        // below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // chunked(2) splits the ten labels into five rows of two, for example the ninth and
            // tenth labels share the last row.
            reasons.chunked(2).forEach { chunk ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    chunk.forEach { reason ->
                        val selected = selectedReason.value == reason
                        // weight(1f) gives each chip an equal share of the row width after the
                        // 12dp gap.
                        Card(
                            modifier = Modifier
                                .weight(1f)
                                .height(36.dp)
                                .clickable(interactionSource = null, indication = null) {
                                    // An event is posted on every chip tap, even a repeat tap on
                                    // the already selected chip, before the selection is updated.
                                    EventBus.getDefault().post(ReportEvent())
                                    selectedReason.value = reason
                                },
                            shape = RoundedCornerShape(100.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = if (selected) actionAccent else fieldBackground,
                            ),
                        ) {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                            ) {
                                Text(
                                    text = reason,
                                    modifier = Modifier.align(Alignment.Center),
                                    color = if (selected) accentText else secondaryText,
                                    fontSize = 14.sp,
                                )
                            }
                        }
                    }
                    // With an odd number of labels, the last row holds one chip, and this spacer
                    // takes the other half so that chip keeps the same width as the others. With
                    // the current ten labels it never applies.
                    if (chunk.size == 1) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }

        // The card only paints the button. Clicks are handled by the inner Box, and the color
        // moves from the pale accent to the full accent once a reason is chosen.
        Card(
            modifier = Modifier
                .width(280.dp)
                .height(48.dp),
            shape = RoundedCornerShape(100.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (hasSelection) buttonAccent else actionAccent,
            ),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = null, indication = null) {
                        // Without a selection the click ends here, so no event is posted and no
                        // report is sent.
                        val selectedValue = selectedReason.value ?: return@clickable
                        EventBus.getDefault().post(ReportEvent())
                        // The report call runs inside the lambda given to
                        // AppHelper.runWithKeyGuard under the key "report-submit" with 1_000.
                        // Whether and when it runs is decided there, not in this panel.
                        AppHelper.runWithKeyGuard("report-submit", 1_000) {
                            // The chosen reason is sent as the reason exactly as it appears in
                            // reportReasons, so changing a label also changes the value that is
                            // submitted.
                            commentViewModel.commentReport(
                                context = context,
                                episodeId = episodeId,
                                reviewId = reviewId,
                                reason = selectedValue,
                            ) { onReportSuccess() }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The label is fully opaque once a reason is chosen and drawn at 30% alpha before
                // that, matching the button's disabled look.
                Text(
                    text = "提交",
                    color = colorResource(Color2.color_0xFFFFFFFF).copy(alpha = if (hasSelection) 1f else 0.3f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
