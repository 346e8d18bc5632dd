package com.torrerex.storyline.biz_mainpage.main.comment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.toColorInt
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.selritro.SelriTroManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.torrerex.dependencies.base.WeiGuanFontScaleActivity
import com.torrerex.dependencies.viewmodel.PosterShareViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torrerex.storyline.biz_mainpage.main.comment.viewmodel.ShortPlayCommentsViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import mainres.R

/**
 * The drama's comment page: the critics' appraisals of one drama, its poster share sheet, and the
 * users' reviews in the SelriTro sheet below, coloured from the link that opened it.
 */
class ShortPlayCommentsActivity : WeiGuanFontScaleActivity() {
    /**
     * Scoped to this activity and created on first access.
     */
    val commentsViewModel: ShortPlayCommentsViewModel by ViewModelLazy(
        ShortPlayCommentsViewModel::class, ActivityStoreGetter(this), ActivityFactoryGetter(this),
        ActivityExtrasGetter(null, this)
    )
    val posterShareViewModel: PosterShareViewModel by ViewModelLazy(
        PosterShareViewModel::class, ViewModelStoreGetter(this), ViewModelFactoryGetter(this),
        CreationExtrasGetter(null, this)
    )
    /**
     * The share button sets this to true; PosterSheetCollector reacts to its changes.
     */
    val sheetVisible = mutableStateOf(false)
    /**
     * Starts at the default colour; onCreate replaces it with the colour from the link.
     */
    val posterBgColor = mutableStateOf(Color(DEFAULT_BG_COLOR.toColorInt()))
    var detailRequested = false
    val selriTroManager = SelriTroManager()

