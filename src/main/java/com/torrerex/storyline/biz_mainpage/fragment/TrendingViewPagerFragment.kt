/*
 * Hosts one horizontally paged feed per category in ImmersiveCategory.ORDERED and keeps a Compose
 * tab bar in step with the pager. The pager callbacks write two Compose state holders, the
 * selected category and the fractional page offset, which the tab bar reads. A tab click goes back
 * through onTabSelected to the pager and marks the next selection as a click for tracking.
 * Playback, refresh, seek touches, visibility and panel state are forwarded to the current
 * TrendingFragment, and the feed container reaches child pages whether they were created before or
 * after it was set.
 */
package com.torrerex.storyline.biz_mainpage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.analytics.PageVisibilityHost
import app.analytics.PagerHost
import app.binding.TrendingPagerBinding
import com.blankj.utilcode.util.BarUtils
import com.torrerex.dependencies.track.OneTrackAnalytics
import com.torrerex.dependencies.track.lastPageInfo
import com.torrerex.storyline.base_data.main.entity.ImmersiveCategory
import com.torrerex.storyline.biz_mainpage.main.hotlist.HotListActivity
import com.torrerex.storyline.biz_mainpage.main.main.viewmodel.MainViewModel
import com.torrerex.storyline.biz_mainpage.main.search.recommend.SearchRecommendActivity
import kotlinx.coroutines.launch
import trending.view.ImmersiveTopTabBar

/**
 * 沉浸页容器页
 *
 * 负责承接各分类 Tab，以及 Tab 横向切换交互。
 */
class TrendingViewPagerFragment : Fragment(), PageVisibilityHost, PagerHost {

    /**
     * Shared with the activity, so opening search reads the activity's current search text.
     */
    private val viewModel: MainViewModel by activityViewModels()

    /**
     * Holds a category value from ImmersiveCategory.ORDERED, not a pager position; onPageSelected
     * compares it with the category at the new position.
     */
    private val selectedIndexState = mutableIntStateOf(0)
    /**
     * Pager position plus fraction, e.g. 1.4 while dragging 40% of the way from page 1 to page 2;
     * the tab bar uses it to move with the finger.
     */
    private val scrollOffsetState = mutableFloatStateOf(ImmersiveCategory.DEFAULT_INDEX.toFloat())

