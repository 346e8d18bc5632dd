/*
 * Shows a two-option vote card with a title row, a close icon and a score box, all drawn with
 * Compose inside a classic Android view. Callers fill the public mutable states, and Compose
 * redraws whenever any of them change. A tap on either option goes through a private handler,
 * which records the choice and bumps that count before it calls the matching listener. When the
 * view is attached and AppHelper.isEnabled() is false, it adds side margins.
 */
package com.torrerex.storyline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.effects.VoteState
import app.effects.showScoreBox
import app.device.AppHelper
import app.res.Color2
import app.res.DrawableRes2
import com.blankj.utilcode.util.ConvertUtils

/**
 * Can be created from code or inflated from XML, because the JvmOverloads constructor supplies the
 * missing attribute arguments.
 */
class PkVoteCenterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {


    /**
     * These listeners are called only after the local vote state and count have changed, so a
     * listener sees the updated values.
     */
    var onVoteYesListener: (() -> Unit)? = null
    var onVoteNoListener: (() -> Unit)? = null
    var onCloseListener: (() -> Unit)? = null

    // 标题
    var title = mutableStateOf("")

    /**
     * These labels and the counts below are passed to showScoreBox as state objects, not plain
     * values.
     */
    var yesText = mutableStateOf("")
    var noText = mutableStateOf("")

    //赞票数
    var yes = mutableStateOf(0)
    var no = mutableStateOf(0)

    /**
     * This state gates voting: once it leaves UNSELECTED, both vote handlers ignore taps. Nothing
     * here sets it back.
     */
    var voteState = mutableStateOf(VoteState.UNSELECTED)


    /**
     * Example: the state is UNSELECTED and no is 3. A tap sets SELECTED_NO, makes no 4 and calls
     * onVoteNoListener. A second tap changes nothing.
     */
    private fun onVoteNoClick(){
        if (voteState.value == VoteState.UNSELECTED) {
            voteState.value = VoteState.SELECTED_NO
            no.value++
            onVoteNoListener?.invoke()
        }
    }

    /**
     * Only forwards the tap; the view does not hide or remove itself.
     */
    private fun onCloseClick(){
        onCloseListener?.invoke()
    }

    private fun onVoteYesClick(){
        if (voteState.value == VoteState.UNSELECTED) {
            voteState.value = VoteState.SELECTED_YES
            yes.value++
            onVoteYesListener?.invoke()
        }
    }


    @Composable
    override fun Content() {
        // The empty clickable with no indication makes the whole card take taps without a ripple,
        // so taps on blank areas do nothing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.horizontalGradient(
                    listOf(
                        Color(0x8CBC0022), Color(0x8C0042C3),
                    )
                ), shape = RoundedCornerShape(16.dp))
                .clickable(interactionSource = null, indication = null) {
                }.padding(start = 10.dp, end = 10.dp, top = 10.dp, bottom = 5.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // weight(1f) gives the icon and title all the width the close icon leaves, which
                // keeps the close icon at the right edge. Titles longer than two lines are cut
                // with an ellipsis.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(id = DrawableRes2.ic_pk),
                        contentDescription = "",
                        modifier = Modifier.size(23.dp, 14.7.dp))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = title.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 1.5.dp),
                        color = colorResource(id = Color2.color_0xFFFFFFFF),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Start,
                        lineHeight = 19.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
                // clickable comes after padding, so only the inner 7dp square responds to taps,
                // not the full 10dp.
                Image(
                    painter = painterResource(id = DrawableRes2.ic_danmaku_close),
                    contentDescription = "",
                    modifier = Modifier
                        .size(10.dp)
                        .padding(1.5.dp)
                        .clickable(interactionSource = null, indication = null) { onCloseClick() }
                )
            }
            Spacer(modifier = Modifier.height(5.dp))
            // The two lambdas send score-box taps back into the private handlers, so the one-vote
            // gate holds there too.
            showScoreBox(yesText = yesText,
                noText = noText,
                yes = yes,
                no = no,
                voteState = voteState,
                onVoteYesClick = { onVoteYesClick() }, onVoteNoClick = { onVoteNoClick() })
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!AppHelper.isEnabled()) {
            // The cast assumes the parent gives MarginLayoutParams and that they are already set;
            // if not, it throws.
            val params = layoutParams as ViewGroup.MarginLayoutParams
            // Example: at density 3, 20f dp gives 60 px on each side.
            params.marginStart = ConvertUtils.dp2px(20f)
            params.marginEnd = ConvertUtils.dp2px(20f)
            // Assigning the params back requests a new layout, so the changed margins take effect.
            layoutParams = params
        }


    }
}
