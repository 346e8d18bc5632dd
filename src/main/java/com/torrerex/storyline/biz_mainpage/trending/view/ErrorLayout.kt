/*
 * Custom ConstraintLayout that inflates the error layout into itself on construction and keeps a
 * binding to its views.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ErrorBinding
import res.R.layout as LayoutRes

class ErrorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * View.inflate attaches the layout to this view and returns this view, which the binding is
     * built from.
     */
    val binding = ErrorBinding.bind(
        View.inflate(context, LayoutRes.error_layout, this) as ViewGroup
    )

}