    /**
     * Set just before a click-driven page change so the next onPageSelected reports "click";
     * cleared on every selection, so a later drag is reported as "swipe".
     */
    private var tabClickPending = false

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // 横向滑动过程中实时更新偏移，驱动吸顶导航条跟手
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            scrollOffsetState.floatValue = position + positionOffset
        }

        // 页面稳定后更新选中态，并在变化时上报埋点
        override fun onPageSelected(position: Int) {
            // A position outside ORDERED leaves the state and the pending click flag untouched.
            val targetCategory = ImmersiveCategory.ORDERED.getOrNull(position) ?: return
            val oldCategory = selectedIndexState.intValue
            if (targetCategory != oldCategory) {
                val source = if (tabClickPending) "click" else "swipe"
                reportTabChange(oldCategory, targetCategory, source)
                // Written after reporting so the previous category is still known; the write
                // recomposes the tab bar.
                selectedIndexState.intValue = targetCategory
            }
            tabClickPending = false
        }
    }

    // ViewBinding 实例
    internal lateinit var binding: TrendingPagerBinding

    // 沉浸页容器视图引用，用于在子 Fragment 创建后延迟注入
    private var container: FrameLayout? = null

    /**
     * 页面切换埋点上报
     */
    private fun reportTabChange(
        fromIndex: Int,
        toIndex: Int,
        source: String
    ) {

        // Runs the tracking block with the target category and source on the lifecycle scope, so
        // it is cancelled when the fragment is destroyed.
        lifecycleScope.launch(block = PageSwitchTrackLambda(toIndex, source))

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = TrendingPagerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * ViewPager2 配置
         * - Adapter:
         * 对应 ImmersiveCategory.ORDERED 中的各分类页面
         * - offscreenPageLimit:
         * 预加载当前页两侧各一个页面
         * - 默认页:
         * ImmersiveCategory.DEFAULT_INDEX 对应的页面
         * - 监听:
         * 注册 pageChangeCallback 用于同步 TabBar 与吸顶导航条动画
         */
        binding.vpImmersive.apply {
            adapter = TrendingPagerAdapter(this@TrendingViewPagerFragment)
            // Keeps one page on each side alive besides the current one.
            offscreenPageLimit = 1
            setCurrentItem(ImmersiveCategory.DEFAULT_INDEX, false)
            // Registered after the jump to DEFAULT_INDEX, so that initial jump is not reported as
            // a tab change.
            registerOnPageChangeCallback(pageChangeCallback)
        }

        // 吸顶导航条设置状态栏高度
        // 给容器顶部的 top_padding 设置精确的像素高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        val extraPaddingDp = 8f   // 额外间距
        // E.g. a 72 px status bar at density 2.75 gives 72 + 22 = 94 px.
        val totalHeightPx = statusBarHeight + (extraPaddingDp * resources.displayMetrics.density).toInt()
        binding.topPadding.layoutParams = binding.topPadding.layoutParams.apply {
            height = totalHeightPx
        }

        // Set before setupTabBar so the first composition reads this value.
        selectedIndexState.intValue = 0
        setupTabBar()

        binding.ivHotRank.setOnClickListener {
            openHotList()
        }
        binding.ivSearch.setOnClickListener {
            openSearch()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::binding.isInitialized) {
            binding.vpImmersive.unregisterOnPageChangeCallback(pageChangeCallback)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the current page is told; other live pages are not.
        getCurrentFragment()?.onHostVisibilityChanged(hidden)
    }

    override fun setFeedContainer(container: FrameLayout) {
        // Stored so createFragment can hand it to pages created later; pages that already exist
        // get it now if this fragment is attached.
        this.container = container
        if (isAdded) {
            childFragmentManager.fragments
                .filterIsInstance<TrendingFragment>()
                .forEach { it.setFeedContainer(container) }
        }
    }

    override fun setPanelShowing(showing: Boolean) {
        getCurrentFragment()?.setPanelShowing(showing)
    }

    override fun disallowPagerInterception() {
        if (!this::binding.isInitialized) return
        // ViewPager2's first child is its internal RecyclerView; if it is not, nothing changes.
        val recyclerView =
            binding.vpImmersive.getChildAt(0) as? RecyclerView
                ?: return
        // Order matters: the false call clears the flag on the RecyclerView and every ancestor,
        // and the true call then sets it on the pager and its ancestors. Only the RecyclerView
        // stays free to intercept. Reversed, the second call would clear the ancestors again.
        recyclerView.requestDisallowInterceptTouchEvent(false)
        binding.vpImmersive.requestDisallowInterceptTouchEvent(true)
    }

    override fun dispatchSeekTouch(event: MotionEvent) {
        getCurrentFragment()?.dispatchSeekTouch(event)
    }

    override fun refreshFeed() {
        getCurrentFragment()?.refreshFeed()
    }

    override fun setTopBarVisible(visible: Boolean) {
        if (!this::binding.isInitialized) {
            return
        }
        // GONE, so the hidden controls take no layout space.
        val v = if(visible) View.VISIBLE else View.GONE
        binding.composeTopTabBar.visibility = v
        binding.ivHotRank.visibility = v
        binding.ivSearch.visibility = v
    }

    override fun setPlaying(play: Boolean) {
        getCurrentFragment()?.setPlaying(play)
    }

    private fun onTabSelected(position: Int) {
        // The tab bar passes a category value; indexOf maps it to a pager index, or -1 if it is
        // not in ORDERED.
        val targetIndex = ImmersiveCategory.ORDERED.indexOf(position)
        // Clicking the tab already shown does nothing, so tabClickPending is never left set with
        // no selection to clear it.
        if (targetIndex >= 0 && targetIndex != binding.vpImmersive.currentItem) {
            tabClickPending = true
            binding.vpImmersive.setCurrentItem(targetIndex, true)
        }
    }

    fun getCurrentFragment(): TrendingFragment? {
        if (!this::binding.isInitialized) {
            return null
        }
        // FragmentStateAdapter tags pages "f" plus the item id, which defaults to the position;
        // null if the current page has not been created yet.
        return childFragmentManager.findFragmentByTag("f${binding.vpImmersive.currentItem}") as? TrendingFragment
    }

    /**
     * 沉浸页顶部吸顶导航条
     */
    private fun setupTabBar() {
        binding.composeTopTabBar.apply {
            // 当 ComposeView 所在 Fragment 的 view 销毁时，自动 dispose Compose
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // Reading the state holders inside the content makes the bar recompose whenever the
            // pager callbacks write them.
            setContent {
                ImmersiveTopTabBar(
                    selectedIndex = selectedIndexState.intValue,
                    position = scrollOffsetState.floatValue,
                    onTabClick = ::onTabSelected
                )
            }
        }
    }

    /**
     * 沉浸页 ViewPager2 适配器
     */
    inner class TrendingPagerAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = ImmersiveCategory.ORDERED.size

        override fun createFragment(position: Int): Fragment {
            // 按 Tab 顺序装配分类页，使用分类 ID
            val category = ImmersiveCategory.ORDERED[position]

            return TrendingFragment.newInstance(category, true).apply {
                // Pages created before setFeedContainer get nothing here and receive the container
                // from its loop instead.
                this@TrendingViewPagerFragment.container?.let { setFeedContainer(it) }
            }
        }
    }


    /**
     * 打开热搜榜
     */
    private fun openHotList() {
        // The activity starts first and tracking runs afterwards; "page" is null when there is no
        // last page info.
        HotListActivity.start(requireContext())
        lifecycleScope.launch {
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            // 点击热搜榜的埋点
            OneTrackAnalytics.track("function_button_click", mapOf(
                "button" to "recommend_rank_icon",
                "page" to lastPageInfo?.get("page")
            ))
        }
    }

    /**
     * 打开搜索推荐页
     */
    private fun openSearch() {
        lifecycleScope.launch {
            val lastPageInfo = OneTrackAnalytics.lastPageInfo()
            // 点击搜索的埋点
            OneTrackAnalytics.track("function_button_click", mapOf(
                "button" to "recommend_search_icon",
                "page" to lastPageInfo?.get("page")
            ))
        }

        // Here tracking is launched before the activity starts, and the search page is opened with
        // the view model's current search text.
        SearchRecommendActivity.launch(
            requireContext(),
            viewModel.searchTextState.value
        )
    }

}
