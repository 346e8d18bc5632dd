package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The drama's provider over the player controls: its name and whether the user follows it.
 */
class BrandInfoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val nameText = TextView(context).apply { setTextColor(Color.WHITE) }
    private val followText = TextView(context).apply { setTextColor(Color.WHITE) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(nameText)
        addView(followText)
    }

    /** A provider without a name hides the row. */
    fun setBrand(name: String?, followed: Boolean) {
        // A null or empty name hides the whole row, the follow label included.
        visibility = if (name.isNullOrEmpty()) GONE else VISIBLE
        nameText.text = name
        followText.text = if (followed) " · 已关注" else " · 关注"
    }

    /**
     * The provider with its actions: a tap on the follow label asks [onFollow] to change the
     * follow state and shows the new one once its callback reports success; a tap on the name
     * calls [onClick]. The logo is not shown by this row.
     */
    fun bindBrand(
        cpId: Long?,
        logo: String?,
        name: String?,
        followed: Boolean?,
        onFollow: (Long, Boolean, (Boolean) -> Unit) -> Unit,
        onClick: () -> Unit,
    ) {
        // Tap state shared by both listeners; a null followed counts as not followed, and each new
        // bindBrand starts again from its own value.
        var isFollowed = followed == true
        setBrand(name, isFollowed)
        nameText.setOnClickListener { onClick() }
        followText.setOnClickListener {
            // Without a provider id the follow tap does nothing.
            val id = cpId ?: return@setOnClickListener
            // Asks for the opposite of the last confirmed state; the label changes only when the
            // callback reports success, so a failed request leaves it as it was.
            onFollow(id, !isFollowed) { ok ->
                if (ok) {
                    isFollowed = !isFollowed
                    setBrand(name, isFollowed)
                }
            }
        }
    }
}
