/*
 * Custom view that shows a two-column grid of fixed report reasons and sends the chosen reason
 * with episodeId and reviewId. Picking a reason restyles the submit button. A tap on submit only
 * goes ahead once a non-empty reason is selected, and it passes through ClickThrottle. The request
 * is a flow collected on a main scope. A failure shows a toast with the error message or a
 * fallback text. Success shows a confirmation toast and dismisses the view through ReportRouter.
 */
package com.torrerex.storyline.biz_mainpage.trending.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrerex.dependencies.utils.CustomToastUtil
import databinding.ReportLayoutBinding
import res.R.drawable as DrawableRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import report.ReportRepository
import report.ReportRouter
import reportreason.ReasonAdapter
import res.DimenRes
import res.R.layout as LayoutRes
import throttle.ClickThrottle
import ui.ComposeContents

class ReportLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {
    /**
     * Inflating with this view as the root attaches the layout and returns this view, so the
     * binding finds its children inside this ConstraintLayout.
     */
    private val binding: ReportLayoutBinding =
        ReportLayoutBinding.bind(inflate(context, LayoutRes.report_layout, this) as ViewGroup)
    private var adapter: ReasonAdapter? = null
    /**
     * Uses the main dispatcher, so the toasts and the dismiss in the collector run on the UI
     * thread.
     */
    private val scope: CoroutineScope = MainScope()
    private val repository: ReportRepository = ReportRepository()
    /**
     * Both ids start empty and are sent as they stand when the request is launched.
     */
    var episodeId: String = ""
    var reviewId: String = ""

    private val reasons =
        mutableListOf(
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
     * The picked value is ignored here; submit reads the selection from the adapter when it is
     * tapped.
     */
    private val reasonListener: ReasonAdapter.ReasonPickListener =
        object : ReasonAdapter.ReasonPickListener {
            override fun onReasonPicked(reason: String) {
                binding.submitButton.background = context.resources.getDrawable(
                    DrawableRes.bg_rounded_corner_10_comment_submit_ready
                )
            }
        }

    private val itemDecoration: GridSpacingDecoration =
        GridSpacingDecoration(context)

    init {
        setupViews()
        bindListeners()
    }

    private fun setupViews() {
        // The two spans match the even/odd split in GridSpacingDecoration, so a different span
        // count needs that logic changed too.
        val layoutManager = GridLayoutManager(context, 2)
        adapter =
            ReasonAdapter(reasons).apply {
                setOnReasonPickListener(reasonListener)
            }
        binding.composeView.apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent(
                ComposeContents.content()
            )
        }
        binding.reasonList.apply {
            this.layoutManager = layoutManager
            this.adapter = this@ReportLayout.adapter
            j(itemDecoration)
        }
    }

    /**
     * Runs from init after setupViews, so the adapter already exists when these listeners can
     * fire.
     */
    private fun bindListeners() {
        binding.closeButton.setOnClickListener(this::onBackClick)
        binding.submitButton.setOnClickListener { view ->
            // Submit only once a reason is selected; repeated taps are throttled.
            adapter?.selectedReason()?.takeIf { it.isNotEmpty() }?.let {
                ClickThrottle.execute("report-submit", 1000, this::submitReport)
            }
        }
    }

    private fun onBackClick(v: View) {
        ReportRouter.dismiss()
    }

    private fun submitReport() {
        scope.launch {
            // The selection is read again inside the coroutine, and a null adapter or null
            // selection skips the request.
            adapter?.selectedReason()?.let {
                // Because catch sits before collect, it handles failures from the request flow but
                // not exceptions thrown by the toast or dismiss inside collect.
                repository.submit(episodeId, reviewId, it)
                    .catch { e ->
                        CustomToastUtil.showBottom(
                            context,
                            e.message ?: "网络错误，请稍后再试"
                        )
                    }
                    .collect {
                        // Runs for each emitted value, so a flow that emits twice would toast and
                        // dismiss twice.
                        CustomToastUtil.showBottom(context, "举报提交成功")
                        ReportRouter.dismiss()
                    }
            }
        }
    }

    class GridSpacingDecoration(val context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.l0(view)
            // With spacing s, left and right items next to each other are 2s apart, and the outer
            // edges stay at 0. Stacked rows are also 2s apart, through one row's bottom plus the
            // next row's top.
            val spacing = context.resources.getDimensionPixelSize(DimenRes.dp_6)
            // Two columns: the left one gets the gap on its right, the right one on its left.
            if (position % 2 == 0) {
                outRect.left = 0
                outRect.right = spacing
                outRect.top = spacing
                outRect.bottom = spacing
            } else {
                outRect.left = spacing
                outRect.right = 0
                outRect.top = spacing
                outRect.bottom = spacing
            }
        }
    }
}