    companion object {
        private const val DEFAULT_BG_COLOR = "#FF2E2E33"

        // Colours are put only when non-null, so the reader can tell an absent colour from any Int
        // value with hasExtra.
        fun start(context: Context, oneId: String, bgColor: Int?, actionColor: Int?, selriTroOpen: Boolean) {
            val intent = Intent(context, ShortPlayCommentsActivity::class.java)
            intent.putExtra("oneId", oneId)
            bgColor?.let { intent.putExtra("bgColor", it) }
            actionColor?.let { intent.putExtra("actionColor", it) }
            intent.putExtra("selriTroOpen", selriTroOpen)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val oneId = intent.getStringExtra("oneId") ?: ""
        // Without a bgColor extra, the page uses DEFAULT_BG_COLOR.
        val bgColor = Color(intent.getIntExtra("bgColor", DEFAULT_BG_COLOR.toColorInt()))
        posterBgColor.value = bgColor
        // A transparent status bar with light mode off gives light icons over the page's own
        // colour. The navigation bar takes that colour too.
        BarUtils.transparentStatusBar(this)
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setNavBarColor(this, bgColor.toArgb())
        // Both loads start before the content is set, and both use the same oneId.
        commentsViewModel.init(oneId)
        selriTroManager.init(oneId)
        setContentView(R.layout.activity_drama_detail)
        // activity_drama_detail must contain layout_compose, or the !! throws.
        findViewById<ComposeView>(R.id.layout_compose)!!.setContent {
            ShortPlayCommentsScreen(
                viewModel = commentsViewModel,
                bgColor = bgColor,
                onBackClick = { onBackPressed() },
                onShareClick = { sheetVisible.value = true },
            )
        }
        // snapshotFlow turns the Compose state into a flow. Collection runs in lifecycleScope and
        // ends with the activity.
        lifecycleScope.launch {
            snapshotFlow { sheetVisible.value }.collect(PosterSheetCollector(this@ShortPlayCommentsActivity, this))
        }
        lifecycleScope.launch {
            // distinctUntilChanged keeps an unchanged detail result from reaching
            // DetailColorCollector twice.
            snapshotFlow { commentsViewModel.stateVideoDetailResult }.distinctUntilChanged()
                .collect(DetailColorCollector(this@ShortPlayCommentsActivity, oneId, bgColor, this))
        }
    }

    /**
     * Puts the review sheet of [oneId] under the appraisals once the drama has loaded: it peeks
     * below the list, opens over it when the link asked for it, and takes the link's action
     * colour (white without one).
     */
    fun loadAppraisals(oneId: String, bgColor: Color) {
        // activity_drama_detail must contain layout_coordinator, or the !! throws.
        val layout = findViewById<CoordinatorLayout>(R.id.layout_coordinator)!!
        layout.visibility = View.VISIBLE
        // hasExtra is checked because every Int, 0 included, is a valid colour. The 0 default is
        // never used when the extra is present.
        val actionColor = if (intent.hasExtra("actionColor")) Color(intent.getIntExtra("actionColor", 0)) else Color.White
        val open = intent.getBooleanExtra("selriTroOpen", false)
        // Posted so the sheet is shown after the coordinator, just made visible, has been laid
        // out.
        layout.post {
            // The top offset is the status bar plus the 56dp title row; the peek is 96dp, matching
            // the list's bottom spacer. At density 3 these are bar + 168px and 288px.
            selriTroManager.show(
                layout, oneId, BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(56f), ConvertUtils.dp2px(96f),
                bgColor, actionColor, null,
                if (open) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED,
            ) {}
        }
    }

    override fun onBackPressed() {
        // Back first closes an expanded review sheet; only a second press leaves the page.
        if (selriTroManager.isExpanded()) {
            selriTroManager.hide()
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The sheet follows the activity's pause, resume and destroy, and release runs last.
        selriTroManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        selriTroManager.release()
    }

    fun setStatusBar(color: Int, isLight: Boolean) {
        BarUtils.setStatusBarColor(this, color)
        BarUtils.setStatusBarLightMode(this, isLight)
    }

    override fun onResume() {
        super.onResume()
        selriTroManager.onResume()
        // The tracker is launched on every resume, not only the first.
        lifecycleScope.launch(block = ReviewPageTracker())
    }

}

@Composable
private fun ShortPlayCommentsScreen(
    viewModel: ShortPlayCommentsViewModel,
    bgColor: Color,
    onBackClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    val detail = viewModel.stateVideoDetailResult
    // The backdrop is 10% black over bgColor, a slightly darker shade of the link's colour.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.1f).compositeOver(bgColor))
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White,
                modifier = Modifier.clickable(onClick = onBackClick),
            )
            Text(
                detail?.title ?: "",
                color = Color.White,
                fontSize = 17.sp,
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
            )
            Icon(
                Icons.Filled.Share, contentDescription = null, tint = Color.White,
                modifier = Modifier.clickable(onClick = onShareClick),
            )
        }
        // The score row appears only once the detail has loaded; a missing critics score shows as
        // 0.
        if (detail != null) {
            Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                Text("专业评分 ${detail.criticsScore ?: 0}", color = Color.White)
                Text("围观评分 ${detail.weiguanScoreState.intValue}", color = Color.White)
            }
        }
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            itemsIndexed(viewModel.stateList) { index, item ->
                // The last rows ask for the next page; the view model skips it while loading or
                // once the list is done.
                if (index >= viewModel.stateList.size - 2) {
                    // Keyed on the list size, so it fires once per size. With 30 rows, rows 28 and
                    // 29 trigger it; once the next page arrives the key changes.
                    LaunchedEffect(viewModel.stateList.size) { viewModel.loadList() }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
                        .padding(12.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(item.appraisalName ?: "", color = Color.White, fontSize = 15.sp)
                        Spacer(Modifier.weight(1f))
                        // A null or blank score is hidden rather than shown empty.
                        if (!item.appraisalScore.isNullOrBlank()) {
                            Text(item.appraisalScore, color = Color.White, fontSize = 15.sp)
                        }
                    }
                    Text(
                        item.appraisalContent ?: "",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
            // One spinner serves both the first-page reload and paging.
            if (viewModel.stateLoadLoading || viewModel.stateRequestLoading) {
                item {
                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = Color.LightGray)
                    }
                }
            }
            // Room for the reviews' sheet peek below the list.
            item { Spacer(Modifier.height(96.dp)) }
        }
    }
}
