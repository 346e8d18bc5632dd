/*
 * Hosts a Compose vote panel inside a classic Android View, so it can be inflated from XML or
 * added from code. Callers set the title, option labels and counts through the public state
 * fields. Content draws a rounded translucent card with a two-line title, a close icon and the
 * score box from renderScoreBox. That score box gets the same state objects plus the two vote
 * handlers. A handler accepts a vote only while voteState is UNSELECTED, then records the choice,
 * bumps the matching count and calls the listener.
 */
package com.torrerex.storyline.widget

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.res.Color2
import app.res.DrawableRes2
import app.effects.VoteState
import app.effects.renderScoreBox

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that layout inflation and
 * code construction use.
 */
class PkVoteBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {


    /**
     * Write through .value; assigning a new state object to the var is not tracked, so it would
     * not redraw on its own.
     */
    var title = mutableStateOf("")

    var yesText = mutableStateOf("")

    var noText = mutableStateOf("")


    /**
     * Shown as given; a local vote adds one before the listener runs, e.g. 41 becomes 42.
     */
    var yes = mutableStateOf(0)

    var no = mutableStateOf(0)

    /**
     * Optional; when null, a vote still updates the local state.
     */
    var onVoteYesListener: (() -> Unit)? = null

    var onVoteNoListener: (() -> Unit)? = null

    var onCloseListener: (() -> Unit)? = null

    var voteState = mutableStateOf(VoteState.UNSELECTED)

    /**
     * Only notifies; the view does not hide or remove itself.
     */
    private fun onCloseClick() {
        onCloseListener?.invoke()
    }

    private fun onVoteYesClick() {
        // Once voteState leaves UNSELECTED, later taps on either option do nothing here.
        if (voteState.value == VoteState.UNSELECTED) {
            voteState.value = VoteState.SELECTED_YES
            yes.value += 1
            onVoteYesListener?.invoke()
        }

    }

    private fun onVoteNoClick() {
        if (voteState.value == VoteState.UNSELECTED) {
            voteState.value = VoteState.SELECTED_NO
            no.value += 1
            onVoteNoListener?.invoke()
        }
    }

    @Composable
    override fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    colorResource(Color2.color_0xA6000000),
                    RoundedCornerShape(
                        12.dp,
                    )
                )
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the title the leftover width, keeping the close icon at the
                // row's end.
                Text(
                    title.value, modifier = Modifier.weight(1f),
                    color = colorResource(id = Color2.color_0xFFFFFFFF),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 19.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,

                    )
                // Padding after size shrinks the content, so the icon and its clickable area are a
                // 7dp square inside the 10dp box.
                Image(
                    painter = painterResource(id = DrawableRes2.ic_danmaku_close),
                    contentDescription = "",
                    modifier = Modifier
                        .size(10.dp)
                        .padding(1.5.dp)
                        .clickable {
                            onCloseClick()
                        })

            }
            Spacer(modifier = Modifier.height(8.dp))
            //数据展示区域
            renderScoreBox(
                yesText, noText,
                yes, no,
                voteState, { onVoteYesClick() },
                { onVoteNoClick() },
            )
        }
    }

}
