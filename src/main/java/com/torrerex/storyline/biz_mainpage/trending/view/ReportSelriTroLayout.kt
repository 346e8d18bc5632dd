/*
 * Shows a fixed list of report reasons in a two-column grid and submits the chosen one for the
 * item identified by oneId and reviewId. Picking a reason changes the submit button's background.
 * Tapping submit with a reason selected records the report locally and posts an EventBus removal
 * event. It then launches a coroutine on the main scope that calls the repository and shows a
 * toast on failure or on success; on success it also dismisses the dialog. Both ids are read when
 * the button is tapped, so they must be set before then.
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
import app.binding.ReportReasonBinding
import app.comment.CommentReportManager
import app.device.AppHelper
import app.selritro.SelriTroRepository
import app.selritro.ReportDialogHelper
import app.telranix.ReportReasonAdapter
import app.res.DrawableRes2
import app.res2.Dimens
import app.res2.LayoutRes
import comment.ui.CommunityBox
import com.torrerex.dependencies.utils.CustomToastUtil
import com.torrerex.storyline.base_data.main.entity.EventCommentReportRemove
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import org.greenrobot.eventbus.EventBus

class ReportSelriTroLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
):ConstraintLayout(context, attrs){

    private val binding: ReportReasonBinding

    private var adapter: ReportReasonAdapter? = null

    /**
     * The adapter gets this list in setupRecycler; its order decides grid placement, with even
     * indices in the left column.
     */
    private val reportReasons = mutableListOf(
        "网络暴力",
        "色情低俗",
        "涉及民族宗教",
        "涉及反动",
        "枪械犯罪",
        "非法赌博",
        "血腥恐怖",
        "人身攻击",
        "垃圾广告",
        "其他"
    )

    var oneId:String = ""
    var reviewId:String = ""
    private val scope = MainScope()
    private val repository = SelriTroRepository()

    private fun setupSubmitButton() {
        binding.submitLayout.setOnClickListener {
            // An empty string covers both a missing adapter and no selection, and either one makes
            // the tap do nothing.
            val reason = adapter?.getSelectedReason()?:""
            if (reason.isNotEmpty()) {
                // The local record and the event happen before the network call, so they stand
                // even when the request later fails.
                CommentReportManager.saveReportedSelriTro(oneId, reviewId)
                EventBus.getDefault().post(EventCommentReportRemove(oneId, reviewId))
                AppHelper.runWithKeyGuard("report-submit", 1000L) {
                    scope.launch {
                        // The selection is read again when the coroutine starts; if the adapter is
                        // null by then, no request is sent.
                        val reason2 = adapter?.getSelectedReason() ?: return@launch
                        repository.reportReview(oneId,reviewId, reason2)
                            .catch {
                                CustomToastUtil.showTop(context, "网络异常，请稍后再试")
                            }
                            .collect {
                                CustomToastUtil.showTop(context, "举报提交成功")
                                ReportDialogHelper.dismissDialog()
                            }

                    }
                }
            } else {
                return@setOnClickListener
            }
        }
    }

    private val spacingDecoration = GridSpacingDecoration(context)

    private val reasonListener = object : ReportReasonAdapter.ReasonSelectListener {
        override fun onReasonSelected(reason:String) {
            // The selected reason is not used here; only the background changes, and nothing shown
            // sets it back.
            binding.submitLayout.background = context.resources.getDrawable(DrawableRes2.bg_rounded_corner_10_comment_submit_ready)
        }
    }

    /**
     * Runs after the property initializers above it, so reasonListener and spacingDecoration exist
     * when setupRecycler reads them; binding is assigned before either setup call.
     */
    init {
        val inflate: View =
            inflate(context, LayoutRes.report_layout, this)
        // inflate with this as root returns this layout, so the binding is made from the whole
        // view.
        binding = ReportReasonBinding.bind(inflate as ViewGroup)

        setupRecycler()
        setupSubmitButton()
    }

    private fun setupRecycler() {
        val layoutManager = GridLayoutManager(context, 2)
        val adapter = ReportReasonAdapter(reportReasons)
        adapter.setListener(reasonListener)
        this.adapter = adapter
        binding.communityBox.apply {
            // The composed content is disposed when the lifecycle of the view tree is destroyed.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                CommunityBox(isDark = false)
            }
        }
        binding.reasonList.also {
            it.layoutManager = layoutManager
            it.adapter = adapter
            it.addItemDecoration(spacingDecoration)
        }
    }

    // Two-column grid: the left column pads on the right, the right column pads on the left.
    private class GridSpacingDecoration(
        private val context: Context
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // This can be RecyclerView.NO_POSITION (-1), and -1 % 2 is -1, which takes the else
            // branch.
            val position = parent.getChildAdapterPosition(view)
            val spacing = context.resources.getDimensionPixelSize(Dimens.dp_6)

            // With two spans and one span per item, position 3 gives 3 % 2 = 1, so it is the right
            // column and is padded on the left.
            val column = position % 2
            when (column){
                0 -> {
                    outRect.left = 0
                    outRect.right = spacing
                    outRect.top = spacing
                    outRect.bottom = spacing
                }
                else -> {
                    outRect.left = spacing
                    outRect.right = 0
                    outRect.top = spacing
                    outRect.bottom = spacing
                }
            }
        }
    }

}
